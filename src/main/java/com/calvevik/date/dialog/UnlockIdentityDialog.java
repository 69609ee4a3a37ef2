/*
 * Shows a prompt with a rounded head image and two actions, close and open membership, and reports
 * the choice through an AnimationCallback. The image is either the given avatar URL with
 * ServerConfig.blurLightSuffix appended or a bundled drawable, depending on showAvatar. Close
 * calls the listener's onStart and the membership button calls onStop, each followed by dismiss.
 * With no listener set, neither button closes the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UnlockIdentityDialog extends Dialog implements View.OnClickListener {

    private ImageView closeView;
    private TextView vipView;
    private Context context;

    private String avatarUrl;
    private ImageView headView;
    private boolean showAvatar;
    private AnimationCallback listener;

    public UnlockIdentityDialog(Context context, boolean showAvatar, String avatarUrl) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_unlock_identity);
        this.context = context;
        this.avatarUrl = avatarUrl;
        this.showAvatar = showAvatar;

        initViews();

        loadHeadImage();

        bindClicks();
    }

    private void initViews() {
        closeView = findViewById(R.id.iv_close);
        vipView = findViewById(R.id.tv_dredge_vip);
        headView = findViewById(R.id.iv_head_photo);
    }

    private void loadHeadImage() {
        // The radius starts from the sw_dp_8 dimension in pixels and passes through
        // ScreenUtils.getRadius before it reaches RoundedCornersTransform.
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_8);
        int radius = ScreenUtils.getRadius(context, cornerRadius);

        if (showAvatar) { // 显示用户头像
            // The transformations run in array order, so the image is centre-cropped first and the
            // corners are rounded on the cropped result.
            Glide.with(context).load(avatarUrl + ServerConfig.blurLightSuffix)
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new RoundedCornersTransform(context, radius)}).into(headView);

        } else { // 显示会员图片
            // The drawable gets the same crop-and-round chain, so both cases produce the same
            // shape.
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.unlock_vip))
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new RoundedCornersTransform(context, radius)}).into(headView);
        }
    }

    private void bindClicks() {
        closeView.setOnClickListener(this);
        vipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                // 取消开通
                if (listener != null) {
                    listener.onStart();
                    // dismiss sits inside the null check, so the dialog stays open if setListener
                    // was never called.
                    dismiss();
                }
            }
            break;

            case R.id.tv_dredge_vip: {
                // 确定开通
                if (listener != null) {
                    listener.onStop();
                    dismiss();
                }
            }
            break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
