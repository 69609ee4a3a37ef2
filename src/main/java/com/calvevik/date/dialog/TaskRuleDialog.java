/*
 * Shows a task's rule text with a single acknowledge button. Tapping the button calls onStop on
 * the AnimationCallback field when it is non-null, then closes the dialog and reports the click.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * @desp 任务规则弹框
 */
public class TaskRuleDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView contentView;
    private Button knowButton;
    private AnimationCallback listener;
    private String ruleContent;

    public TaskRuleDialog(@NonNull Context context, String ruleContent) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_task_rule);
        this.context = context;
        this.ruleContent = ruleContent;

        initView();

        initData();

        clickEvent();
    }

    private void initView() {
        contentView = findViewById(R.id.tv_task_rule_content);
        knowButton = findViewById(R.id.btn_task_rule_know);
    }


    private void initData() {
        // The rule text is shown as given. A null string leaves the view empty.
        contentView.setText(ruleContent);
    }

    private void clickEvent() {
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_task_rule_know:
                if (null != listener) {
                    // The callback runs before dismiss, while the dialog is still showing.
                    listener.onStop();
                }
                dismiss();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
