/*
 * Shows a fixed hint with one button that closes it. Every click goes through onClick, which
 * dismisses only for that button and then reports the click to analytics.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class GuardianListHintDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button knowButton;

    public GuardianListHintDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_guardian_list_hint);

        this.context = context;

        findViews();
        setupData();
        bindListeners();
    }

    private void findViews() {
        knowButton = findViewById(R.id.btn_guardian_list_hint_i_know);
    }

    /**
     * Empty; the hint's content comes entirely from the layout.
     */
    private void setupData() {

    }

    private void bindListeners() {
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guardian_list_hint_i_know:
                dismiss();
                break;

            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
