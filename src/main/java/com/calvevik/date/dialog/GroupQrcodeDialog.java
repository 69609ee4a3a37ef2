/*
 * Shows a centered card with a group QR code and the passed name and avatar, and lets the user
 * share the card to WeChat, save it as an image or close it. The constructor casts the context to
 * FragmentActivity, then sets the layout, finds the views, fills the card and routes all four
 * buttons to onClick. Sharing loads the avatar through Glide, draws it into the card and then
 * captures rootLayout as a bitmap. Saving captures the same view after a storage permission check.
 * A successful share or save dismisses the dialog.
 */
package com.calvevik.date.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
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
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ImageSaver;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.WeChatShareHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public class GroupQrcodeDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so shareWechat can load the avatar again at share time.
     */
    private String avatarUrl;
    private String anchorName;
    /**
     * Encoded into the QR content as calvevik_group_id.
     */
    private String groupId;

    private FragmentActivity activity;
    /**
     * Created in bindData, which runs in the constructor, so it exists before any share click.
     */
    private WeChatShareHelper shareHelper;

    private RelativeLayout rootLayout;

    private TextView shareWechatFriendsView;
    private TextView shareWechatTimelineView;
    private TextView savePictureView;

    private ImageButton closeButton;

    private ImageView anchorAvatarView;
    private TextView anchorNameText;
    private TextView anchorIdText;
    private ImageView qrCodeView;
    private LinearLayout liveLayout;
    private TextView scanText;


    public GroupQrcodeDialog(Context context, String name, String avatar, String groupId) {
        super(context, R.style.dialog);
        // The cast throws ClassCastException if the context is not a FragmentActivity; the
        // activity is needed for RxPermissions, resources and runOnUiThread.
        activity = (FragmentActivity) context;

        initWindow();
        findViews();
        bindData(avatar, name, groupId);
        bindListeners();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_group_qrcode);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width wraps the card instead of filling the screen, and the height keeps the
            // window's default.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        setCanceledOnTouchOutside(true);
    }

    private void findViews() {
        rootLayout = findViewById(R.id.rl_group_qrcode_root);
        shareWechatFriendsView = findViewById(R.id.tv_group_qrcode_share_wechat_friends);
        shareWechatTimelineView = findViewById(R.id.tv_group_qrcode_share_wechat_timeline);
        savePictureView = findViewById(R.id.tv_group_qrcode_share_save_picture);
        closeButton = findViewById(R.id.ibtn_group_qrcode_close);

        // The card fields are looked up inside rootLayout, the same view that is later captured as
        // the shared or saved image, so what they show is what the bitmap contains.
        anchorAvatarView = rootLayout.findViewById(R.id.iv_personal_live_share_anchor_avatar);
        anchorNameText = rootLayout.findViewById(R.id.tv_personal_live_share_anchor_name);
        anchorIdText = rootLayout.findViewById(R.id.tv_personal_live_share_anchor_id);
        qrCodeView = rootLayout.findViewById(R.id.iv_personal_live_share_qr_code);
        liveLayout = rootLayout.findViewById(R.id.ll_personal_live_share_live);
        scanText = rootLayout.findViewById(R.id.tv_personal_live_share_scan);
    }


    private void bindData(String avatar, String name, String id) {
        anchorName = name;
        avatarUrl = avatar;
        groupId = id;

        shareHelper = new WeChatShareHelper(getContext());

        UserInfo user = UserSession.getInstance().getUser();
        // With no logged-in user, no QR bitmap is set. The encoded text is the share URL with two
        // parameters appended. For example, share url "s", group "g1" and name "n" give
        // "s&calvevik_group_id=g1&calvevik_username=n".
        if (user != null) {
            String shareUrl = user.getShare_url();
            String myName = user.getName();
            String content = shareUrl + "&" + "calvevik_group_id" + "=" + groupId + "&" + "calvevik_username" + "=" + myName;
            // The QR side length comes from a dimension resource, so its pixel size follows the
            // device density.
            int qrWidth = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_58);
            Bitmap qrBitmap = com.king.zxing.util.CodeUtils.createQRCode(content, qrWidth);
            qrCodeView.setImageBitmap(qrBitmap);
        }

        anchorNameText.setText(anchorName);
        // This load is only for display; shareWechat loads the avatar again to get a bitmap before
        // the capture.
        ImageLoader.load(activity, avatar, anchorAvatarView);

        // The id text is cleared and the live section removed from layout, so neither appears on
        // the captured card.
        scanText.setText(R.string.scan_date_ta_code_to_join_group);
        anchorIdText.setText("");
        liveLayout.setVisibility(View.GONE);
    }

    private void bindListeners() {
        shareWechatFriendsView.setOnClickListener(this);
        shareWechatTimelineView.setOnClickListener(this);
        savePictureView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //微信好友
            case R.id.tv_group_qrcode_share_wechat_friends:
                // Scene 0 is passed to WeChatShareHelper for the friends option and scene 1 for
                // the timeline option.
                shareWechat(0);
                break;

            //朋友圈
            case R.id.tv_group_qrcode_share_wechat_timeline:
                shareWechat(1);
                break;

            //保存图片
            case R.id.tv_group_qrcode_share_save_picture:
                requestStoragePermissionAndSave(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            //关闭
            case R.id.ibtn_group_qrcode_close:
                dismiss();
                break;

            default:
                break;
        }

        // Tracking is reported after every click, including clicks that dismiss the dialog.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The share image needs the avatar as a loaded bitmap first; if the load fails a toast is
     * shown and nothing is shared or dismissed.
     */
    private void shareWechat(final int scene) {
        Glide.with(getContext()).asBitmap().listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                ToastUtils.show(getContext().getText(R.string.load_failure_pls_again_flag).toString());
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // submit() calls back on a Glide thread; the views are touched on the main thread.
                activity.runOnUiThread(() -> {
                    // Put the loaded avatar into the card before capturing it
                    anchorAvatarView.setImageBitmap(resource);
                    Bitmap bitmap = ImageSaver.captureView(rootLayout);
                    shareHelper.shareImage(bitmap, scene);
                    dismiss();
                });
                // Returning false lets Glide continue its normal handling of the result after this
                // listener.
                return false;
            }
        }).load(avatarUrl).submit(720, 936);
    }

    private void requestStoragePermissionAndSave(String writeExternalStorage) {
        Logger.debug("checkPermission");
        ArrayList<String> tips = new ArrayList<>();
        // requestEach emits one Permission result for each requested permission, here only one.
        new RxPermissions(activity)
                .requestEach(writeExternalStorage)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) throws Exception {
                        if (permission.granted) {
                            Bitmap bitmap = ImageSaver.captureView(rootLayout);
                            // From Android 10 (API 29) on, the bitmap is saved through
                            // ImageSaver.saveBitmap; older versions write it through
                            // saveBitmapToFile.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ImageSaver.saveBitmap(bitmap, activity);
                            } else {
                                ImageSaver.saveBitmapToFile(bitmap, activity);
                            }
                            dismiss();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            ToastUtils.show(activity.getText(R.string.lack_necessary_permission).toString());
                        } else {
                            // Denied with no further prompt allowed: the readable permission name
                            // goes into the list passed to showPermissionTips, and the list is
                            // created for each request, so it holds only this permission.
                            tips.add(PermissionSettingsUtils.getPermissionName(permission.name));
                            PermissionSettingsUtils.showPermissionTips(activity, tips);
                        }
                    }
                });
    }
}
