/*
 * Shows sign-in days in a five-column grid and performs the sign-in when the page first loads.
 * initData wires the grid and adapter, onFirstLoad calls signIn on the view model, and
 * onDataLoaded observes the view model's sign-in data to fill the adapter's state and list.
 * Tapping a day that has a prize opens a dialog describing that reward.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.bean.SignInConfigData;
import com.calvevik.date.main.bean.SignInData;
import com.calvevik.date.main.me.adapter.SignInAdapter;
import com.calvevik.date.main.me.viewmodel.SignInViewModel;
import com.calvevik.date.view.dialog.SignInDialogFragment;

import java.util.List;

public class SignInNewFragment extends BaseDataFragment {
    private RecyclerView signInRecyclerView;
    private SignInAdapter signInAdapter;
    private SignInViewModel signInViewModel;

    public static SignInNewFragment newInstance() {
        Bundle args = new Bundle();
        SignInNewFragment fragment = new SignInNewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_sign_in_layout);
    }

    @Override
    protected void onContentReady() {
        signInRecyclerView = (RecyclerView) findView(R.id.fragment_sign_in_rv);
    }

    @Override
    protected void initData() {
        Fragment signInFragment = getParentFragment();
        // Scoped to the parent fragment when there is one, so this page and its parent use the
        // same view model instance; otherwise scoped to this fragment.
        signInViewModel = ViewModelProviders.of(signInFragment == null ? this : signInFragment)
                .get(SignInViewModel.class);
        // Five columns, so e.g. seven days fill one full row and two cells of the next.
        GridLayoutManager signInLayoutManager = new GridLayoutManager(requireContext(), 5);
        signInLayoutManager.setOrientation(RecyclerView.VERTICAL);
        signInRecyclerView.setLayoutManager(signInLayoutManager);
        signInAdapter = new SignInAdapter();
        signInRecyclerView.setAdapter(signInAdapter);


    }

    @Override
    protected void onDataLoaded() {
        signInViewModel.getSignInData().observe(this, new Observer<SignInData>() {
            @Override
            public void onChanged(SignInData signInData) {
                bindData(signInData);
            }

            public void bindData(SignInData signInData) {
                // Null data is skipped; otherwise the sign-in count and flag reach the adapter
                // before the list, so rows bind against the current state.
                if (signInData != null) {
                    signInAdapter.setSignInState(signInData.num, signInData.sign);
                    signInAdapter.setList(signInData.list);
                }
            }
        });
        signInAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SignInConfigData> data = adapter.getData();
                // Only items whose prize is above 0 open the dialog; tapping others does nothing.
                if (data.size() > 0) {
                    SignInConfigData signInConfigData = data.get(position);
                    if (signInConfigData.prize > 0) {
                        // Shown through the child fragment manager, so the dialog belongs to this
                        // fragment.
                        SignInDialogFragment.newInstance(2, signInConfigData.level,
                                signInConfigData.gift_name, signInConfigData.gift_icon, signInConfigData.coin,
                                signInConfigData.day, signInConfigData.prize)
                                .show(getChildFragmentManager(), "SignInDialogFragment");
                    }
                }

            }
        });

    }

    @Override
    protected void onFirstLoad() {
        // Triggers the sign-in once, through the view model shared with the parent.
        signInViewModel.signIn();
    }

    @Override
    protected boolean isLazyLoad() {
        // Turns on the base class's lazy loading, which is what drives onFirstLoad.
        return true;
    }
}
