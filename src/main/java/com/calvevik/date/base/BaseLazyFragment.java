/*
 * Base fragment that builds the page view, optionally under a shared top bar, and runs the page's
 * data setup either as soon as the view exists or on the first resume of each view. onCreate reads
 * the arguments, adds lifecycle observers, and sets up the dialog provider and the back callback.
 * onCreateView and onViewCreated build the view and bind the bar, then onViewCreated or onResume
 * calls performLoad, which may first wait for the signed-in user's info. viewDestroyed and
 * viewLoaded describe the current view and are reset with each view, while isFirstLoad lasts for
 * the whole fragment.
 */
package com.calvevik.date.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.http.loading.DialogProvider;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's page fragments.
 * <ul>
 * <li>View: getLayoutId(), under an optional top bar (hasTopBar) with back icon, title, right text,
 * right icon and bottom line; initView(savedInstanceState) runs once the view exists.</li>
 * <li>Loading: initData() then onDataLoaded() run when the view is created, or, for isLazyLoad()
 * pages, when the page first resumes; onFirstLoad() runs once per fragment, or once per view when
 * needsLazyReload().</li>
 * <li>Helpers: loading dialog (showLoading/dismissLoading via dialogProvider), getDisposables()
 * (cleared in onDestroy), findView, back handling (hasBackHandler -> exitPage).</li>
 * </ul>
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Set only when the attached context is a FragmentActivity; other contexts leave it null.
     * Cleared together with context in onDetach.
     */
    protected FragmentActivity activity;
    protected Context context;
    protected View rootView;
    /**
     * Public so a caller can assign its own provider before onCreate; otherwise onCreate installs
     * one that builds a single LoadingDialog on first use and reuses it.
     */
    public DialogProvider dialogProvider;
    /**
     * Starts true so no load can run before the first view exists; it is false only between
     * onViewCreated and onDestroyView.
     */
    protected boolean viewDestroyed = true;
    /**
     * Survives view rebuilds, unlike viewLoaded, so onFirstLoad runs once per fragment unless
     * needsLazyReload returns true.
     */
    protected boolean isFirstLoad = true;

    /**
     * Whether the data setup already ran for the current view; it keeps onResume from loading
     * again on later resumes.
     */
    private boolean viewLoaded;
    private CompositeDisposable disposables;
    private Dialog loadingDialog;
    /**
     * The dialog this fragment actually showed, so dismissLoading closes only that one.
     */
    private Dialog shownDialog;
    private OnBackPressedCallback backCallback;

    private View topBarView;
    private ImageView topBarLeftIcon;
    private TextView topBarTitle;
    private TextView topBarRightText;
    private ImageView topBarRightIcon;
    private View topBarBottomLine;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected boolean hasTopBar() {
        return false;
    }

    protected boolean isLazyLoad() {
        // Delegates to useLazyLoad, so overriding either method makes the page lazy.
        return useLazyLoad();
    }

    /** Older name of isLazyLoad. */
    protected boolean useLazyLoad() {
        return false;
    }

    /** True: onFirstLoad runs again each time the view is rebuilt. */
    protected boolean needsLazyReload() {
        return false;
    }

    /** Runs after initData each time the data setup runs (listeners, adapters). */
    protected void onDataLoaded() {
    }

    /** First load of the page's data (see needsLazyReload). */
    protected void onFirstLoad() {
    }

    /** Called in onCreate with the arguments, when there are any. */
    protected void parseArguments(Bundle arguments) {
    }

    /** Called in onCreate before the arguments are read. */
    protected void preCreate() {
    }

    /** Observers added to the fragment's lifecycle in onCreate. */
    protected List<LifecycleObserver> getLifecycleObservers() {
        return new ArrayList<>();
    }

    /** True: the system back key and the top bar back icon call exitPage(). */
    protected boolean hasBackHandler() {
        return false;
    }

    /** True: under a status bar the window draws beneath, the top bar gets the status bar height as padding. */
    protected boolean isImmersionEnabled() {
        return true;
    }

    /** Leaving the page by back: finishes the host activity. */
    protected void exitPage() {
        finishHostActivity();
    }

    protected void onTopBarRightTextClick() {
    }

    protected void onTopBarRightIconClick() {
    }

    /** Clicks of the top bar views go through here. */
    protected void onClickEvent(View v) {
        // The back icon calls exitPage when the page handles back itself; otherwise it goes
        // through the activity's normal back handling.
        if (v == topBarLeftIcon) {
            if (hasBackHandler()) {
                exitPage();
            } else if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (v == topBarRightText) {
            onTopBarRightTextClick();
        } else if (v == topBarRightIcon) {
            onTopBarRightIconClick();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preCreate runs before parseArguments and the observers, so subclasses can prepare fields
        // before the arguments are read.
        preCreate();
        if (getArguments() != null) {
            parseArguments(getArguments());
        }
        List<LifecycleObserver> observers = getLifecycleObservers();
        if (observers != null) {
            for (LifecycleObserver observer : observers) {
                getLifecycle().addObserver(observer);
            }
        }
        // A provider assigned before onCreate is kept.
        if (dialogProvider == null) {
            dialogProvider = new DialogProvider() {
                @Override
                public Dialog getDialog() {
                    if (loadingDialog == null && getActivity() != null) {
                        loadingDialog = new LoadingDialog(getActivity());
                    }
                    return loadingDialog;
                }
            };
        }
        if (hasBackHandler()) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    exitPage();
                }
            };
            // Registered with the fragment as lifecycle owner, so the dispatcher calls it only
            // while the fragment is started and drops it when the fragment is destroyed.
            // requireActivity does not throw here because the fragment is already attached by
            // onCreate.
            requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The container is passed only for layout params; the view is not attached, because the
        // fragment manager adds the returned view.
        View content = inflater.inflate(getLayoutId(), container, false);
        if (!hasTopBar()) {
            rootView = content;
            return rootView;
        }
        // With a top bar, a vertical column holds the bar at its own height and the content at
        // height 0 with weight 1, so the content fills whatever height the bar leaves.
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // Inflated anew for each view, so the status bar padding added in initTopBarViews always
        // lands on a fresh bar and never adds up.
        topBarView = inflater.inflate(R.layout.layout_base_top_bar, column, false);
        column.addView(topBarView);
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rootView = column;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both flags are reset for the new view, so a view rebuilt from the back stack loads its
        // data again.
        viewDestroyed = false;
        viewLoaded = false;
        if (hasTopBar()) {
            // The bar views are bound before initView, so subclasses can call the setTopBar
            // methods from there.
            initTopBarViews();
        }
        initView(savedInstanceState);
        if (!isLazyLoad()) {
            performLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lazy pages load only on the first resume of each view: viewLoaded stops reloads on later
        // resumes, and viewDestroyed stops a load once the view is gone.
        if (isLazyLoad() && !viewLoaded && !viewDestroyed) {
            performLoad();
        }
    }

    /** True: the page's data setup waits until the signed-in user's info is in memory. */
    protected boolean needsUserInfo() {
        return false;
    }

    private void performLoad() {
        // When the page needs user info and none is cached, the load is put off. The observer is
        // tied to the view's lifecycle, so it is dropped with the view if the info never comes.
        if (needsUserInfo() && UserSession.getInstance().getUser() == null) {
            // Like BaseLazyActivity.loadInitialData: wait for one user info update, then load.
            UserSession.getInstance().getUserInfoLive().observe(getViewLifecycleOwner(), new Observer<Event<UserInfo>>() {
                @Override
                public void onChanged(Event<UserInfo> event) {
                    // Events without content are skipped. The first event with content removes
                    // this observer and retries the load, unless the view was loaded or destroyed
                    // in the meantime.
                    if (event != null && event.peekContent() != null) {
                        UserSession.getInstance().getUserInfoLive().removeObserver(this);
                        if (!viewLoaded && !viewDestroyed) {
                            performLoad();
                        }
                    }
                }
            });
            // Asks the session for the user; the observer above picks up the result.
            UserSession.getInstance().refreshUser(false);
            return;
        }
        // Set before initData, so isViewLoaded already reports true while initData and
        // onDataLoaded run.
        viewLoaded = true;
        initData();
        onDataLoaded();
        // For example, a non-lazy page whose view is rebuilt runs initData and onDataLoaded again,
        // but runs onFirstLoad again only if needsLazyReload returns true.
        if (isFirstLoad || needsLazyReload()) {
            isFirstLoad = false;
            onFirstLoad();
        }
    }

    /** True once the page's data setup ran for the current view. */
    public boolean isViewLoaded() {
        return viewLoaded;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        viewLoaded = false;
        // Closes a dialog this page showed before its view goes away.
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
            // Dropped after disposal so the disposed container is never handed out again; a later
            // getDisposables call builds a new one.
            disposables = null;
        }
        if (backCallback != null) {
            // Takes the back callback off the dispatcher in case it is still registered.
            backCallback.remove();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        context = null;
    }

    // ---- views ----

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Null before onCreateView or when the id is absent. The cast is unchecked, so asking for
        // the wrong view type fails with a ClassCastException where the caller assigns the result.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    // ---- loading dialog and requests ----

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        // Does nothing without a live host or a provider.
        if (isActivityUnavailable() || dialogProvider == null) {
            return;
        }
        Dialog dialog = dialogProvider.getDialog();
        // Only a dialog that is not already showing is shown. A dialog shown from elsewhere is not
        // recorded, so dismissLoading leaves it alone.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCancelable(cancelable);
            dialog.show();
            shownDialog = dialog;
        }
    }

    public void dismissLoading() {
        // Cleared before dismissing, so a second call does nothing.
        Dialog dialog = shownDialog;
        shownDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    /** Hides the loading dialog; the flag is kept for callers that pass whether it was cancelable. */
    public void hideLoading(boolean cancelable) {
        dismissLoading();
    }

    public CompositeDisposable getDisposables() {
        // Created on first use and disposed in onDestroy, so requests added here end with the
        // fragment, not with its view.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public CompositeDisposable getCompositeDisposable() {
        return getDisposables();
    }

    // ---- host ----

    public void finishHostActivity() {
        Activity host = getActivity();
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }

    /** Opens the given activity from the host; does nothing without one. */
    protected void launchActivity(Class<? extends Activity> target) {
        Activity host = getActivity();
        if (host != null) {
            startActivity(new Intent(host, target));
        }
    }

    /** True when there is no live host activity to touch views or show dialogs in. */
    public boolean isActivityUnavailable() {
        Activity host = getActivity();
        // Also true when the fragment is no longer added, even if the activity is still alive.
        return host == null || host.isFinishing() || host.isDestroyed() || !isAdded();
    }

    /** True when the network is up. */
    public boolean checkNetwork() {
        Context ctx = getContext();
        return ctx != null && NetworkUtils.isNetworkAvailable(ctx);
    }

    // ---- top bar ----

    protected void initTopBarViews() {
        if (rootView == null) {
            return;
        }
        // When onCreateView did not build the bar, a subclass layout that includes
        // base_top_bar_root is used instead; with neither, nothing is bound.
        if (topBarView == null) {
            topBarView = rootView.findViewById(R.id.base_top_bar_root);
        }
        if (topBarView == null) {
            return;
        }
        topBarLeftIcon = topBarView.findViewById(R.id.base_top_bar_left_iv);
        topBarTitle = topBarView.findViewById(R.id.base_top_bar_title_tv);
        topBarRightText = topBarView.findViewById(R.id.base_top_bar_right_tv);
        topBarRightIcon = topBarView.findViewById(R.id.base_top_bar_right_iv);
        topBarBottomLine = topBarView.findViewById(R.id.base_top_bar_bottom_line);
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent(v);
            }
        };
        topBarLeftIcon.setOnClickListener(clicks);
        topBarRightText.setOnClickListener(clicks);
        topBarRightIcon.setOnClickListener(clicks);
        // The status bar height is added on top of the bar's own top padding, so the bar's content
        // sits below the status bar when the window draws beneath it.
        if (isImmersionEnabled() && drawsUnderStatusBar()) {
            topBarView.setPadding(topBarView.getPaddingLeft(), topBarView.getPaddingTop() + statusBarHeight(),
                    topBarView.getPaddingRight(), topBarView.getPaddingBottom());
        }
    }

    private boolean drawsUnderStatusBar() {
        Activity host = getActivity();
        if (host == null) {
            return false;
        }
        Window window = host.getWindow();
        // The window draws under the status bar when the window has the translucent status flag or
        // the decor view asks for a fullscreen layout.
        boolean translucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean layoutFullscreen = (window.getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        return translucent || layoutFullscreen;
    }

    private int statusBarHeight() {
        // Reads the platform's status_bar_height dimension; getIdentifier returns 0 when it is
        // missing, which gives a height of 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void setTopBarVisible(boolean visible) {
        if (topBarView != null) {
            topBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTopBarTitle(CharSequence title) {
        if (topBarTitle != null) {
            topBarTitle.setText(title);
        }
    }

    public void setTopBarTitle(int titleRes) {
        if (topBarTitle != null) {
            topBarTitle.setText(titleRes);
        }
    }

    public void setTopBarTitleColor(int color) {
        if (topBarTitle != null) {
            topBarTitle.setTextColor(color);
        }
    }

    public void setTopBarTitleAlpha(float alpha) {
        if (topBarTitle != null) {
            topBarTitle.setAlpha(alpha);
        }
    }

    public void setTopBarBackgroundColor(int color) {
        if (topBarView != null) {
            topBarView.setBackgroundColor(color);
        }
    }

    /** Alpha of the top bar background only (the title and icons keep theirs). */
    public void setTopBarBgAlpha(float alpha) {
        if (topBarView != null && topBarView.getBackground() != null) {
            // mutate gives the bar its own drawable state, so other views that share the same
            // background resource keep their alpha.
            Drawable bg = topBarView.getBackground().mutate();
            // The alpha is clamped to 0..1 and then scaled: 0.5 gives round(127.5) = 128, 1.3
            // gives 255 and -0.2 gives 0.
            bg.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        }
    }

    public void setTopBarBottomLineVisible(boolean visible) {
        if (topBarBottomLine != null) {
            topBarBottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTopBarDividerVisible(boolean visible) {
        setTopBarBottomLineVisible(visible);
    }

    public void setTopBarLeftIconResource(int resId) {
        if (topBarLeftIcon != null) {
            topBarLeftIcon.setImageResource(resId);
        }
    }

    public void setTopBarLeftIconColor(int color) {
        if (topBarLeftIcon != null) {
            topBarLeftIcon.setColorFilter(color);
        }
    }

    public void setTopBarLeftIcon(int resId, int color) {
        setTopBarLeftIconResource(resId);
        setTopBarLeftIconColor(color);
    }

    public void setTopBarRightText(CharSequence text) {
        if (topBarRightText != null) {
            // Setting the text also shows the text view, so hidden right text becomes visible.
            topBarRightText.setText(text);
            topBarRightText.setVisibility(View.VISIBLE);
        }
    }

    public void setTopBarRightTextColor(int color) {
        if (topBarRightText != null) {
            topBarRightText.setTextColor(color);
        }
    }

    public void setTopBarRightTextEnabled(boolean enabled) {
        if (topBarRightText != null) {
            topBarRightText.setEnabled(enabled);
        }
    }

    public void setTopBarRightTextVisible(boolean visible) {
        if (topBarRightText != null) {
            topBarRightText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getTopBarRightText() {
        return topBarRightText;
    }

    public TextView getTopBarRightTextView() {
        return topBarRightText;
    }

    public View getTopBarRightView() {
        // Returns the icon when it is visible, otherwise the text view, even when the text is
        // hidden or null.
        return topBarRightIcon != null && topBarRightIcon.getVisibility() == View.VISIBLE ? topBarRightIcon : topBarRightText;
    }

    public ImageView getTopBarRightIcon() {
        return topBarRightIcon;
    }

    public void setTopBarRightIconResource(int resId) {
        if (topBarRightIcon != null) {
            topBarRightIcon.setImageResource(resId);
            // Setting an icon also makes the icon visible.
            topBarRightIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setTopBarRightIconColor(int color) {
        if (topBarRightIcon != null) {
            topBarRightIcon.setColorFilter(color);
        }
    }

    public void setTopBarRightIconEnabled(boolean enabled) {
        if (topBarRightIcon != null) {
            topBarRightIcon.setEnabled(enabled);
        }
    }

    public void setTopBarRightIconVisible(boolean visible) {
        if (topBarRightIcon != null) {
            topBarRightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
