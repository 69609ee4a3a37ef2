/*
 * A bottom sheet offering PK options: the rules introduction, answer PK, reward PK and received
 * invitations. While it is being built it requests the invitation list and shows the total as a
 * badge and a count line. Introduction and reward PK close the sheet before notifying the
 * listener, while answer PK and invitations leave it open. Every click is also passed to Sensors
 * click tracking.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvevik.common.config.TrackConstants;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PKInvitationBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.LogHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CreatePkDialog extends Dialog implements View.OnClickListener {

    private PkActionListener listener;
    private TextView invitationCountView;
    private TextView invitationCountTextView;
    /**
     * Sent to the server as the rid parameter of the invitation request.
     */
    private int pkType;

    /**
     * The invitation request is started from setDefaultTexts, so it is already sent when the
     * constructor returns, before a listener is set or the dialog is shown.
     */
    public CreatePkDialog(Context context, int pkType) {
        super(context, R.style.BottomPopupDialog);
        this.pkType = pkType;
        initWindow();
        bindViews();
        setDefaultTexts();
        bindClicks();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_create_pk);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        invitationCountView = findViewById(R.id.tv_personal_live_create_pk_invitation_count);
        invitationCountTextView = findViewById(R.id.tv_personal_live_create_pk_invitation_count_text);
    }

    private void setDefaultTexts() {
        // Shows a count of 0 until the response arrives; the badge keeps its layout visibility
        // until then.
        invitationCountTextView.setText(getContext().getString(R.string.people_invite_you, 0));
        loadInvitations();
    }

    private void bindClicks() {
        findViewById(R.id.rl_personal_live_create_pk_introduction).setOnClickListener(this);
        findViewById(R.id.rl_personal_live_create_pk_answer_pk).setOnClickListener(this);
        findViewById(R.id.rl_personal_live_create_pk_reward_pk).setOnClickListener(this);
        findViewById(R.id.rl_personal_live_create_pk_invitation).setOnClickListener(this);
    }

    /**
     * The answer, invitation and reward events are logged only when a listener is set; the
     * introduction is never logged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_personal_live_create_pk_answer_pk:
                if (listener != null) {
                    LogHelper.log(TrackConstants.PK_ANSWER_CATEGORY, TrackConstants.PK_ANSWER_ACTION);
                    listener.onAnswerPk();
                }
                break;
            case R.id.rl_personal_live_create_pk_introduction:
                dismiss();
                if (listener != null) {
                    listener.onIntroduction();
                }
                break;

            case R.id.rl_personal_live_create_pk_invitation:
                if (listener != null) {
                    LogHelper.log(TrackConstants.PK_INVITE_CATEGORY, TrackConstants.PK_INVITE_ACTION);
                    listener.onInvitation();
                }
                break;

            case R.id.rl_personal_live_create_pk_reward_pk:
                dismiss();
                if (listener != null) {
                    LogHelper.log(TrackConstants.PK_REWARD_CATEGORY, TrackConstants.PK_REWARD_ACTION);
                    listener.onRewardPk();
                }
                break;

            default:
        }
        // Runs for every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadInvitations() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(CreatePkDialog.this.getContext());
            }
        };
        String token = PreferenceStore.getString2("access_token");
        // Asks for page 1 with a limit of 1000, but only the total from the response is used.
        LiveDataRequest request = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.pkInvitedListPath)
                .addParam("access_token", token)
                .addParam("rid", pkType + "")
                .addParam("page", 1 + "")
                .addParam("limit", 1000 + "");

        request.requestResult(new ResponseCallback<PKInvitationBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(PKInvitationBean data) {
                handleSuccess(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleSuccess(PKInvitationBean response) {
                // A total of 3, for example, shows the badge "3" and formats the count line with
                // 3. Zero or a negative total hides the badge and formats the line with 0.
                if (response.getTotal() > 0) {
                    invitationCountView.setVisibility(View.VISIBLE);
                    invitationCountView.setText(response.getTotal() + "");
                    invitationCountTextView.setText(CreatePkDialog.this.getContext().getString(R.string.people_invite_you, response.getTotal()));
                } else {
                    invitationCountView.setVisibility(View.GONE);
                    invitationCountTextView.setText(CreatePkDialog.this.getContext().getString(R.string.people_invite_you, 0));
                }
            }
        });
    }

    public void setListener(PkActionListener listener) {
        this.listener = listener;
    }

    public interface PkActionListener {

        void onAnswerPk();

        /**
         * 悬赏Pk
         */
        void onRewardPk();

        /**
         * Pk邀请
         */
        void onInvitation();

        /**
         * Pk玩法介绍
         */
        void onIntroduction();
    }
}
