/*
 * Fragment base that inflates the subclass layout and, once the view exists, runs initDialog,
 * initView, initData and initListener in that order. A default DialogProvider lazily creates one
 * LoadingDialog and returns it on every later request. Resume and pause report page start and end
 * to MobclickAgent under the class's simple name, and these callbacks plus hidden and visible-hint
 * changes are also passed to FragmentTrackHelper. Subclasses may assign disposables, which are
 * disposed in onDestroy.
 */
package com.calvevik.date.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.http.loading.DialogProvider;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    public DialogProvider dialogProvider;

    private LoadingDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        if (container != null) {
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default dialogProvider exists before initView and initData, so their first requests
        // can show the loading dialog; a subclass may still assign its own there.
        initDialog();
        initView(view);
        initData();
        initListener();
        // Tracking is told about the view only after all three init hooks have run.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void initDialog() {
        if (dialogProvider == null) {
            dialogProvider = new DialogProvider() {
                @Override
                public Dialog getDialog() {
                    // One LoadingDialog is created on first request and reused afterwards;
                    // requireActivity throws IllegalStateException if the first request comes
                    // while the fragment is detached.
                    if (dialog == null) {
                        dialog = new LoadingDialog(requireActivity());
                    }
                    return dialog;
                }
            };
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so each resumed
        // period is reported as one page visit.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base class never creates this, so it stays null unless a subclass assigns it.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        FragmentTrackHelper.trackFragmentPause(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Subscriptions added here by a subclass are cancelled together when the fragment is
     * destroyed.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
