/*
 * Asks the user to confirm clearing unread messages in a modal dialog that is set up fully in the
 * constructor. Cancel closes the dialog, while confirm runs the callback given to
 * setOnSureListener and then closes it.
 */
package com.calvevik.date.main.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;

public class UnreadMessageClearDialog extends Dialog {

    private Button cancelButton;
    private Button sureButton;

    private AnimationCallback      listener;

    public UnreadMessageClearDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_unread_message_clear);
        initViews();
        // An empty step; it has no effect on setup.
        noop();
        initListeners();
    }

    private void initViews(){

        cancelButton = findViewById(R.id.btn_unread_message_clear_cancel);
        sureButton = findViewById(R.id.btn_unread_message_clear_sure);
    }

    private void noop(){}

    private void initListeners(){

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // With no callback set, a confirm tap does nothing and the dialog stays open, so a
                // caller must set one for confirm to close the dialog.
                if (listener != null) {
                    listener.onStop();
                    dismiss();
                }

            }
        });
    }

    public void setOnSureListener(AnimationCallback listener){

        this.listener = listener;
    }
}
