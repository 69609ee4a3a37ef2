/*
 * Shows a confirmation dialog with a caller-supplied hint and two buttons. Confirming calls the
 * listener's onStop, cancelling calls its onStart, and both then dismiss. The listener is optional
 * and can be set any time before a click, because each branch checks it for null.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class HangUpCallDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private AnimationCallback listener;
    private TextView hintText;
    private Button sureButton;
    private Button cancelButton;
    private String message;

    public HangUpCallDialog(Context context, String message) {
        super(context, R.style.dialog);
        // The layout must be set before initViews runs, because findViewById looks inside the
        // content view and would return null without it.
        setContentView(R.layout.dialog_hang_up_call);
        this.context = context;
        this.message = message;
        initViews();
    }

    private void initViews() {
        hintText = findViewById(R.id.tv_hang_up_call_hint);
        sureButton = findViewById(R.id.btn_hang_up_call_sure);
        cancelButton = findViewById(R.id.btn_hang_up_call_cancel);
        fillHint();
        bindClicks();
    }

    private void fillHint() {
        hintText.setText(message);
    }

    private void bindClicks() {
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fast repeated click is still reported to analytics, but it skips both the listener and
        // dismiss, so a double tap cannot fire two callbacks.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_hang_up_call_sure:
                if (null != listener) {
                    listener.onStop();
                }
                dismiss();
                break;
            case R.id.btn_hang_up_call_cancel:
                if (null != listener) {
                    listener.onStart();
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Passing null removes the callback, and clicks then only dismiss.
     */
    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
