/*
 * Bottom sheet for sharing a streamer's profile to WeChat friends, the WeChat timeline or in-app
 * friends, plus an invite entry. The constructor sets the content, binds views, stores the share
 * data and fills an off-screen picture layout, then attaches listeners. WeChat sharing loads the
 * avatar with Glide and draws it into that layout next to the user's QR code. It then captures the
 * layout as a bitmap and hands it to WeChatShareHelper. The in-app path instead forwards the share
 * URL to CommActivity.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.webview.InviteWebViewActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.BitmapUtils;
import com.calvevik.date.utils.WeChatShareHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class LiveShareDialog extends Dialog implements View.OnClickListener {

    private LinearLayout wechatFriendsLayout;
    private TextView wechatFriendsFlowerText;
    private LinearLayout wechatTimelineLayout;
    private TextView wechatTimelineFlowerText;
    private LinearLayout dateFriendsLayout;
    private ImageView inviteIcon;
    private TextView inviteText;

    /**
     * 不显示的 View，测量布局后截图生成分享图片
     */
    private View pictureView;
    private ImageView pictureAvatar;
    private TextView pictureAnchorName;
    private TextView pictureAnchorId;
    private ImageView qrCodeView;

    private String shareUrl;
    private String avatarUrl;
    private String anchorName;
    private String anchorId;
    private boolean inLive;
    private int flowerCount;

    private WeChatShareHelper imageSaver;

    public LiveShareDialog(Context context,
                           String shareUrl,
                           String avatarUrl,
                           String anchorName,
                           String anchorId,
                           boolean inLive,
                           int flowerCount) {
        super(context, R.style.BottomPopupDialog);

        // The order matters: views are looked up only after initWindow sets the content, and
        // bindData writes into those views.
        initWindow();
        bindViews();
        bindData(shareUrl, avatarUrl, anchorName, anchorId, inLive, flowerCount);
        setListeners();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_share);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width with bottom gravity makes the dialog sit as a sheet along the bottom edge
            // of the screen.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    private void bindViews() {
        wechatFriendsLayout = findViewById(R.id.ll_personal_live_share_wechat_friends);
        wechatFriendsFlowerText = findViewById(R.id.tv_personal_live_share_wechat_friends_send_flower);
        wechatTimelineLayout = findViewById(R.id.ll_personal_live_share_wechat_timeline);
        wechatTimelineFlowerText = findViewById(R.id.tv_personal_live_share_wechat_timeline_send_flower);
        dateFriendsLayout = findViewById(R.id.ll_personal_live_share_date_friends);
        inviteIcon = findViewById(R.id.iv_share_invite);
        inviteText = findViewById(R.id.tv_share_invite);

        inviteIcon.setVisibility(View.VISIBLE);
        inviteText.setVisibility(View.VISIBLE);

        // With a null parent, the root's layout attributes are dropped, so its size comes only
        // from the explicit measure in shareToWeChat.
        pictureView = LayoutInflater.from(getContext()).inflate(R.layout.layout_personal_live_share_picture, null);
        pictureAvatar = pictureView.findViewById(R.id.iv_personal_live_share_anchor_avatar);
        pictureAnchorName = pictureView.findViewById(R.id.tv_personal_live_share_anchor_name);
        pictureAnchorId = pictureView.findViewById(R.id.tv_personal_live_share_anchor_id);
        qrCodeView = pictureView.findViewById(R.id.iv_personal_live_share_qr_code);
    }

    private void bindData(String shareUrl, String avatarUrl, String anchorName, String anchorId,
                          boolean inLive, int flowerCount) {
        this.shareUrl = shareUrl;
        this.avatarUrl = avatarUrl;
        this.anchorName = anchorName;
        this.anchorId = anchorId;
        this.inLive = inLive;
        this.flowerCount = flowerCount;

        imageSaver = new WeChatShareHelper(getContext());

        // A QR code is drawn only when a user session exists. It encodes the user's share URL with
        // calvevik_user_id appended and is rendered at size 220. With no user, the QR image stays
        // empty.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            String url = user.getShare_url() + "&calvevik_user_id="+user.getId();
            Bitmap qrCodeBitmap = com.king.zxing.util.CodeUtils.createQRCode(url, 220);
            qrCodeView.setImageBitmap(qrCodeBitmap);
        }

        pictureAnchorName.setText(this.anchorName);
        pictureAnchorId.setText(getContext().getString(R.string.date_user_id_is, this.anchorId));

        // The two flower hints are only ever made visible, and only when flowerCount is positive.
        // Zero or a negative count leaves them as inflated.
        if (flowerCount > 0) {
            wechatFriendsFlowerText.setVisibility(View.VISIBLE);
            wechatTimelineFlowerText.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        wechatFriendsLayout.setOnClickListener(this);
        wechatTimelineLayout.setOnClickListener(this);
        dateFriendsLayout.setOnClickListener(this);
        inviteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id: the friends row shares with type 0 and the timeline row with
        // type 1.
        switch (v.getId()) {
            case R.id.iv_share_invite:
                InviteWebViewActivity.start(getContext(), ApiUrls.inviteBaseUrl + ApiUrls.invitePeopleUrl);
                break;
            case R.id.ll_personal_live_share_date_friends:
                shareToDateFriends();
                break;
            case R.id.ll_personal_live_share_wechat_friends:
                shareToWeChat(0);
                break;
            case R.id.ll_personal_live_share_wechat_timeline:
                shareToWeChat(1);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void shareToDateFriends() {
        // Sends the share URL with the hp_share title to the in-app friend list, then closes the
        // sheet at once.
        CommActivity.startFriendMain(
                getContext(),
                getContext().getString(R.string.hp_share),
                shareUrl, "", 2);
        dismiss();
    }

    private void shareToWeChat(int type) {
        // Glide loads the avatar as a bitmap, and the share happens only inside this listener, so
        // nothing is shared if loading fails.
        Glide.with(getContext())
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        ToastUtils.show((Object) getContext().getText(R.string.load_failure_pls_again_flag).toString());
                        // Returning false lets Glide go on notifying the submitted target after
                        // the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        pictureAvatar.setImageBitmap(resource);
                        final int qrCodeSize = 720;
                        // Width is 720 and height is 720 * 1300 / 1000 = 936 in integer math,
                        // matching the 720 x 936 size requested from Glide below.
                        BitmapUtils.measureAndLayout(pictureView, qrCodeSize, qrCodeSize * 1300 / 1000);
                        Bitmap qrCodeBitmap = BitmapUtils.captureView(pictureView);
                        // The is_live_share preference is set to true before the captured image
                        // goes to the share helper, and the sheet closes after.
                        PreferenceStore.setBoolean("is_live_share", true);
                        imageSaver.shareImage(qrCodeBitmap, type);
                        dismiss();
                        return false;
                    }
                })
                .load(avatarUrl)
        .submit(720, 936);
    }
}
