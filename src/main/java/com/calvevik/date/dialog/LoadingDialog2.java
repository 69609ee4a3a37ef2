/*
 * Shows a loading dialog whose SVGA animation starts in the constructor, before the dialog is
 * shown, and stops when dismiss() runs.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvevik.date.R;
import com.opensource.svgaplayer.SVGAImageView;

public class LoadingDialog2 extends Dialog {

    private Context context;

    private SVGAImageView animationView;

    public LoadingDialog2(Context context) {
        super(context, R.style.dialog_loading);
        setContentView(R.layout.dialog_quick_login_loading);
        this.context = context;
        bindViews();
        startAnimation();
        init();
    }

    private void bindViews() {
        animationView = findViewById(R.id.svg_quick_dialog_loading);
    }

    private void startAnimation() {
        if (animationView != null) {
            animationView.startAnimation();
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void dismiss() {
        if (animationView != null && animationView.isAnimating()) {
            animationView.stopAnimation();
        }
        super.dismiss();
    }

    private void init() {

    }
}
