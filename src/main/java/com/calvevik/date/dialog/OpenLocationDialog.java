/*
 * Asks the user to turn on location with an open button and a close button. Both clicks go to an
 * AnimationCallback supplied through setListener. Views are looked up in the constructor after the
 * content is set, so setListener can be called at any point before a click. Both buttons report
 * each click to the analytics helper.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 开启地理位置dialog
 */


public class OpenLocationDialog extends Dialog implements View.OnClickListener {

    private Button openButton;
    private ImageButton closeButton;
    private AnimationCallback listener;
    private Context context;

    public OpenLocationDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_open_location);
        this.context = context;
        bindViews();
        init();
        bindListeners();
    }

    private void bindViews() {
        openButton = (Button) findViewById(R.id.btn_open);
        closeButton = (ImageButton) findViewById(R.id.img_btn_close);
    }

    private void init() { }

    private void bindListeners() {
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Open calls the callback's onStop and close calls onStart. With no listener set,
            // neither button dismisses the dialog.
            case R.id.btn_open:
                if (listener != null) {
                    listener.onStop();
                    dismiss();
                }
                break;
            case R.id.img_btn_close:
                if (listener != null) {
                    listener.onStart();
                    dismiss();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Replaces any earlier callback. Passing null leaves both buttons doing nothing except click
     * tracking.
     */
    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
