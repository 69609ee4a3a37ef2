/*
 * Drives the home screen's background work: it reacts to pushed speed-match messages, loads and
 * caches advertising, syncs the user's speed-match popup settings and shows a recharge activity
 * dialog. The constructor staggers three main-thread tasks at delays of 1500, 3000 and 5000: the
 * advertising load, then beauty model init, then settings observation. Incoming messages go
 * through msgObserver. Based on app state and the top activity, it picks a system notification, a
 * floating invite for female users or an answer dialog for other users. The recharge flow starts
 * with scheduleRechargeActivity, and onDestroy disposes the inherited disposables and drops a
 * recharge task that is still pending.
 */
package com.calvevik.date.main.home.viewmodel;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.base.ActivityStack;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.beauty.BeautyModelLoader;
import com.calvevik.date.business.download.VideoCacheManager;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.im.event.MsgObserver;
import com.calvevik.date.login.bean.AdvertisingBean;
import com.calvevik.date.main.bean.RechargeActivityBean;
import com.calvevik.date.main.bean.SettingsState;
import com.calvevik.date.main.bean.SpeedMatchListData;
import com.calvevik.date.main.bean.SpeedMatchSettings;
import com.calvevik.date.main.home.dialog.RechargeActivityDialog;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.message.VideoCallActivity;
import com.calvevik.date.main.message.VoiceCallActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.message.notification.NotificationHelper;
import com.calvevik.date.message.notification.NotificationSender;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.VideoVoiceAnswerDialogFragment;
import com.google.gson.Gson;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;

import java.util.List;

public class HomeModel extends BaseLifecycleImpl {

