/*
 * Shows a hint before pictures are sent in chat. It has a checkbox whose state is saved per
 * account and an acknowledge button. The constructor sets the layout, binds the views and then the
 * listeners, in that order, because findViewById needs the content view and the listeners need the
 * bound views. Pressing the acknowledge button closes the dialog and drives the optional callback
 * set through setDismissListener.
 */
package com.calvevik.date.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChatSendPicHintDialog extends Dialog {

    private Context context;
    private Button knowButton;
    private CheckBox hintCheckBox;
    /**
     * Optional; when it is unset, the button only dismisses the dialog.
     */
    private AnimationCallback dismissListener;

    public ChatSendPicHintDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_chat_send_pic_hint);
        this.context = context;
        bindViews();
        initData();
        bindListeners();
    }

    private void initData() {

    }

    private void bindViews() {
        hintCheckBox = findViewById(R.id.cb_chat_send_pic_hint_dialog);
        knowButton = findViewById(R.id.btn_chat_send_pic_hint_dialog_i_know);
    }

    private void bindListeners() {
        // Each toggle writes the checked state straight to the preference, so unchecking
        // overwrites a saved true. The key is the current account id followed by a fixed suffix,
        // which keeps the choice separate for each account.
        hintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.setBoolean(AppFacade.getAccountId() + "chat_send_pic_hint", true);
                } else {
                    PreferenceStore.setBoolean(AppFacade.getAccountId() + "chat_send_pic_hint", false);
                }
                // Reports the toggle to the Sensors analytics SDK as a view click.
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (dismissListener != null) {
                    // The listener's onStart runs before the dialog is dismissed, its onStop (the chat opens the
                    // picker there) after.
                    dismissListener.onStart();
                }

                dismiss();
                if (dismissListener != null) {
                    dismissListener.onStop();
                }
            }
        });
    }

    /**
     * May be called at any time after construction; the button reads the field when clicked, so
     * the latest listener wins.
     */
    public void setDismissListener(AnimationCallback listener) {
        dismissListener = listener;
    }
}
