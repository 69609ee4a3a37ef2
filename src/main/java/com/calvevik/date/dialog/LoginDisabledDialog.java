/*
 * Shows an account-disabled message with two buttons. One only closes the dialog. The other tries
 * to open a chat with the number found in the message, then closes. The number is read from the
 * same message string that is displayed, taking the text after a fixed marker.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class LoginDisabledDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView messageView;
    private String message;
    private Button appealButton;
    private Button knowButton;

    public LoginDisabledDialog(Context context, String message) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_login_user_disabled);
        this.context = context;
        this.message = message;
        bindViews();
        fillMessage();
        bindClicks();
    }

    private void bindViews() {
        messageView = findViewById(R.id.tv_login_user_disabled_content);
        appealButton = findViewById(R.id.btn_login_user_disabled_to_appeal);
        knowButton = findViewById(R.id.btn_login_user_disabled_i_know);
    }

    private void fillMessage() {
        messageView.setText(message);
    }

    private void bindClicks() {
        appealButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_user_disabled_to_appeal:
                openQqChat();
                dismiss();
                break;
            case R.id.btn_login_user_disabled_i_know:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openQqChat() {
        try {
            // Everything after the marker, up to the end of the message, becomes the number. For
            // example, "Banned, appeal QQ：12345" gives "12345", and any text after the digits
            // would be included too.
            String qqStart = "QQ\uff1a";
            // If the marker is missing, no QQ number is taken and the text stays empty.
            int markerIndex = message.indexOf(qqStart);
            String qq = markerIndex < 0 ? "" : message.substring(markerIndex + qqStart.length());
            // The number is appended to a chat deep-link URI. With an empty number no activity is
            // started, and onClick still closes the dialog.
            String mqq = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            if (!TextUtils.isEmpty(qq)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mqq)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show((java.lang.Object) context.getString(R.string.pls_install_qq_software));
        }
    }
}
