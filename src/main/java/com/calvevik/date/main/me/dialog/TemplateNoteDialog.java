/*
 * Collects a short note and hands it to an ActionCallback. A text watcher caps the input at 15
 * characters. Cancel calls onAction and closes the dialog. Confirm trims the text; if the result
 * is empty it shows a toast and leaves the dialog open, otherwise it passes the trimmed note to
 * onActionWithValue and closes. If no listener has been set, neither button closes the dialog.
 */
package com.calvevik.date.main.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.ActionCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TemplateNoteDialog extends Dialog implements View.OnClickListener {

    private EditText noteInput;
    private Button cancelButton;
    private Button sureButton;
    private Context context;
    private ActionCallback listener;

    public TemplateNoteDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_new_template_note);
        this.context = context;
        bindViews();
        initLayout();
        bindListeners();
    }

    private void initLayout() {

    }

    private void bindViews() {
        this.noteInput = findViewById(R.id.et_editor_note);
        this.cancelButton = findViewById(R.id.btn_common_sure_no_bg_cancel);
        this.sureButton = findViewById(R.id.btn_common_sure_no_bg_sure);
    }

    private void bindListeners() {
        // setText inside afterTextChanged fires this watcher again, but the second pass sees at
        // most 15 characters, so the recursion stops there. For example, pasting 20 characters
        // keeps only the first 15.
        noteInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String sourceString = s.toString();
                if (sourceString.length() > 15) {
                    noteInput.setText(sourceString.substring(0, 15));
                    // setText moves the cursor to the start, so it is put back at the end to let
                    // typing continue naturally.
                    noteInput.setSelection(noteInput.length());
                    sourceString.trim().length();
                }
            }
        });
        this.cancelButton.setOnClickListener(this);
        this.sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common_sure_no_bg_cancel:
                if (listener != null) {
                    listener.onAction();
                    this.dismiss();
                }
                break;
            case R.id.btn_common_sure_no_bg_sure:
                if (listener != null) {
                    // The cap counts untrimmed characters, while this check trims, so input made
                    // only of spaces counts as empty and is rejected.
                    String note = noteInput.getText().toString().trim();
                    if (TextUtils.isEmpty(note)){
                        ToastUtils.showToast(R.string.new_template_dialog_note);
                        // The break leaves the switch before dismiss, so the dialog stays open for
                        // another try; click tracking below still runs.
                        break;
                    }
                    listener.onActionWithValue(note);
                    this.dismiss();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }
}
