/*
 * Asks for a six-character password before entering a room. A text watcher keeps the confirm
 * button enabled only while the box holds exactly six characters. Confirming hands the raw text to
 * CheckPwdListener and closes. If no listener is set, confirm leaves the dialog open. The close
 * icon dismisses without a callback. Each time the dialog starts, its window is resized to wrap
 * its content and centered.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calvevik.date.R;
import com.calvevik.date.view.MyEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * @desp 超管间进入密码弹框
 */
public class SuperLiveCheckPwdDialog extends Dialog implements View.OnClickListener {
    CheckPwdListener listener;
    private Context context;
    private Button confirmButton;
    private MyEditText passwordEdit;
    private ImageView closeIcon;

    public SuperLiveCheckPwdDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_super_live_check_pwd);
        this.context = context;

        initView();

        initData();

        clickEvent();
    }

    @Override
    protected void onStart() {
        // Runs on every show, after the window exists, so the wrap-content size and centering
        // override the size from the dialog style.
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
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
        // Starts disabled because the watcher only reacts to later edits.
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
                // The length must be exactly 6. For example, six characters enable the button and
                // deleting one disables it again.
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
                    // Sent untrimmed, and the dialog closes only after a listener has received the
                    // text.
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
     * Read when confirm is tapped, so it should be set before the dialog is shown.
     */
    public void setListener(CheckPwdListener listener) {
        this.listener = listener;
    }

    public interface CheckPwdListener {
        void onPasswordInput(String password);
    }
}
