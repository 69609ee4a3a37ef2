/*
 * Offers three ways to share a live post: to in-app friends, to a WeChat chat or to WeChat
 * Moments. The in-app option opens the friend screen with the post id. The WeChat options check
 * that WeChat is installed, load the cover as a bitmap with Glide, share a web page built from the
 * post id, then report the share to the server. The server's share count is posted as a PostState
 * event on EventBus for subscribers to apply to the post.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.DynamicShareResultBean;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.WeChatShareHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人直播 -> 直播间分享
 */
public class PersonalLiveShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout llWeChatFriends;
    private LinearLayout llWeChatMoments;
    private LinearLayout llDateFriends;
    private String postId, imageUrl, title, description;
    private WeChatShareHelper shareHelper;

    /**
     * 直播间分享弹窗
     * @param context
     * @param postId 动态id
     * @param thumb 封面
     * @param title 直播标题
     * @param userNickName 用户昵称
     */
    public PersonalLiveShareDialog(Context context, int postId, String thumb, String title, String userNickName) {
        super(context, R.style.BottomPopupDialog);
        setWindow();
        initViews();
        initData(context, postId, thumb, title, userNickName);
        bindListeners();
    }

    private void setWindow() {
        Window window = this.getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_personal_live_share);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.gravity = Gravity.BOTTOM;
            window.setAttributes(attrs);
        }
    }

    private void initViews() {
        llWeChatFriends = findViewById(R.id.ll_personal_live_share_wechat_friends);
        llWeChatMoments = findViewById(R.id.ll_personal_live_share_wechat_timeline);
        llDateFriends = findViewById(R.id.ll_personal_live_share_date_friends);
    }

    private void initData(Context context, int postId, String thumb, String title, String userNickName) {
        this.context = context;
        // Stored as text, e.g. post 42 becomes "42", which is appended to the share URL and sent
        // as post_id.
        this.postId = String.valueOf(postId);
        this.imageUrl = thumb;
        this.title = title;
        // The nickname serves as the share description; shareToWeChat may overwrite it with the
        // title for Moments.
        this.description = userNickName;
        shareHelper = new WeChatShareHelper(this.context);
    }

    private void bindListeners() {
        llWeChatFriends.setOnClickListener(this);
        llWeChatMoments.setOnClickListener(this);
        llDateFriends.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_personal_live_share_date_friends:
                shareToDateFriends();
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent210);
                break;
            case R.id.ll_personal_live_share_wechat_friends:
                // Without WeChat the user gets a toast and the dialog closes, and no analytics
                // event is recorded for that tap.
                if (shareHelper.isWeChatInstalled()) {
                    shareToWeChat(0);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent208);
                } else {
                    ToastUtils.show((Object) context.getText(R.string.pls_install_wechat).toString());
                    dismiss();
                }
                break;
            case R.id.ll_personal_live_share_wechat_timeline:
                if (shareHelper.isWeChatInstalled()) {
                    shareToWeChat(1);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent209);
                } else {
                    ToastUtils.show((Object) context.getText(R.string.pls_install_wechat).toString());
                    dismiss();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 分享给小伙伴
     */
    private void shareToDateFriends() {
        // The dialog closes right after starting the friend screen; this path does not report a
        // share count.
        CommActivity.startFriendMain(getContext(), getContext().getString(R.string.hp_share), postId, "", 6);
        dismiss();
    }


    /**
     * 分享到微信
     * WXSceneSession  = 0; // 聊天界面
     * WXSceneTimeline = 1; // 朋友圈
     */
    private void shareToWeChat(final int scene) {
        // The live title is inserted into the share title format string; the link is the share URL
        // followed by the post id, e.g. SHARE_DYNAMIC_URL + "42".
        final String shareTitle = context.getString(R.string.dynamic_share_title, title);
        final String url = ApiUrls.SHARE_DYNAMIC_URL + postId;
        // Sharing, reporting and closing all wait for the bitmap and run only once it has loaded.
        Glide.with(getContext())
                .asBitmap()
                .load(imageUrl) //图片的地址(可以是本地，也可以是网络图片)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // For a chat (scene 0) the formatted title is the headline and the
                        // nickname the text; for Moments they swap, nickname as headline and title
                        // as text.
                        if (scene == 0) {
                            shareHelper.shareWebPage(url, shareTitle, bitmap, description, scene);
                        } else {
                            // An empty nickname would leave Moments without a headline, so the
                            // title takes its place; the field keeps this value for later shares
                            // from the same dialog.
                            if (TextUtils.isEmpty(description))
                                description = shareTitle;
                            shareHelper.shareWebPage(url, description, bitmap, shareTitle, scene);
                        }
                        reportShareCount();
                        dismiss();
                    }
                });
    }

    /**
     * 上报分享数量
     */
    private void reportShareCount() {
        String token = PreferenceStore.getString2("access_token");
        // Sends the post id and access token; only a success response continues, and errors are
        // ignored.
        LiveDataRequest hpShareInviteRequest = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.DYNAMIC_SHARE)
                .params("post_id", postId)
                .params("access_token", token);
        hpShareInviteRequest.execute(new HttpCallback2<DynamicShareResultBean>() {
            @Override
            public void onSuccess(DynamicShareResultBean data) {
                handleShareResult(data);
            }

            public void handleShareResult(DynamicShareResultBean data) {
                // The server's count, e.g. 7, becomes the share count carried by the event for
                // post 42.
                int shareCount = data.getShare_count();
                // postId was made by String.valueOf on an int and never reassigned, so parsing it
                // back cannot fail.
                postShareEvent(Integer.parseInt(postId), shareCount);
            }

            @Override
            public void onError(ApiException apiException) {

            }
        });
    }

    /**
     * 更新动态分享数据
     *
     * @param postId 动态id
     * @param needAddShareNumber 分享数
     */
    private void postShareEvent(int postId, int needAddShareNumber) {
        // accessLevel 13 marks the event. The post id travels in viewCount.
        PostState postState = new PostState();
        postState.accessLevel = 13;
        postState.viewCount = postId;
        postState.shareCount = needAddShareNumber;
        // Posted on the default EventBus; each PostState subscriber receives it on the thread its
        // own ThreadMode sets.
        EventBus.getDefault().post(postState);
    }
}
