/*
 * Shows a group's introduction and, when the dialog is editable, lets the user change it and send
 * it to the team-edit endpoint. The constructor inflates the layout and then runs three setup
 * steps in order: bind the views, configure the field for edit or read-only use, and install the
 * listeners and input filters. In editable mode, confirm checks that the trimmed text has at least
 * 10 characters before calling submitIntro. On success submitIntro posts an EventBus MsgEvent
 * carrying the new text and closes the dialog. In read-only mode the cancel button is hidden and
 * confirm just closes the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 该dialog用于查看编辑群介绍
 */
public class EditGroupIntroDialog extends Dialog implements View.OnClickListener {

    private EditText introEditText;
    private Button cancelButton;
    private Button confirmButton;
    private Context context;
    private String groupIntro;
    private String teamId;
    /**
     * Set once at construction; it decides both how the field is configured and what the confirm
     * button does.
     */
    private boolean editable;

    public EditGroupIntroDialog(Context context, String groupIntro, String teamId, boolean isEditable) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_amend_group_introduction);
        this.context = context;
        this.groupIntro = groupIntro;
        this.teamId = teamId;
        this.editable = isEditable;
        // The setup steps must run in this order: the views are looked up first because the next
        // two steps use them.
        bindViews();
        setupEditable();
        setupListeners();
    }

    private void bindViews() {
        introEditText = findViewById(R.id.et_amend_group_introduction);
        cancelButton = findViewById(R.id.btn_amend_group_introduction_cancel);
        confirmButton = findViewById(R.id.btn_amend_group_introduction_sure);
    }

    /**
     * groupIntro must not be null, because both branches read its length to put the cursor after
     * the existing text.
     */
    private void setupEditable() {
        if (editable) {
            introEditText.setFocusable(true);
            introEditText.setFocusableInTouchMode(true);
            introEditText.requestFocus();
            introEditText.setText(groupIntro);
            introEditText.setSelection(groupIntro.length());
        } else {
            introEditText.setFocusable(false);
            introEditText.setText(groupIntro);
            introEditText.setSelection(groupIntro.length());
            // Read-only mode leaves only the confirm button, which then just closes the dialog.
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is replaced with nothing. Returning
                // null keeps any other input, so a pasted string containing spaces still goes
                // through.
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(100);
        // Filters run in array order, so the space check is applied before the 100-character cap.
        introEditText.setFilters(new InputFilter[]{inputFilter, lengthFilter});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_amend_group_introduction_cancel:
                dismiss();
                break;
            case R.id.btn_amend_group_introduction_sure:
                if (editable) {
                    // The trimmed text must have at least 10 characters; for example "  hello  "
                    // trims to 5, so only the hint toast appears.
                    if (TextUtils.isEmpty(introEditText.getText().toString().trim()) ||
                            introEditText.getText().toString().trim().length() < 10) {
                        ToastUtils.showToast((Object) context.getText(R.string.fill_in_group_introduction_ten_hundred).toString());
                    } else {
                        submitIntro();
                    }
                } else {
                    dismiss();
                }
                break;
        }
        // Analytics tracking runs after the switch for every click, including clicks that match
        // neither button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submitIntro() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                // A new loading dialog is built each time the provider is asked for one.
                return new LoadingDialog(context);
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.teamEditPath;
        LiveDataRequest request = HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("team_id", teamId)
                .addParam("intro", introEditText.getText().toString().trim());

        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean result) {
                handleResult(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleResult(CommonBean result) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(22);
                // The event is tagged with type 22 and carries the trimmed field text as it reads
                // when the response arrives.
                msgEvent.setContent(introEditText.getText().toString().trim());
                EventBus.getDefault().post(msgEvent);
                EditGroupIntroDialog.this.dismiss();
            }
        });
    }
}
