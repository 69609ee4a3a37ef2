/*
 * Issues live-room actions for the current user and reports the result as toasts: a batch delivery
 * request for a room and a mute toggle. Both are HttpClient requests wrapped as RxJava observables
 * and passed through ResponseTransformer before subscribing. Each subscription is added to the
 * inherited disposables, which onDestroy disposes. onResume registers a platform callback outside
 * debug mode. showRechargeGiftDialog decides, once per day as judged by TimeUtils.isSameDay for
 * each account, whether to show a recharge offer.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.RechargeGiftDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.TimeUtils;
import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;

import io.reactivex.Observable;

public class LiveFuncImpl extends BaseLifecycleImpl {

    private Context context;
    /**
     * When true, showRechargeGiftDialog returns at once, before any config or user check.
     */
    private boolean rechargeGiftDisabled;
    private FuncListener listener;
    /**
     * Kept so that a dialog still showing from an earlier call can be dismissed before a new one
     * takes its place.
     */
    private RechargeGiftDialog rechargeGiftDialog;

    public LiveFuncImpl(Context context, boolean rechargeGiftDisabled) {
        this.context = context;
        this.rechargeGiftDisabled = rechargeGiftDisabled;
    }

    public void setListener(FuncListener listener) {
        this.listener = listener;
    }

    /**
     * shieldType decides where userIds goes. With 1 it is sent as user_ids and team_ids is empty.
     * With 2 it is sent as team_ids and user_ids is empty. Any other value sends neither id
     * parameter. The token comes from PreferenceStore here, while setUserMute reads it from
     * UserSession. Success shows send_success; failures reach ignoreSendError and show nothing.
     */
    public void sendLiveMessage(String userIds, int shieldType, int roomNumber) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpParams params = new HttpParams();
        if (shieldType == 1) {
            params.put("user_ids", userIds);
            params.put("team_ids", "");
        } else if (shieldType == 2) {
            params.put("user_ids", "");
            params.put("team_ids", userIds);
        }
        disposables.add(Observable.wrap(HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomBatchDeliverPath).param("access_token", accessToken).param("rid", roomNumber + "")
                .execute(params).requestClass(Void.class))
                .compose(new ResponseTransformer<>())
                .subscribe(this::onSendSuccess, LiveFuncImpl::ignoreSendError));
    }

    private void onSendSuccess(Void response) throws Exception {
        ToastUtils.show((Object) context.getText(R.string.send_success).toString());
    }

    /**
     * mute 0 sends status "0" and shows already_remove_mute on success. Any other value, such as
     * 2, sends "1" and shows already_mute_ten_min.
     */
    public void setUserMute(String uid, int mute, int roomNumber) {
        String token = UserSession.getInstance().getAccessToken();
        disposables.add(Observable.wrap(HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomMutePath).param("access_token", token).param("uid", uid).param("status", mute == 0 ? "0" : "1").param("rid", roomNumber + "")
                .requestClass(CommonBean.class))
                .compose(new ResponseTransformer<>())
                .subscribe(userMute -> onMuteResult(mute, userMute), LiveFuncImpl::ignoreMuteError));
    }

    private void onMuteResult(int mute, CommonBean userMute) throws Exception {
        if (mute == 0) {
            ToastUtils.show((Object) context.getText(R.string.already_remove_mute).toString());
        } else {
            ToastUtils.show((Object) context.getText(R.string.already_mute_ten_min).toString());
        }
    }

    @Override
    public void onResume() {
        initThirdPlatform();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Disposing cancels any request still pending, so neither result toast can appear after
        // the screen is destroyed.
        disposables.dispose();
    }

    private void initThirdPlatform() {
        // Runs on every onResume, but never in debug mode. The manager holds a single callback, so
        // this takes the slot back from any screen that registered its own meanwhile.
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().registerCallback(new ThirdPlatformCallback() {
            });
        }
    }

    /**
     * Shows the dialog only when all of these hold: it was not disabled at construction, an app
     * config exists, its recharge gift switch is not "0", the time last stored under the account
     * id plus "recharge_have_gift" is not the same day as now, a user is loaded, and that user's
     * has_recharge is 0. If the config is null, nothing happens.
     */
    public void showRechargeGiftDialog() {
        if (rechargeGiftDisabled) {
            return;
        }
        if (GlobalConfigManager.getInstance().getAppConfig() != null) {
            if (TextUtils.equals(GlobalConfigManager.getInstance().getAppConfig().getRechargeGiftSwitch(), "0")) {
                return;
            }

            long rechargeHaveGiftTime = PreferenceStore.getLong2(AppFacade.getAccountId() + "recharge_have_gift", 0L);
            boolean sameDay = TimeUtils.isSameDay(rechargeHaveGiftTime, System.currentTimeMillis());
            if (!sameDay) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null && userInfo.getHas_recharge() == 0) {
                    if (null != rechargeGiftDialog && rechargeGiftDialog.isShowing()) {
                        rechargeGiftDialog.dismiss();
                    }
                    // A new dialog is built for every showing; the earlier one was dismissed just
                    // above if it was still visible.
                    rechargeGiftDialog = new RechargeGiftDialog(context);
                    rechargeGiftDialog.setCanceledOnTouchOutside(true);
                    rechargeGiftDialog.show();
                    // The time is written only after a real showing, so a skipped call (for
                    // example, a user who has recharged) leaves the stored day alone and the next
                    // call checks again.
                    PreferenceStore.setLong(AppFacade.getAccountId() + "recharge_have_gift", System.currentTimeMillis());
                }
            }
        }
    }

    private static void ignoreSendError(Throwable e) throws Exception {
    }

    private static void ignoreMuteError(Throwable e) throws Exception {
        // Falls back to toString when the exception has no message, so the toast is never built
        // from a null string.
        ToastUtils.show((Object) (e.getMessage() != null ? e.getMessage() : e.toString()));
    }


    public interface FuncListener {

    }

}
