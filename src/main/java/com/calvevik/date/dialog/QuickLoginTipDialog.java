/*
 * Shows a one-button tip for quick login with the message passed to the constructor, and closes
 * when the button is pressed.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class QuickLoginTipDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button confirmButton;
    private TextView contentView;

    private String tip;

    public QuickLoginTipDialog(Context context, String tip) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_quick_login_tip);
        this.context = context;
        // tip must be stored before bindViews runs, because bindViews reads it.
        this.tip = tip;
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.btn_quick_login_tip);
        contentView = findViewById(R.id.tv_quick_login_tip_content);
        // A null or empty tip leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tip))
            contentView.setText(tip);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the tip button uses this listener, so the switch has a single case. The click is
        // tracked after the dismiss.
        switch (v.getId()) {
            case R.id.btn_quick_login_tip:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
