/*
 * Shows a two-button dialog after real-name certification and reports the choice through an
 * AnimationCallback. The not-set button calls the callback's onStart, and the set-up-now button
 * calls onStop. Either way the dialog closes, and every click is then reported to the Sensors Data
 * click tracker.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CertificationResultDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button notSetButton;    // 暂不设置
    private Button setupNowButton;  // 立即设置

    private AnimationCallback listener;

    public CertificationResultDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_real_certification_result);
        this.context = context;
        bindViews();
        init();
        bindListeners();
    }

    private void bindViews() {
        notSetButton = findViewById(R.id.btn_real_certification_result_not_set);
        setupNowButton = findViewById(R.id.btn_real_certification_result_setup_now);
    }

    private void bindListeners() {
        notSetButton.setOnClickListener(this);
        setupNowButton.setOnClickListener(this);
    }

    /**
     * The callback runs before dismiss(), so it is invoked while the dialog is still showing. With
     * a null callback, a click only dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_real_certification_result_not_set:
                if (listener != null) {
                    listener.onStart();
                }
                dismiss();
                break;
            case R.id.btn_real_certification_result_setup_now:
                if (listener != null) {
                    listener.onStop();
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

    private void init() {

    }
}
