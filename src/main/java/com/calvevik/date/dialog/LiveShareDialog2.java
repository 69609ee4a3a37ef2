/*
 * Offers a bottom sheet for sharing a live room to WeChat friends or to the WeChat timeline. A tap
 * loads the share image as a Bitmap through Glide. Once it is ready, the page is shared through
 * WeChatShareHelper, a MsgEvent is posted on EventBus with the chosen target as its status, and
 * the dialog closes. The date-friends entry is hidden on creation, so only the two WeChat entries
 * can be tapped.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.utils.WeChatShareHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class LiveShareDialog2 extends Dialog implements View.OnClickListener {

    private LinearLayout wechatFriendsLayout;
    private TextView wechatFriendsFlowerText;
    private LinearLayout wechatTimelineLayout;
    private TextView wechatTimelineFlowerText;
    private LinearLayout dateFriendsLayout;
    private WeChatShareHelper shareHelper;
    private String shareTitle;
    private String shareDescription;
    private String shareLink;
    private String shareExtra;
    private String shareImageUrl;
    private String sourceTag;
    private String roomId;

    /**
     * Order matters: applyWindowLayout sets the content view that findViews searches, and the
     * share data and helper must exist before any click can reach shareToWechat.
     */
    public LiveShareDialog2(Context context, String shareTitle, String shareDescription, String shareLink, String shareExtra, String shareImageUrl, String sourceTag, String blindId) {
        super(context, R.style.BottomPopupDialog);
        applyWindowLayout();
        findViews();
        bindShareData(shareTitle, shareDescription, shareLink, shareExtra, shareImageUrl, sourceTag, blindId);
        bindClickListeners();
    }

    /**
     * The layout is set on the window itself. The width is stretched to the full screen and the
     * gravity is set to bottom, which pins the sheet to the lower edge.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        window.setContentView(R.layout.dialog_personal_live_share);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void findViews() {
        wechatFriendsLayout = findViewById(R.id.ll_personal_live_share_wechat_friends);
        wechatFriendsFlowerText = findViewById(R.id.tv_personal_live_share_wechat_friends_send_flower);
        wechatTimelineLayout = findViewById(R.id.ll_personal_live_share_wechat_timeline);
        wechatTimelineFlowerText = findViewById(R.id.tv_personal_live_share_wechat_timeline_send_flower);
        dateFriendsLayout = findViewById(R.id.ll_personal_live_share_date_friends);
        // Hidden as soon as the views are found, and no click listener is ever bound to it.
        dateFriendsLayout.setVisibility(View.GONE);
    }

    private void bindShareData(String shareTitle, String shareDescription, String shareLink, String shareExtra, String shareImageUrl, String sourceTag, String blindId) {
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareLink = shareLink;
        this.shareExtra = shareExtra;
        this.shareImageUrl = shareImageUrl;
        this.sourceTag = sourceTag;
        this.roomId = blindId;
        // The helper is built once here and reused for every share from this dialog.
        shareHelper = new WeChatShareHelper(getContext());
    }

    private void bindClickListeners() {
        wechatFriendsLayout.setOnClickListener(this);
        wechatTimelineLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Target 0 means friends and 1 means timeline. The same value is passed to the share
        // helper and used as the event status.
        switch (v.getId()) {
            case R.id.ll_personal_live_share_wechat_friends:
                shareToWechat(0);
                break;
            case R.id.ll_personal_live_share_wechat_timeline:
                shareToWechat(1);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Nothing is shared until the bitmap arrives. If the load never succeeds, onResourceReady is
     * not called, so there is no share and no event, and the dialog stays open.
     */
    private void shareToWechat(int type) {
        Glide.with(getContext())
                .asBitmap()
                .load(shareImageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        // The share is started first, then the event is posted, and the dialog is
                        // dismissed last, all inside the load callback.
                        shareHelper.shareWebPage(shareLink, shareTitle, resource, shareExtra, type);
                        MsgEvent msg = new MsgEvent();
                        // Subscribers tell this event apart by type 94, and they read the 0/1
                        // share target from its status.
                        msg.setType(94);
                        msg.setStatus(type);
                        EventBus.getDefault().post(msg);
                        dismiss();
                    }
                });
    }

}
