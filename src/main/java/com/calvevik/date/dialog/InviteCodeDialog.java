/*
 * Dialog that passes the trimmed text of an invite code input to an InviteCodeListener on confirm,
 * or reports cancel and closes.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class InviteCodeDialog extends Dialog implements View.OnClickListener {

    private InviteCodeListener listener;
    private EditText inviteCodeInput;

    @Override
    public void onClick(View v) {
        // Confirm leaves the dialog open, so the listener decides whether to dismiss. Only cancel
        // dismisses here.
        switch (v.getId()) {
            case R.id.btn_inviteCode_sure:
                if (null != listener) {
                    // trim drops leading and trailing whitespace, so an input of only spaces
                    // reaches onConfirm as an empty string.
                    listener.onConfirm(inviteCodeInput.getText().toString().trim());
                }
                break;
            case R.id.btn_inviteCode_cancel:
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected InviteCodeDialog(Context context) {
        super(context);
    }

    public interface InviteCodeListener {
        void onConfirm(String code);

        void onCancel();
    }
}
