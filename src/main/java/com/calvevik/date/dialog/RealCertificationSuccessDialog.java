/*
 * Shows a centred, full-width notice after real-name certification, with an avatar loaded from the
 * "srcPath" argument. BaseDialogFragment calls the overridden hooks to get the layout, read the
 * arguments, bind the views and load the data. The dialog cannot be cancelled. Its go view calls
 * the listener's onConfirm if one is set and then dismisses.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.calvevik.date.view.roundedimageview.RoundedImageView;

/**
 * 实名认证结果提示 dialog
 */
public class RealCertificationSuccessDialog extends BaseDialogFragment {

    private ImageView closeView;
    private String srcPath;
    /**
     * Optional; when none is set, the go view only dismisses the dialog.
     */
    private CommDialogFragment.CommDialogListener listener;
    private TextView goView;
    private RoundedImageView avatarView;

    public void setListener(CommDialogFragment.CommDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // A missing key leaves srcPath null, which initData treats the same as an empty path.
        srcPath = arguments.getString("srcPath");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_real_certification_success;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected void initView(View view) {
        avatarView = (RoundedImageView) findView(view, R.id.iv_real_certification_success_avatar);
        closeView = (ImageView) findView(view, R.id.iv_real_certification_success_Close);
        goView = (TextView) findView(view, R.id.tv_real_certification_success_go);
        Window window = getDialog().getWindow();
        // Layout changes are skipped if the dialog has no window, and the default sizing then
        // applies.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // Turns off cancelling by the back key and by outside taps.
        setCancelable(false);
    }

    @Override
    protected void initData() {
        // Null or empty paths skip loading and leave the avatar as inflated.
        if (!TextUtils.isEmpty(srcPath)) {
            ImageLoader.loadImage(requireActivity(), srcPath, avatarView, R.drawable.default_icon);
        }
        setupKeyListener();
    }

    private void setupKeyListener() {
        goView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) listener.onConfirm();
                // Allowing state loss means dismissing after the host has saved its state does not
                // throw.
                dismissAllowingStateLoss();
            }
        });
    }
}
