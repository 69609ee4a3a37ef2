/*
 * Shows a small frameless loading dialog sized 130 by 110 dp, holding a message text and an
 * optional SVGA animation view. initData starts the animation when the view field refers to a
 * view. Both dismiss and onDetach stop the animation first if it is still running, so a detach
 * without a dismiss call also stops it.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Exit Loading Dialog
 */
public class ExitLoadingDialogFragment extends BaseDialogFragment {
    private TextView loadingMsgText;
    private SVGAImageView svgaImage;

    public static ExitLoadingDialogFragment newInstance() {
        return new ExitLoadingDialogFragment();
    }

    @Override
    protected void initView(View view) {
        loadingMsgText = (TextView) findView(view, R.id.loading_msg_tv);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This applies a frameless dialog with the gift dialog style. It is set in onCreate so it
        // is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Gift_DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window is sized to a fixed 130 by 110 dp, with each side converted to pixels
                // through AppUtils.dpToPx.
                window.setLayout(AppUtils.dpToPx(requireContext(), 130.0F),
                        AppUtils.dpToPx(requireContext(), 110.0F));
            }
        }
    }

    @Override
    protected void initData() {
        // The animation starts only when svgaImage refers to a view; otherwise initData does
        // nothing.
        if (svgaImage != null) {
            svgaImage.startAnimation();
        }
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_loading;
    }

    @Override
    public void dismiss() {
        // A running animation is stopped before the dialog is torn down; the isAnimating check
        // skips stopping one that is idle.
        if (svgaImage != null && svgaImage.isAnimating()) {
            svgaImage.stopAnimation();
        }
        super.dismiss();
    }

    @Override
    public void onDetach() {
        if (svgaImage != null && svgaImage.isAnimating()) {
            svgaImage.stopAnimation();
        }
        super.onDetach();
    }
}
