/*
 * Builds a dialog pinned to the bottom of the screen with a cancel label and two share icons, and
 * passes icon taps to listeners the caller sets. onCreateDialog inflates the layout into an
 * AlertDialog, wires the clicks, then sets the window to the bottom edge at full width with a
 * transparent background. The listeners are read at tap time, so they can be set before or after
 * showing. Every click and each overridden lifecycle event is also reported to the analytics
 * tracking helpers.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.lang.ref.WeakReference;

/**
 * desc:邀请好友加入用户团队弹框
 */

public class InviteJoinTeamDialog extends DialogFragment {
    /**
     * Holds the activity captured in onCreateDialog and used as the builder's context.
     */
    private Context context;
    private ImageView wechatIcon, friendsIcon;
    private FriendsClickListener friendsListener;
    private WechatClickListener wechatListener;

    /**
     * Always uses the same tag, so a caller can look the dialog up by that name.
     */
    public void show(FragmentManager manager) {
        super.show(manager, "InviteJoinTeamDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() supplies both the builder context and the inflater, so the fragment must
        // be attached when the dialog is built.
        WeakReference<Activity> weakReference = new WeakReference<Activity>(getActivity());
        context = weakReference.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View view =  weakReference.get().getLayoutInflater()
                .inflate(R.layout.dialog_invite_join_team, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v->onCancelClicked(v));
        wechatIcon = (ImageView) view.findViewById(R.id.iv_wechat);

        friendsIcon = (ImageView) view.findViewById(R.id.iv_friends);

        builder.setView(view);
        // Must come after the findViewById calls, because it sets listeners on wechatIcon and
        // friendsIcon.
        bindClickListeners();
        AlertDialog dialog = builder.create();
        makeBackgroundTransparent(dialog);
        // Touches outside the dialog do not close it; the cancel label dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Gravity is set on the window and on its attributes. Zero decor padding plus a
        // MATCH_PARENT width lets the content reach both screen edges, while WRAP_CONTENT keeps
        // the height to the layout's own size.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        return dialog;
    }

    /**
     * Closes first, then reports the click to analytics.
     */
    private void onCancelClicked(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void bindClickListeners() {
        wechatIcon.setOnClickListener(v->onWechatClicked(v));
        friendsIcon.setOnClickListener(v->onFriendsClicked(v));
    }

    /**
     * With no listener set, the tap is only tracked. The dialog stays open either way, so the
     * listener decides whether to close it.
     */
    private void onWechatClicked(View v) {
        if (wechatListener != null) {
            wechatListener.setOnInviteWechatClickListener();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onFriendsClicked(View v) {
        if (friendsListener != null) {
            friendsListener.setOnInviteFriendsClickListener();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Called once per tap on the matching icon, with no arguments.
     */
    public interface WechatClickListener {
        void setOnInviteWechatClickListener();
    }

    public interface FriendsClickListener {
        void setOnInviteFriendsClickListener();
    }

    public void setWechatListener(WechatClickListener wechatListener) {
        this.wechatListener = wechatListener;
    }

    public void setFriendsListener(FriendsClickListener friendsListener) {
        this.friendsListener = friendsListener;
    }

    /**
     * A transparent window background lets the layout's own shape and margins show instead of the
     * default dialog frame.
     */
    private void makeBackgroundTransparent(AlertDialog dialog) {
        Window d = dialog.getWindow();
        d.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each of these overrides runs the framework behaviour first, then reports the fragment's
     * visibility change to the analytics helper.
     */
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
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
