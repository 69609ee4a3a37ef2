/*
 * Collects a message and sends it as a request to join a group. Cancel posts a MsgEvent of type 25
 * with a false result and closes the dialog. Send issues a GET with the stored token, the team id
 * and the trimmed message, and a LoadingDialog is provided while it runs. On success a toast is
 * shown, the same type 25 event with false is posted and the dialog closes; on error only the base
 * callback handling runs.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class GroupVerificationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button cancelButton;
    private Button sendButton;
    private EditText messageInput;

    /**
     * Sent as the team_id parameter of the join request.
     */
    private String teamId;


    public GroupVerificationDialog(Context context, String teamId) {
        super(context, R.style.dialog);
        // Set before findViews so the input and button lookups find their views.
        setContentView(R.layout.dialog_group_verification);

        this.context = context;
        this.teamId = teamId;

        findViews();
        setupData();
        bindListeners();
    }

    private void findViews() {
        messageInput = findViewById(R.id.et_group_verification);
        cancelButton = findViewById(R.id.btn_group_verification_cancel);
        sendButton = findViewById(R.id.btn_group_verification_send);
    }

    private void setupData() {
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消
            case R.id.btn_group_verification_cancel:
                // The cancel event carries the same type and result as the one posted after a
                // successful apply.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(25);
                msgEvent.setBooleanResult(false);
                EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.btn_group_verification_send:
                //发送
                submitApply();
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //申请加入群
    private void submitApply() {
        // A new LoadingDialog is built from the stored context each time the provider is asked for
        // one.
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String token = PreferenceStore.getString2("access_token");
        // The message is trimmed, so input made only of spaces is sent as an empty msg.
        LiveDataRequest request = (LiveDataRequest) HttpClient.get(ApiUrls.API_BASE_URL + ApiUrls.TEAM_JOIN_PATH)
                .param("access_token", token)
                .param("team_id", teamId)
                .param("msg", messageInput.getText().toString().trim());

        request.execute(new ResponseCallback<CommonBean>(provider, true, false) {

            @Override
            public void onSuccess(CommonBean data) {
                handleSuccess(data);
            }

            @Override
            public void onError(ApiException e) {
                // Nothing dismisses the dialog on error, so the message stays in place to be
                // edited and sent again.
                super.onError(e);
            }

            public void handleSuccess(CommonBean data) {
                ToastUtils.show(context.getText(R.string.apply_success).toString());
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(25);
                msgEvent.setBooleanResult(false);
                EventBus.getDefault().post(msgEvent);
                // Named explicitly because this call sits inside an anonymous callback.
                GroupVerificationDialog.this.dismiss();
            }
        });
    }

}
