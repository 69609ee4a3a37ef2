/*
 * Shows a two-button confirmation whose message and button labels come from the caller, with the
 * cancel button optionally hidden. Button clicks forward to the AnimationCallback given to
 * setCallback and always close the dialog. Touching outside the dialog closes it without any
 * callback.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class OneToOneSureDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String contentString;
    private String cancelString;
    private String sureString;

    private TextView contentText;
    private Button cancelButton;
    private Button sureButton;
    private View dividerView;
    private AnimationCallback callback;
    /**
     * A value of 0 hides the cancel button and its divider; any other value keeps both.
     */
    private int hideCancel;

    public OneToOneSureDialog(Context context, String contentString, String cancelString, String sureString, int hideCancel) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_apply_one_to_one_sure);
        this.context = context;
        this.contentString = contentString;
        this.cancelString = cancelString;
        this.sureString = sureString;
        this.hideCancel = hideCancel;

        // The views must be bound before setupViews writes the caller's strings into them.
        bindViews();
        setupViews();
        bindClick();
    }

    private void bindViews() {
        contentText = findViewById(R.id.tv_one_to_one_sure_content);
        cancelButton = findViewById(R.id.btn_one_to_one_cancel);
        sureButton = findViewById(R.id.btn_one_to_one_sure);
        dividerView = findViewById(R.id.view_one_to_one_line);
    }

    private void setupViews() {
        if (0 == hideCancel) {
            cancelButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        contentText.setText(contentString);
        cancelButton.setText(cancelString);
        sureButton.setText(sureString);
        // An outside touch dismisses the dialog without reaching onClick, so neither callback
        // method runs.
        setCanceledOnTouchOutside(true);
    }

    private void bindClick() {
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_one_to_one_cancel:
                // Cancel maps to onStart and confirm maps to onStop. If no callback is set, both
                // buttons still close the dialog.
                if (null != callback) {
                    callback.onStart();
                }
                dismiss();
                break;
            case R.id.btn_one_to_one_sure:
                if (null != callback) {
                    callback.onStop();
                }
                dismiss();
                break;
            default:
                break;
        }
        // Every click is reported to the analytics helper after the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }
}
