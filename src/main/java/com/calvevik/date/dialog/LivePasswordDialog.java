/*
 * Collects a password for a live room. The confirm button starts disabled, and a text watcher
 * enables it only while the box holds exactly six characters. Confirming passes the raw text to
 * the listener given through setListener and then closes. If no listener is set, confirm does
 * nothing and the dialog stays open. The close icon just dismisses.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calvevik.date.R;
import com.calvevik.date.view.MyEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * @desp 设置密码
 */
public class LivePasswordDialog extends Dialog implements View.OnClickListener {
    PasswordInputListener listener;
    private Context context;
    private Button confirmButton;
    private MyEditText passwordEdit;
    private ImageView closeIcon;

    public LivePasswordDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_start_live_setting_pwd);
        this.context = context;

        initView();

        initData();

        clickEvent();
    }

    private void initView() {
        confirmButton = findViewById(R.id.btn_commit);
        passwordEdit = findViewById(R.id.et_start_live_setting_pwd);
        closeIcon = findViewById(R.id.dialog_close_iv);
    }


    private void initData() {

    }

    private void clickEvent() {
        confirmButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Disabled up front because the watcher only reacts to later edits, so an empty box would
        // never switch the button off.
        confirmButton.setEnabled(false);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length must be exactly 6: with 5 or 7 characters the button is off.
                if (s.length() == 6) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                if (listener != null) {
                    // The text is passed untrimmed. dismiss only follows once a listener has
                    // received it.
                    listener.onPasswordInput(passwordEdit.getText().toString());
                    dismiss();
                }
                break;
            case R.id.dialog_close_iv:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Read when confirm is tapped, so it must be set before the user confirms.
     */
    public void setListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    public interface PasswordInputListener {
        void onPasswordInput(String password);
    }
}