    /**
     * Built from the owner in the constructor and passed to the recharge request, which ties that
     * request to the owner's lifecycle.
     */
    private final com.trello.rxlifecycle4.LifecycleProvider<Lifecycle.Event> lifecycleProvider;
    /**
     * Fallback host for the recharge dialog, used when the top activity is not a live
     * FragmentActivity.
     */
    private final FragmentManager fragmentManager;
    /**
     * Set by scheduleRechargeActivity and never cleared in this class, so the recharge fetch is
     * queued at most once per instance.
     */
    private boolean rechargeScheduled;
    /**
     * 消息监听
     */
    private final MsgObserver<JSONObject> msgObserver = new MsgObserver<JSONObject>() {
        @Override
        public void onMessage(JSONObject msg) {
            Logger.log("receiver msg ===" + msg);
            // Every message is parsed as a SpeedMatchMsg and its id picks the branch; an id
            // matching neither speed-match code is only logged.
            SpeedMatchMsg speedMatchMsg = msg.toJavaObject(SpeedMatchMsg.class);
            if (speedMatchMsg.id == PushMicNotificationType.SPEED_MATCH_MSG.getCode()) {
                //接收到速配消息
                UserInfo user = UserSession.getInstance().getUser();
                // With no logged-in user, nothing is shown or queued for this invite.
                if (user == null) {
                    return;
                }
                // Both the per-user enable setting and the global popup switch must allow it
                // before any notification, float or dialog is tried; otherwise control drops to
                // the final showSpeedMatchFloat call.
                if (AppSettings.getInstance().isSpeedMatchEnabled()) {
                    if (!GlobalConfigManager.getInstance().isSwitchMatchPop()) {
                        // A repeat invite from the same user_id only refreshes the existing float
                        // entry, with haveFloat and isVideo false, and skips both the notification
                        // and the dialog.
                        if (LiveFloatingManager.getInstance().hasInvitation(speedMatchMsg.user_id)) {
                            Logger.log("receiver speedMatchMsg 消息已存在 更新消息列表===");
                            showSpeedMatchFloat(speedMatchMsg, user, false, false);
                            return;
                        }
                        // In the background, only female users get a system notification, and the
                        // invite is also stored in LiveDataHub; control then continues to the
                        // top-activity check below.
                        if (MainApplication.isInBackground) {
                            if (user.isFemale()) {
                                boolean isFirstMatch = speedMatchMsg.isSpeedMatchInvite();
                                final Context context = MainApplication.getAppContext();
                                // The text differs for a first invite (isSpeedMatchInvite) and a
                                // later one, and the raw JSON is passed as the notification
                                // payload.
                                String desc = isFirstMatch ? context.getString(R.string.receiver_first_speed_match_msg) : context.getString(R.string.receiver_speed_match_msg);
                                LiveDataHub.getInstance().addSpeedMatchMsg(speedMatchMsg);
                                NotificationSender.show(MainApplication.getAppContext(), PushMicNotificationType.SPEED_MATCH_MSG.getCode(), MainApplication.getAppContext().getString(R.string.app_name), desc, msg.toJSONString());
                            }
                        }
                        //获取当前活动的Activity
                        Activity currentAct = ActivityStack.getInstance().getTopActivity();
                        Logger.log("MainApplication.isAppBackground==" + MainApplication.isInBackground);
                        // The top activity must be a FragmentActivity that is not finishing, since
                        // the dialog path needs its support FragmentManager.
                        if (currentAct instanceof FragmentActivity && !currentAct.isFinishing()){
                            // During a voice, video or generic call, no dialog or video float is
                            // shown here, and control falls through to the final float call.
                            if(currentAct instanceof VoiceCallActivity
                                    || currentAct instanceof VideoCallActivity
                                    || currentAct instanceof CallActivity
                            ){
                                //当前用户正在通话中：不显示接听对话框
                                Logger.log("当前用户正在通话中===============>");
                            }else{
                                // Trace: a female user with the app in front gets a float with
                                // isVideo true and returns. In the background she falls through
                                // and gets the float with isVideo false, after the notification
                                // above.
                                if(user.isFemale()){
                                    if(!MainApplication.isInBackground){
                                        //app在前台运行时显示悬浮窗
                                        showSpeedMatchFloat(speedMatchMsg,user,true,true);
                                        return;
                                    }
                                }else{
                                    // Non-female users get a non-cancelable answer dialog on the
                                    // top activity and return, so the float call below is skipped.
                                    FragmentActivity activity = (FragmentActivity)currentAct;
                                    VideoVoiceAnswerDialogFragment videoVoiceAnswerDialogFragment = VideoVoiceAnswerDialogFragment.newInstance(speedMatchMsg);
                                    videoVoiceAnswerDialogFragment.setCancelable(false);
                                    videoVoiceAnswerDialogFragment.showSafely(activity.getSupportFragmentManager(), "VideoVoiceAnswerDialogFragment");
                                    return;
                                }
                            }
                        }else{
                            Logger.log("currentAct  =="+currentAct);
                        }
                    } else {
                        Logger.log("已弹出速配弹窗===============>");
                    }
                } else {
                    Logger.log("速配弹窗已关闭===============>");
                }
                // Reached when settings disable popups, the user is in a call, a female user is in
                // the background or no usable activity is on top; it has an effect for female
                // users only.
                showSpeedMatchFloat(speedMatchMsg, user, true, false);
            } else if (speedMatchMsg.id == PushMicNotificationType.SPEED_MATCH_INVALID_MSG.getCode()) {
                // Removal is by matchId. The notification is cancelled in any state, since one may
                // have been posted earlier while in the background.
                LiveDataHub.getInstance().removeByMatchId(speedMatchMsg.matchId);
                NotificationHelper.cancel(MainApplication.getAppContext(), PushMicNotificationType.SPEED_MATCH_MSG.getCode());
                Logger.log("速配邀请已失效===============>" + speedMatchMsg);
                //速配邀请失效
                LiveFloatingManager.getInstance().updateMatchInvite(speedMatchMsg);
            }
        }
    };

    @Deprecated
    private void setActive(boolean isActive){

    }

