/*
 * A two-button confirm dialog that reports the user's choice to an AnimationCallback: cancel calls
 * onStart, confirm calls onStop, and either one then closes the dialog. Nothing is reported until
 * setListener has been called. Without a listener, a click only gets tracked and the dialog stays
 * open.
 */
package com.calvevik.date.main.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TemplateDeleteDialog extends Dialog implements View.OnClickListener {

    private Button cancelButton;
    private Button sureButton;
    private Context context;
    private AnimationCallback listener;

    /**
     * setContentView has to run before bindViews, because findViewById can only find the buttons
     * once the layout is inflated.
     */
    public TemplateDeleteDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_new_template_del);
        this.context = context;
        bindViews();
        initLayout();
        bindListeners();
    }

    private void initLayout() {

    }

    private void bindViews() {
        this.cancelButton = findViewById(R.id.btn_common_sure_no_bg_cancel);
        this.sureButton = findViewById(R.id.btn_common_sure_no_bg_sure);
    }

    private void bindListeners() {
        this.cancelButton.setOnClickListener(this);
        this.sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common_sure_no_bg_cancel:
                // Dismissal sits inside the null check, so with no listener set the cancel button
                // does not close the dialog.
                if (listener != null) {
                    listener.onStart();
                    this.dismiss();
                }
                break;
            case R.id.btn_common_sure_no_bg_sure:
                if (listener != null){
                    listener.onStop();
                    this.dismiss();
                }
                break;
        }
        // Click tracking runs for every click, whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
