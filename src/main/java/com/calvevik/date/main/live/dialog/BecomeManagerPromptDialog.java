/*
 * Shows a fixed prompt in a dialog. The constructor sets the layout, then finds views, runs an
 * empty data step and wires listeners. Tapping its one text view closes the dialog.
 */
package com.calvevik.date.main.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class BecomeManagerPromptDialog extends Dialog {
    private Context context;
    private TextView tvContent;

    public BecomeManagerPromptDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_become_manager_prompt);
        this.context = context;

        // findViews must run after setContentView, because findViewById searches the layout that
        // call installed.
        findViews();
        initData();
        setListeners();
    }

    private void findViews() {
        tvContent = findViewById(R.id.tv_become_manager_prompt_i_know);
    }

    private void initData() {
    }

    private void setListeners(){
        tvContent.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

}
