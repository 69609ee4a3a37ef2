/*
 * Shows a transparent, non-dimming bottom panel holding a FaceUnityView bound to the FURenderer
 * passed to the constructor. The renderer is kept only in a field, so a dialog re-created through
 * the no-argument constructor has none and dismisses itself in onCreateView, leaving the view
 * unbound. onResume forwards to the view when it is bound, and onDestroy drops the renderer
 * reference.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.ui.FaceUnityView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

/**
 * Bottom panel that binds a FaceUnityView to the FURenderer passed in.
 */
public class BeautyDialogFragment extends DialogFragment implements View.OnClickListener {

    private Window mWindow;
    private FaceUnityView faceUnityView;
    /**
     * Not stored in the arguments, so it does not survive re-creation of the fragment.
     */
    private FURenderer moduleManager;
    private View mRootView;

    public BeautyDialogFragment(FURenderer moduleManager) {
        this.moduleManager = moduleManager;
    }

    public BeautyDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = inflater.inflate(R.layout.dialog_beauty, null);
        initFaceUnity(mRootView);
        initLayout();
        initListener();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mWindow = getDialog().getWindow();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // A dim amount of 0 leaves the content behind the panel at full brightness.
        mWindow.setDimAmount(0f); //禁用蒙层

        mWindow.setWindowAnimations(R.style.picker_dialog_anim); //设置窗口动画
        //获得window窗口的属性
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        //设置窗口宽度为充满全屏
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // Width fills the screen width in pixels, and the height wraps the panel's content.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        //将属性设置给窗口
        mWindow.setAttributes(lp);
    }

    private void initLayout() {

    }

    private void initListener() {

    }

    private void initFaceUnity(View view) {
        if (moduleManager == null) {
            // dismissAllowingStateLoss does not throw if state has already been saved. The
            // inflated view is still returned, with faceUnityView left null.
            dismissAllowingStateLoss();
            return;
        }
        faceUnityView = view.findViewById(R.id.faceunityview_dialog);
        // The view receives the same renderer instance that the caller passed in.
        faceUnityView.setModuleManager(moduleManager);
    }

    @Override
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is not bound when the dialog was created without a module manager
        if (faceUnityView != null) {
            faceUnityView.onResume();
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the destroyed dialog no longer holds the renderer.
        this.moduleManager = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
