/*
 * Shows an input dialog for renaming a group. The constructor inflates the layout, fills the edit
 * box with the current name, then attaches the input filters and click handlers. Confirming with a
 * name that is not blank after trimming posts a team edit request with the stored access token,
 * the team id and the trimmed name. On success it posts a type 21 MsgEvent holding the new name to
 * the default EventBus and closes. Cancel only closes the dialog.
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

import androidx.annotation.NonNull;

import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.HttpRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改群组名称dialog
 */
public class EditGroupNameDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText nameEdit;
    private Button cancelButton;
    private Button confirmButton;
    private String originalName;
    private String teamId;

    public EditGroupNameDialog(@NonNull Context context, String name,String teamId) {
        super(context, R.style.input_dialog);
        this.setContentView(R.layout.dialog_amend_group_name);
        this.context = context;
        originalName = name;
        this.teamId = teamId;
        // These three steps must stay in this order, because initData and clickEvent use the views
        // that initView looks up.
        initView();

        initData();

        clickEvent();
    }

    private void initView() {
        nameEdit = findViewById(R.id.et_amend_group_name);
        cancelButton = findViewById(R.id.btn_amend_group_name_cancel);
        confirmButton = findViewById(R.id.btn_amend_group_name_sure);
    }

    private void initData() {
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        nameEdit.setText(originalName);
        // Puts the cursor after the pre-filled name. originalName must not be null here, because
        // its length() is read.
        nameEdit.setSelection(originalName.length());
    }

    private void clickEvent() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // This filter drops a chunk only when it is exactly one space, so spaces typed one
                // key at a time are lost. A pasted "a b" is not equal to " ", so it passes
                // unchanged. Returning null keeps the input as typed.
                if (source.equals(" ")){
                    return "";
                }
                return null;
            }
        };

        // Limits the text to 10 chars. setFilters replaces every filter already on the view, so
        // both filters go into one array.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
        nameEdit.setFilters(new InputFilter[]{filter,lengthFilter});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_amend_group_name_cancel://取消修改
                dismiss();
                break;
            case R.id.btn_amend_group_name_sure://修改群组名称
                // The text is trimmed, so a name made only of pasted spaces counts as empty and
                // shows the hint instead of being sent.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show((Object) context.getText(R.string.pls_input_group_name_dont_exceed_ten_char).toString());
                    break;
                }
                submitGroupName();
                break;
        }
        // Runs after the switch for every click, including the empty-name case that breaks out
        // early.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void submitGroupName() {
        // Handed to ResponseCallback below so that it can get a LoadingDialog built on this
        // dialog's context.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                Dialog dialog = new LoadingDialog(context);
                return dialog;
            }
        };
        String oauth_token = PreferenceStore.getString2("access_token");
        HttpRequest request = HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.teamEdit)
                .params("access_token",oauth_token)
                .params("team_id",teamId)
                .params("name",nameEdit.getText().toString().trim());
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider,true,false) {
            @Override
            public void onSuccess(CommonBean data) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(21);
                // Reads the edit box again instead of reusing the value sent, so the event carries
                // whatever the box holds when the response arrives.
                msgEvent.setContent(nameEdit.getText().toString().trim());
                EventBus.getDefault().post(msgEvent);
                dismiss();
            }

            @Override
            public void onError(ApiException ex) {
                super.onError(ex);
            }
        });
    }
}
