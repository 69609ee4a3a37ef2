/*
 * Shows a bottom-anchored panel that hosts a CommWebViewFragment built from three string
 * arguments, inside a container clipped to rounded corners. The constructor stores the three
 * values in the arguments and onCreate reads them back. onCreateView inflates the layout, clips
 * the container, puts the web fragment in it and registers on EventBus; onStart then sizes and
 * places the window. The dialog closes on an EventBus MsgEvent of type 88 or through onClick. The
 * lifecycle overrides at the end each call super first and then report to the Sensors Data
 * FragmentTrackHelper.
 */
package com.calvevik.date.main.live.dialog;

import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.webview.CommWebViewFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity dialog container
 */
public class LiveActivitiesDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Passed unchanged, in this order, to CommWebViewFragment.newInstanceWithBar; their meaning is
     * set by that factory.
     */
    private String webArg1;
    private String webArg2;
    private String webArg3;

    /**
     * These values are kept in the arguments, so an instance recreated through the no-arg
     * constructor still has all three.
     */
    public LiveActivitiesDialogFragment(String webArg1, String webArg2, String webArg3){
        this.webArg1 = webArg1;
        this.webArg2 = webArg2;
        this.webArg3 = webArg3;
        Bundle args = new Bundle();
        args.putString("webArg1", webArg1);
        args.putString("webArg2", webArg2);
        args.putString("webArg3", webArg3);
        setArguments(args);
    }

    /**
     * The framework uses this constructor when it recreates the fragment, so the fields stay null
     * until onCreate fills them from the arguments.
     */
    public LiveActivitiesDialogFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set, which the three-argument constructor does; an instance made
        // only through the no-arg constructor has no arguments to read here.
        webArg1 = getArguments().getString("webArg1");
        webArg2 = getArguments().getString("webArg2");
        webArg3 = getArguments().getString("webArg3");
    }

    /**
     * Filled during creation and onStart and kept for the life of the instance; none of them is
     * released.
     */
    private Window dialogWindow;
    private View rootView;
    private FrameLayout outlineContainer;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so this runs
        // here rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        // Inflated without a parent; the window size and position come from onStart instead.
        rootView = inflater.inflate(R.layout.dialog_live_activities, null);
        setupViews(rootView);
        loadWebFragment();
        initHook();
        // Needed for closeDialog to receive events; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //去掉dialog默认的padding
        dialogWindow = getDialog().getWindow();
        // A transparent window background keeps the container's rounded corners visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // Full screen width in pixels and a fixed height from the sw_dp_370 dimension, at the
        // bottom of the screen.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_370);
        dialogWindow.setAttributes(layoutParams);
    }


    private void setupViews(View rootView) {
        outlineContainer = rootView.findViewById(R.id.fl_dialog_live_activities);
        // View outlines and clipping to them exist only from API 21, so on older devices the
        // corners stay square.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            outlineContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Reads the view's current size each time, so the rounded rectangle follows
                    // the view when it is resized; the radius is read only once.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            outlineContainer.setClipToOutline(true);
        }
    }

    private void loadWebFragment() {
        CommWebViewFragment commWebViewFragment = CommWebViewFragment.newInstanceWithBar(webArg1, webArg2, webArg3, true);
        // replace swaps out whatever fragment the container holds, so the container keeps a single
        // web fragment under this tag.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_dialog_live_activities, commWebViewFragment, "LiveActivitiesDialogFragment")
                .commit();
    }

    /**
     * MAIN mode runs dismiss on the UI thread whatever thread posted the event; types other than
     * 88 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialog(MsgEvent msgEvent) {
        if (msgEvent.getType() == 88) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The click is reported to Sensors Data after the dialog has been dismissed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreateView so the dialog stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }


    //<editor-fold desc="埋点配置...">
    
    private void initHook() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each override below calls super first and then hands the same lifecycle event to
        // FragmentTrackHelper.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
    
    //</editor-fold>
}