    public HomeModel(LifecycleOwner owner, FragmentManager fragmentManager) {
        // Must be set here, because fetchRechargeActivity passes lifecycleProvider to its request.
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(owner);
        this.fragmentManager = fragmentManager;
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing true makes a successful response notify GlobalConfigManager before the
                // list is examined.
                loadAdvertising(true);
            }
        }, 1500);
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                BeautyModelLoader.getInstance().init(MainApplication.getAppContext());
            }
        }, 3000);
        setActive(true);
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                observeSpeedMatchSettings();
            }
        }, 5000);

    }

    private void loadAdvertising(boolean isFirst) {
        // Added to the inherited disposables so that onDestroy can cancel the request; on error,
        // the stored advertising_list keeps its previous value.
        disposables.add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.bootIndexPath)
                .execute(new HttpCallback2<AdvertisingBean>() {
                    @Override
                    public void onSuccess(AdvertisingBean advertisingBean) {
                        handleAdvertising(advertisingBean);
                    }

                    public void handleAdvertising(AdvertisingBean advertisingBean) {
                        if (isFirst) {
                            // Called before the list is checked, so an empty or null list still
                            // signals the load.
                            GlobalConfigManager.getInstance().onAdvertisingLoaded();
                        }

                        if (advertisingBean.getList() != null) {
                            if (advertisingBean.getList().size() > 0) {
                                for (int i = 0; i < advertisingBean.getList().size(); i++) {
                                    // For type 1 entries the icon is preloaded through Glide with
                                    // DATA disk caching, type 2 entries are queued in
                                    // VideoCacheManager, and other types are only stored.
                                    if (advertisingBean.getList().get(i).getType() == 1) {
                                        Glide.with(MainApplication.getAppContext())
                                                .load(advertisingBean.getList().get(i).getIcon())
                                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                .preload();
                                    } else if (advertisingBean.getList().get(i).getType() == 2) {
                                        VideoCacheManager.getInstance().addDownload(advertisingBean.getList().get(i).getIcon());
                                    }
                                }
                                List<AdvertisingBean.ListBean> list = advertisingBean.getList();
                                // The whole list, including entries of other types, is saved as
                                // Gson JSON under advertising_list; an empty or null list stores
                                // an empty string, so older entries are not kept.
                                String advertisingDatas = new Gson().toJson(list);
                                PreferenceStore.setString("advertising_list", advertisingDatas);
                            } else {
                                PreferenceStore.setString("advertising_list", "");
                            }
                        } else {
                            PreferenceStore.setString("advertising_list", "");
                        }

                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                }));
    }

    /**
     * For non-female users this does nothing; haveFloat and isVideo are passed unchanged to
     * LiveFloatingManager.
     */
    private void showSpeedMatchFloat(SpeedMatchMsg speedMatchMsg, UserInfo user, boolean haveFloat, boolean isVideo) {
        if (user.isFemale()) {
            LiveFloatingManager.getInstance().handleSpeedMatchMsg(speedMatchMsg, haveFloat, isVideo);
        }
    }

    private void observeSpeedMatchSettings() {
        // The access token is read when the request is built, so a later session change does not
        // affect this request.
        LiveData<LiveDataRespData<SpeedMatchSettings>> settingsData = HttpClient.newParamRequest(ApiUrls.anchorUrl(ApiUrls.userMatchBanShowTipsPath))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .requestLiveData(SpeedMatchSettings.class, true);

        // A null LiveData leaves the stored speed-match settings untouched.
        if (settingsData != null) {
            // observeForever keeps delivering results whatever the lifecycle state of the home
            // screen.
            settingsData.observeForever(new Observer<Object>() {
                @Override
                public void onChanged(Object data) {
                    handleSpeedMatchSettings((LiveDataRespData<SpeedMatchSettings>) data);
                }

                public void handleSpeedMatchSettings(LiveDataRespData<SpeedMatchSettings> data) {
                    if (data.success) {
                        SpeedMatchSettings settings = data.mData;
                        UserInfo userInfo = UserSession.getInstance().getUser();
                        // Results whose userId differs from the current user's id are dropped.
                        if (userInfo != null && userInfo.getId().equals(settings.userId)) {
                            // Example: alwaysStatus 0 and todayStatus 1 give SettingsState(true,
                            // todayDate, false), while alwaysStatus 1 and todayStatus 1 give
                            // (false, todayDate, true). The today flag is never set when the
                            // always flag is.
                            boolean isSwitchMatchPop = settings.alwaysStatus == 0;
                            boolean isTodayMatchPop = !isSwitchMatchPop && settings.todayStatus == 1;
                            AppSettings.getInstance().setSpeedMatchEnabled(
                                    new SettingsState(isSwitchMatchPop, settings.todayDate, isTodayMatchPop)
                            );
                        }
                    }
                }
            });
        }
    }

    public LiveData<LiveDataRespData<SpeedMatchListData>> getSpeedMatchList() {
        // Each call builds a new request and returns a new LiveData, so callers must observe the
        // returned instance.
        LiveData<LiveDataRespData<SpeedMatchListData>> speedMatchListData = HttpClient.newParamRequest(ApiUrls.anchorUrl(ApiUrls.userMatchAllInvitePath))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .requestLiveData(SpeedMatchListData.class, true);
        return speedMatchListData;
    }

    @Override
    public void onResume() {
        Logger.log("onResume");
    }

    // ---- 充值弹窗 ----

    private final Runnable rechargeActivityTask = new Runnable() {
        @Override
        public void run() {
            fetchRechargeActivity();
        }
    };

    /**
     * 触发充值弹窗检测
     */
    public void scheduleRechargeActivity() {
        if (rechargeScheduled) return;
        rechargeScheduled = true;
        // Because the task is posted rather than run inline, onDestroy can still remove it if it
        // has not run yet.
        TaskExecutor.getInstance().postToMainDelayed(rechargeActivityTask, 0);
    }

    private void fetchRechargeActivity() {
        // Failures, null data and inactive data all post the dismiss event instead of showing a
        // dialog.
        HttpClient.newParamRequest(ApiUrls.apiUrl(ApiUrls.rechargePopupPath))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .executeWithLifecycle(new HttpCallback2<RechargeActivityBean>() {
                    @Override
                    public void onSuccess(RechargeActivityBean data) {
                        handleRechargeActivity(data);
                    }

                    @Override
                    public void onError(com.calvevik.date.http.exception.ApiException e) {
                        Logger.log("充值返利活动弹窗接口 请求失败==>" + e.getMessage());
                        postRechargeDismissEvent();
                    }

                    public void handleRechargeActivity(RechargeActivityBean data) {
                        if (data == null || !data.isActive()) {
                            postRechargeDismissEvent();
                            return;
                        }
                        // The dialog goes to the top activity's support FragmentManager only if
                        // that activity is a FragmentActivity that is neither finishing nor
                        // destroyed; otherwise the constructor's fragmentManager is used.
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        RechargeActivityDialog.newInstance(data)
                                .show(topActivity instanceof FragmentActivity && !topActivity.isFinishing() && !topActivity.isDestroyed() ? ((FragmentActivity) topActivity).getSupportFragmentManager() : fragmentManager, "RechargeActivityDialog");
                    }
                }, lifecycleProvider);
    }

    private void postRechargeDismissEvent() {
        MsgEvent msgEvent = new MsgEvent();
        // Type 116 is the only event type this class sends; subscribers on the default EventBus
        // receive it whenever the recharge check ends without a dialog.
        msgEvent.setType(116);
        org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
    }

    @Override
    public void onPause() {
        Logger.log("onPause");
    }

    @Override
    public void onStop() {
        Logger.log("onStop");
    }

    @Override
    public void onDestroy() {
        // Cancels the advertising request if it is still in flight; the recharge task is removed
        // only if it has not started, and a started request stays bound to lifecycleProvider.
        disposables.dispose();
        setActive(false);
        TaskExecutor.getInstance().removeFromMain(rechargeActivityTask);
        Logger.log("onDestroy");
    }

}
