/*
 * A bottom sheet of actions the current live-room user can take on one audience member: mute, kick
 * out, blacklist, report, and grant or revoke room manager. The constructor runs window setup,
 * view lookup, data binding and listener wiring in that order, because applyData rewrites the text
 * and visibility of views that bindViews must already have found. Mute, kick-out and blacklist
 * hand the work to the AudienceActionListener and close; mute also posts an EventBus MsgEvent. The
 * manager row sends an HTTP request and reports back only after the server succeeds. The flags
 * passed in decide which rows show, which are disabled, and what their labels say.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;

import org.greenrobot.eventbus.EventBus;

public class AudienceManagementDialog extends Dialog {

    private Context context;
    private TextView muteView;
    private TextView kickOutView;
    private TextView blacklistView;
    private TextView reportView;
    private TextView cancelView;
    private String userId;
    //当前是否禁言，true，禁言
    private boolean muted;
    private boolean inBlacklist;
    /**
     * A value of 1 hides the blacklist row and its divider whatever inBlacklist says.
     */
    private int userStatus;
    /**
     * May stay null; every action checks it before calling, so without a listener the taps only
     * close the dialog.
     */
    private AudienceActionListener listener;
    private View blacklistDivider;
    //当前登录用户是否为管理员
    private boolean isManager;
    //当前选中的用户是否为管理员
    private boolean targetIsManager;
    private TextView setManagerView;
    private View setManagerDivider;
    private boolean isHost;
    private View kickOutDivider;
    private int roomId;

    public AudienceManagementDialog(Context context, String userId, boolean muted, int userType, boolean inBlacklist,
                                    boolean isManager, boolean targetIsManager, boolean isHost, int roomId, int status) {
        super(context, R.style.BottomPopupDialog);
        // Must come first: findViewById on the dialog searches the content set here, so with a
        // null window every view field would stay null.
        initWindow();
        bindViews();
        applyData(userId, muted, userType, inBlacklist, isManager, targetIsManager, isHost, roomId, status);
        bindListeners();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_audience_management);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        muteView = findViewById(R.id.tv_personal_live_audience_management_mute);
        kickOutView = findViewById(R.id.tv_personal_live_audience_management_kick_out);
        blacklistView = findViewById(R.id.tv_personal_live_audience_management_blacklist);
        blacklistDivider = findViewById(R.id.view_personal_live_audience_management_blacklist);
        reportView = findViewById(R.id.tv_personal_live_audience_management_report);
        cancelView = findViewById(R.id.tv_personal_live_audience_management_cancel);
        setManagerView = findViewById(R.id.tv_personal_live_audience_management_set_to_manager);
        setManagerDivider = findViewById(R.id.view_personal_live_audience_management_set_to_manager);
        kickOutDivider = findViewById(R.id.view_personal_live_audience_management_kick_out);
    }

    private void applyData(String userId, boolean muted, int userType, boolean inBlacklist,
                           boolean isManager, boolean targetIsManager, boolean isHost, int roomId, int status) {
        // Taken from the dialog itself rather than the constructor argument; later used for
        // strings, the report screen and the loading dialog.
        this.context = getContext();
        this.userId = userId;
        this.muted = muted;
        this.inBlacklist = inBlacklist;
        this.userStatus = status;
        this.isManager = isManager;
        this.targetIsManager = targetIsManager;
        this.isHost = isHost;
        this.roomId = roomId;
        // When already muted, the row offers lifting the mute, and mute() then posts a duration of
        // 0.
        if (muted) {
            muteView.setText(context.getText(R.string.cancel_mute).toString());
        }
        // Status 1 removes blacklisting entirely; otherwise the label only switches to the cancel
        // text when the target is already blacklisted.
        if (this.userStatus == 1) {
            blacklistView.setVisibility(View.GONE);
            blacklistDivider.setVisibility(View.GONE);
        } else {
            if (inBlacklist) {
                blacklistView.setText(context.getString(R.string.cancel_black_list));
            }
        }
        // For userType 6 the mute, kick-out and blacklist rows stay visible but are struck through
        // and disabled. OR-ing the strike-through bit into the existing flags keeps the paint's
        // other flags. Report, cancel and the manager row are untouched.
        if (userType == 6) {
            muteView.getPaint().setFlags(muteView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            kickOutView.getPaint().setFlags(kickOutView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            blacklistView.getPaint().setFlags(blacklistView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            muteView.setEnabled(false);
            kickOutView.setEnabled(false);
            blacklistView.setEnabled(false);
        }
        //当前用户是管理员且选中用户也是管理员时，显示撤销管理员
        if (this.isManager && this.targetIsManager) {
            setManagerView.setText(context.getText(R.string.revoke_manager).toString());
        }
        //主持人但不是管理员，选中用户不是管理员：隐藏拉黑和设置管理员
        if (!this.isManager && this.isHost && !this.targetIsManager) {
            blacklistView.setVisibility(View.GONE);
            blacklistDivider.setVisibility(View.GONE);
            setManagerView.setVisibility(View.GONE);
            setManagerDivider.setVisibility(View.GONE);
        }
        //主持人但不是管理员，选中用户是管理员：隐藏拉黑、设置管理员、禁言和踢出
        if (!this.isManager && this.isHost && this.targetIsManager) {
            blacklistView.setVisibility(View.GONE);
            blacklistDivider.setVisibility(View.GONE);
            setManagerView.setVisibility(View.GONE);
            setManagerDivider.setVisibility(View.GONE);
            muteView.setVisibility(View.GONE);
            kickOutDivider.setVisibility(View.GONE);
            kickOutView.setVisibility(View.GONE);
        }
    }

    /**
     * All six rows share one listener, which routes by view id.
     */
    private void bindListeners() {
        muteView.setOnClickListener(clickListener);
        kickOutView.setOnClickListener(clickListener);
        blacklistView.setOnClickListener(clickListener);
        reportView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        setManagerView.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindListeners attaches it.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        protected void onClickEvent(View v) {
            switch (v.getId()) {
                case R.id.tv_personal_live_audience_management_mute:
                    mute();
                    break;
                case R.id.tv_personal_live_audience_management_kick_out:
                    kickOut();
                    break;
                case R.id.tv_personal_live_audience_management_blacklist:
                    blacklist();
                    break;
                case R.id.tv_personal_live_audience_management_report:
                    report();
                    break;
                case R.id.tv_personal_live_audience_management_cancel:
                    dismiss();
                    break;
                case R.id.tv_personal_live_audience_management_set_to_manager:
                    // If the current user is not a manager, neither branch runs and the dialog
                    // stays open.
                    if (isManager && targetIsManager) {
                        //A取消B的房管
                        requestManagerStatus(0);
                    } else if (isManager && !targetIsManager) {
                        // A 设置 C 为房管
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent94);
                        requestManagerStatus(1);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Posts a MsgEvent of type 10 for the target user, carrying 0 when lifting a mute and 10 * 60
     * = 600 otherwise. The event is posted whether or not a listener is set; only the callback
     * depends on it.
     */
    private void mute() {
        MsgEvent event = new MsgEvent();
        event.setType(10);
        event.setUserId(userId);
        if (muted) {
            event.setTime(0);
        } else {
            event.setTime(10 * 60);
        }
        EventBus.getDefault().post(event);
        if (listener != null) {
            listener.onMute();
        }
        dismiss();
    }

    /**
     * Kick-out and blacklist do nothing here beyond notifying the listener and closing.
     */
    private void kickOut() {
        if (listener != null) {
            listener.onKickOut();
        }
        dismiss();
    }

    private void blacklist() {
        if (listener != null) {
            listener.onBlacklist();
        }
        dismiss();
    }

    /**
     * 举报
     */
    private void report() {
        // Opens the report list with the fixed type argument "1" and the target user id, then
        // closes.
        CommActivity.startReportList(context, "1", userId, null);
        dismiss();
    }

    /**
     * 设置用户是否为房管
     *
     * @param status 用户状态 0取消1设置
     */
    private void requestManagerStatus(int status) {
        // Each request gets its own LoadingDialog, built from the dialog's context.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String token = PreferenceStore.getString2("access_token");
        // GET request carrying the stored token, the target user id, the 0/1 status and the room
        // id as rid.
        LiveDataRequest request = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomManagerSetPath)
                .addParam("access_token", token)
                .addParam("user_id", userId)
                .addParam("status", status + "")
                .addParam("rid", roomId + "");
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(CommonBean data) {
                handleSuccess(data);
            }

            @Override
            public void onError(ApiException e) {
                // Errors get only the base callback's handling; the dialog stays open and the
                // listener is not called.
                super.onError(e);
            }

            // The response body is not read. Without a listener there is no toast, no callback and
            // no dismiss, although the server change has already been made.
            public void handleSuccess(CommonBean response) {
                if (listener != null) {
                    // status is the enclosing method's parameter, so the toast matches the
                    // request: 0 shows the cancel message and 1 the set message.
                    if (status == 0) {
                        ToastUtils.showToast((Object) AudienceManagementDialog.this.context.getText(R.string.cancel_manager_success).toString());
                    } else {
                        ToastUtils.showToast((Object) AudienceManagementDialog.this.context.getText(R.string.set_manager_success).toString());
                    }
                    listener.onManagerChanged(status);
                    AudienceManagementDialog.this.dismiss();
                }
            }
        });
    }

    public void setListener(AudienceActionListener listener) {
        this.listener = listener;
    }

    /**
     * onManagerChanged receives the same 0 or 1 that was sent to the server.
     */
    public interface AudienceActionListener {
        /**
         * 禁言
         */
        void onMute();

        /**
         * 踢出房间
         */
        void onKickOut();

        /**
         * 黑名单
         */
        void onBlacklist();

        /**
         * 设置管理员
         */
        void onManagerChanged(int status);
    }
}
