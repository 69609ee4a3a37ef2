/*
 * Builds a share card for a user, with avatar, name, id and a QR code that holds a download link
 * containing the id. The user can send the card to WeChat friends or moments, or save it to the
 * device. The constructor sets the window content, looks up the views, fills the card and binds
 * the clicks, in that order because each step uses what the step before it set up. Sharing reloads
 * the avatar through Glide, puts it into the card, snapshots the card view with ImageSaver and
 * hands the bitmap to WeChatShareHelper. Saving first asks for storage permission through
 * RxPermissions and then snapshots and stores the card.
 */
package com.calvevik.date.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ImageSaver;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.WeChatShareHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 分享图片弹窗
 */
public class SharePictureDialog extends Dialog implements View.OnClickListener {

    private TextView savePictureView;
    private TextView wechatFriendsView;
    private TextView wechatMomentsView;
    private ImageButton closeView;
    private ImageView qrCodeView;
    private FragmentActivity activity;
    private String avatarUrl;
    private String anchorName;
    private String anchorId;
    private ImageView avatarView;
    private TextView anchorNameView;
    private TextView anchorIdView;
    private WeChatShareHelper shareHelper;
    private LinearLayout liveLayout;
    private RelativeLayout shareContainer;

    public SharePictureDialog(Context context, String avatar, String nickname, String anchorId) {
        super(context, R.style.dialog);
        // The caller must pass a FragmentActivity, because any other Context throws
        // ClassCastException here. The activity is needed for RxPermissions and runOnUiThread.
        this.activity = (FragmentActivity) context;

        initWindow();

        initViews();

        bindData(avatar, nickname, anchorId);

        bindClicks();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // The content is set on the window before initViews, since findViewById searches this
            // layout.
            window.setContentView(R.layout.layout_user_detail_share_picture);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置宽度
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The window is centred, and a touch outside it cancels the dialog.
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        // The card fields are looked up inside shareContainer, because that view is what gets
        // captured as the shared or saved image.
        shareContainer = findViewById(R.id.user_detail_share);
        wechatFriendsView = findViewById(R.id.tv_user_detail_share_wechat_friends);
        wechatMomentsView = findViewById(R.id.tv_user_detail_share_wechat_timeline);
        savePictureView = findViewById(R.id.tv_user_detail_share_save_picture);
        closeView = findViewById(R.id.ibtn_user_detail_share_close);

        // 分享图View部分
        avatarView = shareContainer.findViewById(R.id.iv_personal_live_share_anchor_avatar);
        anchorNameView = shareContainer.findViewById(R.id.tv_personal_live_share_anchor_name);
        anchorIdView = shareContainer.findViewById(R.id.tv_personal_live_share_anchor_id);
        qrCodeView = shareContainer.findViewById(R.id.iv_personal_live_share_qr_code);
        liveLayout = shareContainer.findViewById(R.id.ll_personal_live_share_live);
    }

    private void bindData(String avatar, String nickname, String anchorId) {
        avatarUrl = avatar;
        anchorName = nickname;
        this.anchorId = anchorId;
        shareHelper = new WeChatShareHelper(getContext());
        // anchorId is appended after "calvevik_user_id=" as-is, so the code carries whatever text
        // the id holds.
        Bitmap qrCode = com.king.zxing.util.CodeUtils.createQRCode(ApiUrls.downloadPrefixUrl + "calvevik_user_id=" + this.anchorId, 220);
        // The QR bitmap is generated with size 220 and set only once. It is part of every later
        // snapshot of the card.
        qrCodeView.setImageBitmap(qrCode);
        anchorNameView.setText(anchorName);
        anchorIdView.setText(getContext().getString(R.string.date_user_id_is, this.anchorId));
        // ImageLoader fills the avatar for display. shareImage later replaces it with a freshly
        // loaded bitmap before capturing.
        ImageLoader.load(activity, avatarUrl, avatarView);
        // This dialog always hides the live section of the card.
        liveLayout.setVisibility(View.GONE);
    }

    private void bindClicks() {
        wechatFriendsView.setOnClickListener(this);
        wechatMomentsView.setOnClickListener(this);
        savePictureView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_detail_share_wechat_friends:
                // The type goes straight to WeChatShareHelper.shareImage: 0 comes from the friends
                // entry and 1 from the moments entry.
                shareImage(0);
                break;

            case R.id.tv_user_detail_share_wechat_timeline:
                shareImage(1);
                break;

            case R.id.tv_user_detail_share_save_picture:
                // 保存图片，检查权限
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case R.id.ibtn_user_detail_share_close:
                dismiss();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 分享图片
     */
    private void shareImage(int type) {
        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                // 图片加载失败
                ToastUtils.show((Object) getContext().getText(R.string.load_failure_pls_again_flag).toString());
                // Returning false lets Glide carry on with its normal failure handling. The dialog
                // stays open, so the user can tap again.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model,
                                           Target<Bitmap> target, DataSource dataSource,
                                           boolean isFirstResource) {
                // submit() calls back on a Glide thread; the views are touched on the main thread.
                activity.runOnUiThread(() -> {
                    // The avatar is set before captureView, so the snapshot holds the loaded image
                    // rather than what was shown before.
                    avatarView.setImageBitmap(resource);
                    // 截图
                    Bitmap shareBitmap = ImageSaver.captureView(shareContainer);
                    // Clears the is_live_share flag in PreferenceStore before handing the image to
                    // the share helper.
                    PreferenceStore.setBoolean("is_live_share", false);
                    // 分享
                    shareHelper.shareImage(shareBitmap, type);
                    // 关闭
                    dismiss();
                });
                return false;
            }
        };

        // Requests the avatar at 720 by 936 into a future target whose result is discarded. The
        // listener above is where the bitmap is used.
        Glide.with(getContext()).asBitmap().listener(listener).load(avatarUrl).submit(720, 936);
    }

    private void checkPermission(String permission) {
        Logger.debug("checkPermission");
        // The list is created on each call, so names from earlier taps never carry over into the
        // settings prompt.
        List<String> deniedPermissions = new ArrayList<>();

        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission.requestEach(permission).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handlePermission((Permission) o);
            }

            public void handlePermission(Permission permission) throws Exception {
                if (permission.granted) {
                    // 用户允许了权限：保存到手机
                    Bitmap bitmap = ImageSaver.captureView(shareContainer);
                    // Android 10 (API 29) and newer save through ImageSaver.saveBitmap; older
                    // versions save through saveBitmapToFile.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ImageSaver.saveBitmap(bitmap, activity);
                    } else {
                        ImageSaver.saveBitmapToFile(bitmap, activity);
                    }

                    // 关闭本窗口
                    dismiss();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了权限，但没有勾选"不再提醒"
                    ToastUtils.show((Object) activity.getText(R.string.lack_necessary_permission).toString());
                } else {
                    // 用户拒绝了权限，并且勾选了"不再提醒"，只能去设置里手动设置权限
                    deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    // 前往设置
                    PermissionSettingsUtils.showPermissionTips(activity, new java.util.ArrayList<>(deniedPermissions));
                }
            }
        });
    }
}
