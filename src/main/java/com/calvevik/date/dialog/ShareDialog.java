/*
 * Offers three share targets for a live room: WeChat friends, the WeChat timeline and in-app
 * friends. When WeChat is installed, a WeChat tap loads shareUrl with Glide as a 150x150 bitmap.
 * Once the bitmap is ready, it shares a web page that links to the room's chatroom URL, uses the
 * bitmap as its thumbnail, and then closes. Each WeChat tap also reports a share to the server
 * right away. The in-app option opens the friend screen with the description and closes at once.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.HttpRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.me.CommActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private TextView wechatFriendsView;
    private TextView wechatTimelineView;
    private TextView dateFriendsView;
    private Context context;
    private String shareTitle;
    private String shareRoomId;
    private String shareDesc;
    private WechatApi shareApi;
    private String shareUrl;

    public ShareDialog(@NonNull Context context, String shareUrl,String shareTitle, String shareRoomId, String shareDesc) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_share);
        this.context = context;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareRoomId = shareRoomId;
        this.shareDesc = shareDesc;

        initView();

        initData();

        clickEvent();
    }

    private void initView(){
        wechatFriendsView = findViewById(R.id.tv_share_wechat_friends);
        wechatTimelineView = findViewById(R.id.tv_share_wechat_timeline);
        dateFriendsView = findViewById(R.id.tv_share_date_friends);
    }

    private void initData(){
        // Must have run before any tap, because onClick calls shareApi without a null check.
        shareApi = WechatApiFactory.create(context, "YOUR_WECHAT_APP_ID", true);
    }

    private void clickEvent(){
        wechatFriendsView.setOnClickListener(this);
        wechatTimelineView.setOnClickListener(this);
        dateFriendsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_share_wechat_friends:
                if (shareApi.isWechatInstalled()) {
                    // The report is sent as soon as the image load starts, so it counts the
                    // attempt even if the load later fails.
                    shareToWechat(true);
                    reportShare();
                } else {
                    ToastUtils.show((Object) context.getText(R.string.pls_install_wechat).toString());
                }
                break;
            case R.id.tv_share_wechat_timeline:
                if (shareApi.isWechatInstalled()) {
                    shareToWechat(false);
                    reportShare();
                } else {
                    ToastUtils.show((Object) context.getText(R.string.pls_install_wechat).toString());
                }
                break;
            case R.id.tv_share_date_friends:
                //跳去好友页面
                CommActivity.startFriendMain(context,context.getText(R.string.hp_share).toString(),shareDesc,"",2);
                // Closes right after opening the friend screen. No share report is sent for this
                // target.
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 分享到朋友圈或微信好友
     *
     */
    private void shareToWechat(boolean isFriends){
        // Glide.with(context) ties the load to the context's lifecycle. submit loads the bitmap
        // without a view, so the result only arrives through this listener.
        Glide.with(context)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure a toast is shown and the dialog stays open, so the user can
                        // tap again.
                        ToastUtils.show((Object) context.getText(R.string.load_failure_pls_again_flag).toString());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The link is the chatroom base URL with the room id appended, for example
                        // base + "123". The title gets the share_live_title_end suffix. isFriends
                        // becomes 0, otherwise 1.
                        shareApi.shareWebPage(
                                ApiUrls.videoChatroomUrl + shareRoomId,
                                shareTitle + context.getText(R.string.share_live_title_end).toString(),
                                resource,
                                context.getText(R.string.share_live_desc).toString(),
                                isFriends ? 0 : 1,
                                "webpage",
                                150,
                                150);
                        dismiss();
                        // Returning false lets Glide still hand the resource to its target as
                        // usual.
                        return false;
                    }
                }).load(shareUrl).submit(150, 150);
    }

    /**
     * Sends only the access token, with no room or target, and ignores both success and error.
     */
    private void reportShare(){
        String oauth_token = PreferenceStore.getString2("access_token");
        HttpRequest httpRequest = HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomShareCountPath)
                .params("access_token",oauth_token);
        httpRequest.requestResult(new HttpCallback2<CommonBean>() {

            @Override
            public void onSuccess(CommonBean data) {

            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }
}
