/*
 * Shows a bottom share sheet with three targets: WeChat friends, WeChat timeline, and a third
 * in-app target. initView binds the three rows, and initData then creates the share helper and
 * attaches the click handlers, so initData relies on initView having run first. Subclasses supply
 * the actual sharing through shareToPlatform and shareToTeam. They can hide the third row by
 * returning false from setupKeyListener.
 */
package com.calvevik.date.view.dialog.share;

import android.view.View;
import android.widget.LinearLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.WeChatShareHelper;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

abstract class ShareDialogBase extends BaseDialogFragment {

    private LinearLayout wechatFriendsLayout, wechatTimelineLayout, dateFriendsLayout;
    /**
     * Package-private so subclasses in this package can call it; it stays null until initData
     * runs.
     */
    WeChatShareHelper shareHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_personal_live_share;
    }

    @Override
    protected void initView(View view) {
        // The casts require these three ids to be LinearLayouts in dialog_personal_live_share.
        wechatFriendsLayout = (LinearLayout) findView(view, R.id.ll_personal_live_share_wechat_friends);
        wechatTimelineLayout = (LinearLayout) findView(view, R.id.ll_personal_live_share_wechat_timeline);
        dateFriendsLayout = (LinearLayout) findView(view, R.id.ll_personal_live_share_date_friends);
    }

    @Override
    protected void initData() {
        shareHelper = new WeChatShareHelper(requireContext());
        wechatFriendsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                shareToWechatFriends();
            }
        });
        wechatTimelineLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                shareToWechatTimeline();
            }
        });
        dateFriendsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                shareToDateFriends();
            }
        });

        // In this class, the setupKeyListener result only decides whether the third row stays
        // visible.
        if (!setupKeyListener()) {
            dateFriendsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The default of true keeps the third row shown; subclasses return false to hide it.
     */
    protected boolean setupKeyListener() {
        return true;
    }

    /**
     * 分享到微信好友
     */
    private void shareToWechatFriends() {
        // The analytics event and the share happen only when WeChat is present; otherwise the user
        // gets a toast and the sheet closes.
        if (shareHelper.isWeChatInstalled()) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent208);
            // Platform 0 is passed for friends and 1 for the timeline; the subclass receives the
            // value unchanged.
            shareToPlatform(0);

        } else {
            ToastUtils.showToast((Object) getText(R.string.pls_install_wechat).toString());
            dismiss();
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatTimeline() {
        if (shareHelper.isWeChatInstalled()) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent209);
            shareToPlatform(1);
        } else {
            ToastUtils.showToast((Object) getText(R.string.pls_install_wechat).toString());
            dismiss();
        }
    }

    /**
     * 分享到约会好友
     */
    private void shareToDateFriends() {
        // No WeChat check here, because this target goes through shareToTeam rather than the
        // WeChat helper.
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent210);
        shareToTeam();
    }

    /**
     * Receives 0 for WeChat friends or 1 for the WeChat timeline; the implementation is
     * responsible for closing the dialog.
     */
    protected abstract void shareToPlatform(int platform);

    /**
     * Called for the third row, after its analytics event has been recorded.
     */
    protected abstract void shareToTeam();

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is applied in onStart, after super.onStart(), and again each time the dialog
        // starts.
        setDialogSize(1.0f, 0.0f);
    }
}
