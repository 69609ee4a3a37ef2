/*
 * Shows a modal dialog with a text message and two buttons, set up entirely in the constructor.
 * The constructor inflates the layout, binds the views, fills in the message and then wires the
 * clicks, so the order of those calls matters because each later step uses views found by
 * initViews. The dismiss button just closes the dialog, while the recharge button hands control to
 * the callback given through setOnRechargeListener.
 */
package com.calvevik.date.main.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;

public class NoVoiceFreeTimesDialog extends Dialog {

    private TextView        contentText;
    private Button          dontButton;
    private Button          rechargeButton;

    private String          content;

    private AnimationCallback      listener;

    public NoVoiceFreeTimesDialog(Context context, String content) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_no_voice_free_times);
        this.content = content;
        initViews();
        showContent();
        initListeners();
    }

    private void initViews(){

        contentText = findViewById(R.id.tv_no_voice_free_content);
        dontButton = findViewById(R.id.btn_no_voice_free_dont);
        rechargeButton = findViewById(R.id.btn_no_voice_free_recharge);
    }

    private void showContent(){
        // A null or empty message leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    private void initListeners(){

        dontButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
        rechargeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Without a callback the tap is ignored and the dialog stays open; with one,
                // onStop runs first and then the dialog closes.
                if (listener != null) {
                    listener.onStop();
                    dismiss();
                }
            }
        });
    }

    public void setOnRechargeListener(AnimationCallback listener){

        this.listener = listener;
    }
}
