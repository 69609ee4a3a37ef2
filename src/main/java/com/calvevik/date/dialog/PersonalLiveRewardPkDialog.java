/*
 * Bottom sheet that offers two ways to start a PK from room roomId: a random match or inviting
 * friends. A random match sends step 1 to the PK match endpoint. On success the sheet closes and
 * the listener is notified. On error code 602001 a confirmation prompt appears, and accepting it
 * leads to the same close-and-notify path. Any other error goes to the callback's default
 * handling. Inviting friends opens a fragment dialog through the host activity's support fragment
 * manager.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.config.TrackConstants;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.LogHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PersonalLiveRewardPkDialog extends Dialog implements View.OnClickListener {

    /**
     * Created once and handed out by the provider for each random-match request, so the error
     * branch below can close this same instance.
     */
    private LoadingDialog loadingDialog;
    private FragmentActivity activity;
    private int roomId;
    private OnRandomMatchClickListener listener;

    public PersonalLiveRewardPkDialog(FragmentActivity activity, int roomId) {
        super(activity, R.style.BottomPopupDialog);
        this.activity = activity;
        this.roomId = roomId;
        loadingDialog = new LoadingDialog(activity);
        setupWindow();
        bindListeners();
    }

    private void setupWindow() {
        Window win = getWindow();
        if (win != null) {
            // The layout and bottom placement are applied only when a window exists; the listeners
            // bound next look up views from this layout.
            win.setContentView(R.layout.dialog_personal_live_reward_pk);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
        }
    }

    private void bindListeners() {
        findViewById(R.id.iv_personal_live_reward_pk_random_match).setOnClickListener(this);
        findViewById(R.id.iv_personal_live_reward_pk_invite_friends).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_personal_live_reward_pk_random_match:
                // The track event is logged before the request is sent, whatever the request's
                // outcome.
                LogHelper.log(TrackConstants.EVENT_CLICK_RANDOM_MATCH, TrackConstants.EVENT_PARAM_RANDOM_MATCH);
                requestRandomMatch();
                break;
            case R.id.iv_personal_live_reward_pk_invite_friends:
                showInviteFriendsDialog();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showInviteFriendsDialog() {
        PersonalLivePKInviteFriendsDialog friendsDialog = new PersonalLivePKInviteFriendsDialog(roomId);
        // The invite dialog is a fragment dialog shown with the activity's support fragment
        // manager, which is why a FragmentActivity is required.
        friendsDialog.show(activity.getSupportFragmentManager(), "PersonalLivePKInviteFriendsDialog");
    }

    private void requestRandomMatch() {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.pkMatchPath;
        LiveDataRequest request = HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("rid", String.valueOf(roomId))
                .addParam("step", "1");
        request.requestResult(new ResponseCallback<CommonBean>(provider, true, false) {
            @Override
            public void onSuccess(CommonBean result) {
                handleResult(result);
            }

            @Override
            public void onError(ApiException e) {
                // Code 602001 skips the default error handling: the shared loading dialog is
                // closed directly and the match prompt is shown instead.
                if (e.getCode() == 602001) {
                    loadingDialog.dismiss();
                    showRandomMatchTips();
                } else {
                    super.onError(e);
                }
            }

            public void handleResult(CommonBean result) {
                notifyRandomMatch();
            }
        });
    }

    // 随机匹配弹窗提示
    private void showRandomMatchTips() {
        BaseAlertDialog dialog = new BaseAlertDialog(getContext(), getContext().getString(R.string.pk_random_match_tips));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                // Confirming the prompt takes the same path as a successful request. Declining
                // does nothing and leaves this sheet open.
                notifyRandomMatch();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    private void notifyRandomMatch() {
        // The sheet closes first and the listener is notified after, so with no listener set a
        // match only closes the sheet.
        dismiss();
        if (listener != null) {
            listener.onRandomMatchClick();
        }
    }

    public void setListener(OnRandomMatchClickListener listener) {
        this.listener = listener;
    }

    public interface OnRandomMatchClickListener {
        void onRandomMatchClick();
    }
}
