package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class YouthModeDialog extends Dialog implements View.OnClickListener {

    private TextView openText;
    private Button knowButton;
    private AnimationCallback listener;
    private Context context;

    /**
     * The content view must be set before findViews, because findViewById only searches it.
     */
    public YouthModeDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_youth_mode);
        this.context = context;
        findViews();
        init();
        bindClickListeners();
    }

    private void findViews() {
        openText = findViewById(R.id.tv_youth_mode_open);
        knowButton = findViewById(R.id.btn_youth_mode_i_know);
    }

    private void init() {

    }

    private void bindClickListeners() {
        openText.setOnClickListener(this);
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two views are told apart by id, so a single listener serves both.
        switch (v.getId()) {
            case R.id.tv_youth_mode_open:
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case R.id.btn_youth_mode_i_know:
                if (listener != null) {
                    listener.onStop();
                }
                // Outside the null check, so this button closes the dialog with or without a
                // listener.
                dismiss();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
