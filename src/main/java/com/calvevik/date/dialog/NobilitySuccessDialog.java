/*
 * Shows a small dialog announcing a nobility title. The constructor stores the context, title name
 * and placeholder drawable, then sets the window content and size, looks up the icon, message and
 * close views, fills the text and icon, and attaches the click handler. These steps must run in
 * that order: view lookup needs the layout set first, and filling or listening needs the views it
 * found. Only the close button has a click handler.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 贵族对话框
 */


public class NobilitySuccessDialog extends Dialog implements View.OnClickListener {

    private ImageView iconView;
    private TextView messageView;
    private ImageButton closeButton;

    private Context context;
    private String nobilityName;
    private int placeholderRes;

    public NobilitySuccessDialog(Context context, String nobilityName, int placeholderRes) {
        super(context, R.style.dialog);
        this.context = context;
        this.nobilityName = nobilityName;
        this.placeholderRes = placeholderRes;
        setupWindow();
        bindViews();
        fillData();
        bindListeners();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_nobility_sucess);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window wraps its content in both directions and is pinned to the left edge
            // instead of the theme's default placement.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.LEFT;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.iv_nobility_icon);
        messageView = (TextView) findViewById(R.id.tv_nobility_text);
        closeButton = (ImageButton) findViewById(R.id.img_btn_close);
    }

    private void fillData() {
        // The string resource takes the title name as its single format argument.
        messageView.setText(context.getString(R.string.noble_success, nobilityName));
        ImageLoader.loadImage(context, "", iconView, placeholderRes);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_btn_close) {
            dismiss();
        }
        // Each click is reported to the analytics helper after the dismiss check, whether or not
        // the dialog was closed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
