/*
 * Shows a fixed message with a single button that closes the dialog. The constructor sets the
 * layout first, then looks up the views, fills the text and binds the button, because the lookups
 * need the content view in place.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;

public class GrayBtnIKnowDialog extends Dialog {
    private Context context;
    private Button knowButton;
    private TextView contentText;

    /**
     * Given once at construction; changing it later does not update the view, because setContent
     * runs only from the constructor.
     */
    private String content;

    public GrayBtnIKnowDialog(Context context, String content) {
        super(context, com.calvevik.date.R.style.dialog);
        setContentView(com.calvevik.date.R.layout.dialog_gray_btn_i_know);

        this.context = context;
        this.content = content;

        findViews();
        setContent();
        bindListeners();
    }

    private void findViews() {
        contentText = findViewById(com.calvevik.date.R.id.tv_gray_btn_i_know_content);
        knowButton = findViewById(com.calvevik.date.R.id.btn_gray_btn_i_know);
    }

    private void setContent() {
        contentText.setText(content);
    }

    private void bindListeners() {
        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }
}
