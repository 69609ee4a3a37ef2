/*
 * Shows a message passed in by the caller, with a confirm text that closes the dialog. The content
 * is written into the view once, in the constructor, and no shown code changes it afterwards.
 */
package com.calvevik.date.main.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class LiveSuperManagerTalkDialog extends Dialog {
    private Context context;
    private TextView contentText;
    private TextView confirmText;
    private String content;

    public LiveSuperManagerTalkDialog(Context context, String content) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_live_super_manager_talk);
        this.context = context;
        this.content=content;

        // findViews must come before bindData, which writes into contentText.
        findViews();
        bindData();
        setListeners();
    }

    private void findViews() {
        contentText = findViewById(R.id.tv_live_super_manager_talk_content);
        confirmText = findViewById(R.id.tv_live_super_manager_talk_i_know);
    }

    private void bindData() {
        // A null content leaves the text view empty, because TextView.setText treats null as empty
        // text.
        contentText.setText(content);
    }

    private void setListeners() {
        confirmText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

}
