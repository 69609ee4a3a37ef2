/*
 * Runs one audio or video call at a time as a process-wide singleton: it holds the current
 * CallData, enters and leaves the RTC channel and chat room through LiveRoomManager, plays the
 * ringtone, runs the talk-time countdown and fans events out to the registered CallEventListeners.
 * A call starts with initCallData and then startCall, which puts it in state 1, adds the IM
 * listener and then joins the channel, shows a price hint or polls the server. requestCreateCall
 * or the speed-match path joins the channel later, and the RTC onUserJoined callback moves the
 * call to state 2. Hang-ups, cancellations and server-reported endings go through closeEngine,
 * which records the closed call id, tears down timers, media and listeners, and nulls callData;
 * endCall(false) only switches to zoom mode. Network, IM and RTC callbacks may arrive after that
 * close, so they re-check callData before touching it.
 */
package com.calvevik.date.main.message.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.livedatabus.BusLiveData;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.HangUpCallDialog;
import com.calvevik.date.dialog.IKnowDialogFragment;
import com.calvevik.date.dialog.RechargeCountdownDialog;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.im.EmptyPushListener;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallback;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallbackAdapter;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.room.RtcController;
import com.calvevik.date.main.message.bean.CallData;
import com.calvevik.date.main.message.bean.CloseCameraBean;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.dialog.NoVoiceFreeTimesDialog;
import com.calvevik.date.main.message.helper.TimeoutTimer;
import com.calvevik.date.main.message.service.CallForegroundService;
import com.calvevik.date.message.model.ChatRoomCloseCameraAttachment;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.google.common.util.concurrent.ExecutionError;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.agora.event.RtcEventAdapter;
import com.vellarex.live.agora.log.AgoraConfig;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.models.DataStreamConfig;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音视频通话rtc管理
 */
public final class VideoCallManager implements LiveRoomManager.RoomStateListener {

    /**
     * Listeners to notify of call events. addCallListener skips duplicates, and each notify loop
     * iterates over a copy, so a listener may remove itself from inside its own callback.
     */
    private final List<CallEventListener> callListeners = new ArrayList<>(1);
    /**
     * Volatile because RTC callbacks read it on SDK threads while the main thread replaces or
     * clears it. It is null whenever no call exists: initCallData sets it and closeEngine clears
     * it.
     */
    private volatile CallData callData;
    /**
     * Set by joinChannel just before enterRoom and cleared by closeEngine. While it is false,
     * runOnCallThread, onMsgEvent and chat room messages are ignored, and handleIMCallInvite still
     * accepts an invite.
     */
    private boolean isSetup;
    /**
     * Keeps registerListeners from registering twice. EventBus throws if the same subscriber is
     * registered again.
     */
    private boolean isRegistered;
    /**
     * With lastCloseTime, remembers which call id closeEngine last closed and when. startCall uses
     * this to spot a restart of the same call within one second. -1 means nothing is remembered.
     */
    private int lastClosedRid = -1;
    private long lastCloseTime;
    /**
     * Created fresh by each startCall. checkCallStatus restarts it after each non-first poll, and
     * handleCallStatus treats a null timer as a closed call.
     */
    private TimeoutTimer timer;
    /**
     * Kept so that a recharge dialog can be dismissed when MsgEvent type 23 arrives, or replaced
     * by the next one.
     */
    private RechargeDialogFragment rechargeDialog;
    /**
     * Created lazily by playRingtone. stopRingtone releases it and sets it back to null.
     */
    private MediaPlayer ringtonePlayer;
    /**
     * The running countdown subscription. Both countdown methods dispose of it before storing a
     * new one, so at most one ticks at a time.
     */
    private Disposable timerDisposable;
    /**
     * Built once and reused, so that removeFromMain can cancel the exact instance that was posted.
     */
    private Runnable timeoutTask;

    /**
     * Observed forever only during speed-match calls (added in startCall, removed in
     * unregisterListeners). It reacts when an invite for the current matchId turns invalid.
     */
    private final Observer<SpeedMatchInviteMsg> speedMatchObserver = new Observer<SpeedMatchInviteMsg>() {
        @Override
        public void onChanged(SpeedMatchInviteMsg msg) {
            Logger.debug("getInvitationNewMsg ===" + msg);
            // All four checks must pass. With callData.matchId "m1", msg.matchId "m1" and
            // msg.isValid false, the call is cancelled; an invite for "m2", a valid invite, or a
            // call with no matchId is ignored.
            if (callData!=null && msg != null && !TextUtils.isEmpty(callData.matchId) && !msg.isValid && TextUtils.equals(callData.matchId, msg.matchId)) {
                // 当前处于接受邀请未邀请页面 对方拒绝邀请
                onInvitationRefused();
            }
        }
    };

    /**
     * Shows the refusal toast, then cancelCall stops the match on the server and closes the
     * engine.
     */
    private void onInvitationRefused() {
        ToastUtils.show(getStringRes(R.string.your_private_room_application_has_been_refused));
        cancelCall();
    }

    /**
     * Once the call is connected, the user confirms the hang-up through HangUpCallDialog, whose
     * onStop cancels the call; before that the call is cancelled at once. Expects callData to be
     * non-null.
     */
    public void handleCallRequest(Context context,String msg){

        if (callData.isInCalling) {
            showCallAlertDialog(context,msg);
        }else {
            cancelCall();
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, and class
     * initialisation makes that creation thread-safe.
     */
    public static final class InstanceHolder {
        static final VideoCallManager INSTANCE = new VideoCallManager();
    }

    private VideoCallManager() {
    }

    /**
     * Shared bus channel for the call timer. Values are milliseconds (remaining time during the
     * free period, elapsed time afterwards), and closeEngine sets it to null.
     */
    public BusLiveData<Long> getCountdownData() {
        return BusLiveDataManager.getInstance().getLiveData("countdown_time_msg");
    }

    public static VideoCallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Adding the same listener twice has no effect, so each listener gets one callback per event.
     */
    public void addCallListener(CallEventListener listener) {
        if (!callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public void removeCallListener(CallEventListener listener) {
        callListeners.remove(listener);
    }

    public boolean isSetUp() {
        return isSetup;
    }

    /**
     * 正在通话
     */
    public boolean isInCalling() {
        // Stricter than isCalling: true only after an answer message or the remote user joining
        // the RTC channel has set the flag.
        if (callData == null) {
            return false;
        }
        return callData.isInCalling;
    }

    public CallData getCallData() {
        return callData;
    }

    /**
     * When no call is in state 1 or 2, the old CallData is replaced by a new one parsed from the
     * bundle. Otherwise the active call is kept and only zoom mode is cleared, so launching the
     * call screen again returns to the running call instead of starting a new one.
     */
    public void initCallData(Bundle bundle) {
        if (!isCalling()) {
            callData = new CallData();
            callData.parseArgs(bundle);
        } else {
            if (callData != null) {
                callData.zoomMode = false;
            }
            Logger.debug("当前已在直播间内=========>");
        }
    }

    /**
     * Expects initCallData to have set callData. A second call while already in state 1 or 2 only
     * re-notifies the listeners.
     */
    public void startCall() {
        if (!isCalling()) {
            Logger.debug("setupEngine WAITING_STATE ===>");
            boolean shouldEndAfterIM = false;
            // Detects that the same call was closed moments ago. For example, with rid 42 closed
            // 600 ms ago the flag is true: the channel is not joined, status is not polled, and
            // closeEngine runs at the end. At 1500 ms the flag is false.
            if (lastClosedRid != -1 && callData.rid == lastClosedRid && System.currentTimeMillis() - lastCloseTime <= 1000L) {
                // 同一通话在1秒内刚被关闭
                shouldEndAfterIM = true;
            }
            // Cleared at once, so the one-second window is checked against a given close only one
            // time.
            lastClosedRid = -1;
            lastCloseTime = 0;
            // State 1 makes isCalling and isWaiting true, so a repeated startCall takes the else
            // branch below.
            callData.setState(1);
            LiveRoomManager.getInstance().initSession();
            // Added before any channel join, so invite, answer and cancel pushes reach this call
            // while it is still ringing. unregisterListeners removes it on close.
            LiveRoomManager.getInstance().addMessageListener(imListener);
            if (isSpeedMatchCall()) {
                // 极速相亲来电
                LiveFloatingManager.getInstance().getInviteLiveData().observeForever(speedMatchObserver);
                Logger.debug("isQuickSpeedMatchCall ===");
                // expiredTimeSec is in seconds. For example, 30 schedules onNoAnswerTimeout after
                // 30000 ms, and onUserJoined cancels it when the other side connects.
                if (callData.expiredTimeSec > 0) {
                    scheduleTimeout(callData.expiredTimeSec * 1000L);
                }
            } else {
                Logger.debug("isQuickSpeedMatchCall === false");
            }
            // The owner of an ordinary call joins at once unless the same call was just closed. A
            // speed-match call waits for the IM invite handled in handleIMCallInvite. A non-owner
            // outside invite scenes only sees the price hint here.
            if (callData.isOwner || isSpeedMatchCall()) {
                if (!isSpeedMatchCall() && !shouldEndAfterIM) {
                    joinChannel();
                }
            } else {
                if (!isInviteScene()) {
                    showCallMoneyHint();
                }
            }
            if (!isInviteScene()) {
                playRingtone();
            }
            //超时
            timer = new TimeoutTimer();
            timer.setCallback(new TimeoutTimer.Callback2() {
                @Override
                public void onTimeout() {
                    // 超时后重新检查通话状态
                    checkCallStatus(false);
                }
            });
            // The callee polls once with type 1 right away. This first poll does not restart the
            // timer.
            if (!callData.isOwner && !shouldEndAfterIM) {
                checkCallStatus(true);
            }
            // Closing here also records lastClosedRid again, so yet another quick restart of the
            // same call is also suppressed.
            if (shouldEndAfterIM) {
                Logger.debug("直播间已结束 ===>");
                closeEngine();
            }
        } else {
            Logger.debug("当前已在直播间内=========>");
            // Re-entry while a call is active: listeners are told the engine is ready so a new
            // call screen can bind to the existing session.
            notifyLiveRoomSetup();
            if (callData == null) {
                Logger.debug("当前通过已失效 mCallData = null =========>");
                notifyCallEnded();
            }
        }
    }

    /**
     * The hint appears only for users whose sex is 1 and only when a call price is present. It
     * goes on the top FragmentActivity unless that activity is finishing. If the user is not
     * loaded yet, the user is refreshed and no hint is shown this time.
     */
    private void showCallMoneyHint() {
        if (UserSession.getInstance().getUser() != null) {
            if (UserSession.getInstance().getUser().getSex() == 1 && !TextUtils.isEmpty(callData.mCallMoney)) {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    IKnowDialogFragment.newInstance(fragmentActivity.getString(R.string.call_money_now, callData.mCallMoney))
                            .show(fragmentActivity.getSupportFragmentManager(), "IKnowDialogFragment");
                }
            }
        } else {
            UserSession.getInstance().refreshUser(false);
        }
    }

    /**
     * 是否是邀请场景
     */
    public boolean isInviteScene() {
        // Scenes 3 and 4 skip both the ringtone and the price hint in startCall. Calls with a null
        // callData throw here.
        return callData.mScene == 3 || callData.mScene == 4;
    }

    /**
     * 安排超时
     */
    private void scheduleTimeout(long delayInMs) {
        // The first call creates the runnable. Later calls remove the pending post before posting
        // again, so only one timeout is queued and its delay restarts.
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    onNoAnswerTimeout();
                }
            };
        } else {
            TaskExecutor.getInstance().removeFromMain(timeoutTask);
        }
        TaskExecutor.getInstance().postToMainDelayed(timeoutTask, delayInMs);
    }

    /**
     * 取消超时
     */
    private void cancelTimeout() {
        // Does nothing if no timeout was ever scheduled. Removing a task that is not queued has no
        // effect.
        if (timeoutTask != null) {
            TaskExecutor.getInstance().removeFromMain(timeoutTask);
        }
    }

    /**
     * 无人应答
     */
    private void onNoAnswerTimeout() {
        ToastUtils.show(getStringRes(R.string.video_call_no_body_answer));
        cancelCall();
    }

    /**
     * The application context is used for strings and assets so that no activity is referenced.
     */
    private Context getAppContext() {
        return MainApplication.getInstance();
    }

    private String getStringRes(int stringId) {
        return getAppContext().getString(stringId);
    }

    /**
     * The one teardown path. Its steps run in order while callData still exists, and callData is
     * nulled only at the end. A second call finds callData null and only logs.
     */
    private void closeEngine() {
        if (callData != null) {
            // Recorded before callData is cleared, so that startCall can detect a restart of this
            // call within one second.
            lastClosedRid = callData.rid;
            lastCloseTime = System.currentTimeMillis();
            callData.mIsUserClose = true;
            // State 3 makes isCalling and isWaiting false.
            callData.setState(3);
            Logger.debug("closeEngine ===========> " + Thread.currentThread().getName());
            if (timer != null) {
                timer.stop();
                timer = null;
            }
            stopRingtone();
            if (isVideoCall()) {
                stopCameraCapture();
            }
            // Listeners hear onHangUp before the room is destroyed and the listeners are
            // unregistered.
            notifyCallEnded();
            NimChatRoomManager.getInstance().setPaused(false);
            destroyLiveRoom(true);
            LiveRoomManager.getInstance().leaveRoom();//sdk离开房间
            unregisterListeners();//用于注销监听
            // Observers of the countdown see null, which marks the end of the timer.
            getCountdownData().setValue(null);
            isSetup = false;
            // MsgEvent type 117 is posted only for calls that actually connected, then the flag is
            // cleared.
            if (callData != null && callData.isInCalling) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(117);
                EventBus.getDefault().post(msgEvent);
                callData.isInCalling = false;
            }
            // From here on, every pending callback that checks callData returns early.
            callData = null;
            // Per-uid decode and frame counters start empty for the next call.
            failCountByUid.clear();
            frameCountByUid.clear();
            // The foreground service is stopped only if it reports itself running.
            if (CallForegroundService.isRunning) {
                try {
                    MainApplication.getInstance().stopService(new Intent(MainApplication.getInstance(), CallForegroundService.class));
                } catch (ExecutionError executionError) {

                }
            }
        } else {
            Logger.debug("closeEngine callData null===========> " + Thread.currentThread().getName());
        }
    }

    private void notifyCallEnded() {
        // Iterates over a copy so that onHangUp handlers can remove themselves without a
        // ConcurrentModificationException.
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onHangUp();//通话结束
        }
    }

    public boolean isSpeedMatchCall() {
        // Scene 5 selects the speed-match flow throughout this class. callData must be non-null.
        return callData.mScene == 5;
    }

    /**
     * Only joinChannel calls this. RTC, chat room, room-state and EventBus callbacks start flowing
     * only after the channel is being entered.
     */
    private void registerListeners() {
        if (!isRegistered) {
            isRegistered = true;
            EventBus.getDefault().register(this);
            LiveRoomManager.getInstance().addRoomStateListener(this);
            LiveRoomManager.getInstance().addAgoraListener(rtcListener);//声网
            LiveRoomManager.getInstance().addChatRoomListener(chatRoomListener);//网易云聊天室
            LiveRoomManager.getInstance().addMessageListener(imListener);//IM
        }
    }

    /**
     * The timeout, the speed-match observer, the session, the countdown and the IM listener are
     * torn down on every close, because startCall sets some of them up without registerListeners.
     * The rest is removed only if it was registered.
     */
    private void unregisterListeners() {
        cancelTimeout();
        LiveFloatingManager.getInstance().getInviteLiveData().removeObserver(speedMatchObserver);
        LiveRoomManager.getInstance().stopSession();
        disposeTimer(timerDisposable);
        LiveRoomManager.getInstance().removeMessageListener(imListener);//音视频呼叫的消息接收
        if (isRegistered) {
            isRegistered = false;
            LiveRoomManager.getInstance().removeRoomStateListener(this);//房间状态改变
            EventBus.getDefault().unregister(this);
            LiveRoomManager.getInstance().removeAgoraListener(rtcListener);//声网
            LiveRoomManager.getInstance().removeChatRoomListener(chatRoomListener);//网易云聊天室
        }
    }

    /**
     * 显示充值弹框 新版的
     */
    private void showNewRechargeDialog() {
        // Shown when the join request fails with code 600100. The dialog goes on the top activity
        // only if that activity is a FragmentActivity.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            NewRechargeDialogFragment
                    .newInstance(7)
                    .show(fragmentActivity.getSupportFragmentManager(), "NewRechargeDialogFragment");
        }
    }

    /**
     * Handles a speed-match invite only before the channel is set up. Fields from the push are
     * merged into the original args, rid comes from "cid", the bundle is parsed again, and the
     * join is requested. The callee also starts the first status poll.
     */
    private void handleIMCallInvite(JSONObject content) {
        Logger.debug("onIMVideoCallInvite  content==>" + content + ": mIsSetup=" + isSetup);
        if (!isSpeedMatchCall()) {
            return;
        }
        if (isSetup) {
            return;
        }
        Bundle bundle = callData.args;
        int scene = callData.mScene;
        // These keys are optional. An absent key keeps the value already in callData and the
        // bundle.
        if (content.containsKey("is_free")) {
            callData.mIsFree = content.getInteger("is_free");
            bundle.putInt("is_free", callData.mIsFree);
        }
        if (content.containsKey("free_second")) {
            callData.mFreeSecond = content.getInteger("free_second");
            bundle.putInt("free_second", callData.mFreeSecond);
        }
        if (content.containsKey("credit_low")) {
            callData.mCreditLow = content.getInteger("credit_low");
            bundle.putInt("credit_low", callData.mCreditLow);
        }
        callData.rid = content.getInteger("cid");
        bundle.putInt("cid", callData.rid);
        bundle.putAll(ActivityNavigator.buildCallBundle(content, callData.isOwner));
        // Put back after putAll so that the bundle built from the invite cannot change the
        // original scene.
        bundle.putInt("scene", scene);
        callData.parseArgs(bundle);
        requestCreateCall();
        if (callData != null && !callData.isOwner) {
            checkCallStatus(true);
        }
    }

    /**
     * 调用上麦接口
     */
    public void requestCreateCall() {
        // Asks the server to join call rid. On success it stores the RTC token, joins the channel
        // and marks the call connected. With no call it just notifies listeners that the call
        // ended.
        if (callData == null) {
            notifyCallEnded();
            return;
        }
        String token = PreferenceStore.getString2("access_token");
        LiveData<LiveDataRespData<CreateCallBean>> liveData = HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.callJoinPath)
                .param("access_token", token)
                .param("cid", String.valueOf(callData.rid))
                .requestLiveData(CreateCallBean.class, true);
        if (liveData != null) {
            // The observer has no lifecycle owner, so it runs even when no call screen is visible.
            // It re-checks callData because the call may have closed while the request was in
            // flight.
            liveData.observeForever(new Observer<LiveDataRespData<CreateCallBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CreateCallBean> responseData) {
                    if (responseData.success) {
                        if (callData == null) {
                            cancelCall();
                            return;
                        }
                        // If the user hung up while the request was pending, the call is cancelled
                        // instead of joined.
                        if (callData.mIsUserClose) {
                            cancelCall();
                            return;
                        }
                        CreateCallBean callBean = responseData.mData;
                        // The token is stored in the live settings profile before joinChannel
                        // enters the room.
                        LiveManager.getInstance().getSettings().getProfile().setRtcToken(callBean.getRtc_token());
                        joinChannel();
                        onCallConnected();
                    } else {
                        ApiException exception = responseData.mException;
                        int code = exception.getCode();
                        // Code 41006 in scene 4 shows the fixed expired text; elsewhere it shows
                        // the server message. Code 600100 opens the recharge dialog and returns
                        // without cancelling, so the call stays open. Every other error shows its
                        // message and cancels.
                        if (code == 41006) {
                            if (callData != null && callData.mScene == 4) {
                                ToastUtils.show((Object) getStringRes(R.string.call_msg_expired));
                            } else {
                                ToastUtils.show((Object) exception.getMessage());
                            }
                        } else if (code == 600100) {
                            showNewRechargeDialog();
                            return;
                        } else {
                            ToastUtils.show((Object) exception.getMessage());
                        }
                        cancelCall();
                    }

                }
            });
        }
    }

    /**
     * Works in two stages. While the live room is not valid and the user is the callee or a
     * matchId is set, it runs checkLiveRoomState once (guarded by mIsCheck), and that path calls
     * joinChannel again after marking the room valid. Otherwise it enters the room once, guarded
     * by isSetup. Example: a caller with an empty matchId enters directly.
     */
    public void joinChannel() {
        if (!callData.isLiveRoomValid) {
            if (!callData.isOwner || !TextUtils.isEmpty(callData.matchId)) {
                if (callData.mIsCheck) {
                    return;
                }
                callData.mIsCheck = true;
                if (!isSetup) {
                    Logger.debug("setupEngine destroyLiveRoom ===>");
                    // Leftover room state is destroyed before the room data is looked up.
                    destroyLiveRoom(true);
                }
                checkLiveRoomState();
                return;
            }
        }
        if (!isSetup) {
            Logger.debug("setupEngine  ===>");
            // The join timestamp is saved in preferences under "join_video_voice_time".
            PreferenceStore.setLong("join_video_voice_time", System.currentTimeMillis());
            // Set before registerListeners and enterRoom, so that early RTC callbacks pass the
            // runOnCallThread check.
            isSetup = true;
            registerListeners();
            LiveRoomManager.getInstance().enterRoom(callData.mChatRoomId, callData.mIsSuper, callData.rtcChannelName,
                    callData.liveType, callData.isOwner, String.valueOf(callData.rid));
        }
    }

    /**
     * 检查当前是否加入到直播间
     */
    private void checkLiveRoomState() {
        // Nothing happens with an empty matchId. A speed-match call already carries its room data
        // in args; other calls fetch it from the server.
        Logger.debug("checkLiveRoomState scene =" + callData.mScene);
        if (!TextUtils.isEmpty(callData.matchId)) {
            if (isSpeedMatchCall()) {
                enterMatchLiveRoom();
            } else {
                fetchMatchLiveRoom();
            }
        }
    }


    /**
     * 直接进入直播间
     */
    protected void enterMatchLiveRoom() {
        // Uses the args already merged from the invite. Marking the room valid and setting
        // params_init lets the nested joinChannel go straight to enterRoom. With null args nothing
        // happens.
        Bundle param = callData.args;
        if (param != null) {
            callData.isLiveRoomValid = true;
            param.putBoolean("params_init", true);
            callData.parseArgs(param);
            joinChannel();
        }
    }

    /**
     * 获取当前匹配对象房间数据
     */
    private void fetchMatchLiveRoom() {
        // Fetches the room of the matched user by matchId, then merges the result into args and
        // joins.
        LiveData<LiveDataRespData<CreateCallBean>> liveData = HttpClient.request(ApiUrls.anchorUrl(ApiUrls.userMatchReceivePath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("matchId", callData.matchId)
                .setMode(0)
                .requestLiveData(CreateCallBean.class, true);
        if (liveData != null) {
            liveData.observeForever(new Observer<LiveDataRespData<CreateCallBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CreateCallBean> responseData) {
                    if (callData == null || callData.mIsUserClose) {
                        cancelCall();
                        return;
                    }
                    // A response that arrives after the room is already valid is ignored, so the
                    // join is not repeated.
                    if (callData.isLiveRoomValid) {
                        return;
                    }
                    if (responseData.success) {
                        callData.isLiveRoomValid = true;
                        Bundle bundle = callData.args;
                        int scene = callData.mScene;
                        Bundle callBundle = ActivityNavigator.buildCallBundleFromBean(responseData.mData, callData.isOwner);
                        if (bundle != null) {
                            bundle.putAll(callBundle);
                            bundle.putInt("scene", scene);
                            bundle.putBoolean("params_init", true);
                        }
                        // If args is null, the bundle built from the response is parsed on its
                        // own.
                        callData.parseArgs(bundle != null ? bundle : callBundle);
                        joinChannel();
                    } else {
                        ToastUtils.show((Object) responseData.mException.getMessage());
                        // On failure the engine is closed directly and no cancel request is sent.
                        closeEngine();
                    }
                }
            });
        }
    }

    /**
     * With userClose true the call is torn down. With false only zoom mode is set and listeners
     * hear onHangUp, while callData, the channel and the timers stay alive.
     */
    public void endCall(boolean userClose) {
        if (callData != null) {
            callData.mIsUserClose = userClose;
        }
        if (userClose) {
            closeEngine();
        } else {
            if (callData != null) {
                callData.zoomMode = true;
            }
            notifyCallEnded();
        }
        // Forced only when the user closed the call. In that case closeEngine has already
        // destroyed the room with force, and this call repeats it.
        destroyLiveRoom(userClose);
    }

    public boolean isZoomMode() {
        if (callData != null) {
            return callData.zoomMode;
        }
        return false;
    }

    private void destroyLiveRoom(boolean force) {
        LiveRoomManager.getInstance().destroy(force);
    }

    /**
     * 取消通话
     */
    public void cancelCall() {
        // Does nothing without a call. With rid 0 there is no server call yet: a speed-match call
        // stops the match, and other calls send nothing. With a rid the cancel request is sent and
        // its result ignored. Every case with a call ends in closeEngine.
        if (callData != null) {
            if (callData.rid == 0) {
                if (isSpeedMatchCall()) {
                    LiveData<LiveDataRespData<CommonBean>> liveData = HttpClient.request(ApiUrls.anchorUrl(ApiUrls.userMatchStopPath))
                            .param("matchId", callData.matchId)
                            .param("access_token", UserSession.getInstance().getAccessToken())
                            .requestLiveData(CommonBean.class, true);
                    if (liveData != null) {
                        liveData.observeForever(new Observer<LiveDataRespData<CommonBean>>() {
                            @Override
                            public void onChanged(LiveDataRespData<CommonBean> commonBeanLiveDataRespData) {
                                Logger.debug("==>" + commonBeanLiveDataRespData);
                            }
                        });
                    }
                }
            } else {
                String token = PreferenceStore.getString2("access_token");
                HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.callCancelPath)
                        .param("access_token", token)
                        .param("cid", String.valueOf(callData.rid))
                        .execute(new HttpCallback2<CreateCallBean>() {
                            @Override
                            public void onSuccess(CreateCallBean data) {
                            }

                            @Override
                            public void onError(ApiException e) {
                            }
                        });
            }
            // 不等待请求结果，直接关闭
            closeEngine();
        }
    }


    /**
     * 显示小视窗口
     */
    public void setupLocalVideo(TextureView container) {
        // Acts only on the callee side. It turns on auto-subscribe and local video if
        // auto-subscribe was off, then starts the camera and binds the preview. The owner's view
        // is not touched.
        if (!callData.isOwner) {
            boolean isAutoSubscribe = getRtcManager().isAutoSubscribe();
            if (!isAutoSubscribe) {
                getRtcManager().setAutoSubscribe(true);
                LiveManager.getInstance().getRtcEngine().enableLocalVideo(true);
            }
            startCameraCapture();
            bindLocalView(container);
        }
    }

    //绑定本地View
    public void bindLocalView(TextureView container) {
        getCameraController().setLocalPreview(container);
    }

    public void stopCameraCapture() {
        // Capture is skipped when AgoraConfig.enabled is false. The same check guards
        // startCameraCapture.
        if (!AgoraConfig.enabled) {
            return;
        }
        Logger.info("stopCameraCapture===>");
        getCameraController().stopCameraCapture();
    }

    public void startCameraCapture() {
        if (!AgoraConfig.enabled) {
            return;
        }
        Logger.info("startCameraCapture===>");
        getCameraController().startCameraCapture();
    }

    public CameraCapture getCameraController() {
        return CameraCapture.getInstance();
    }

    public LiveSettings getRtcManager() {
        return LiveManager.getInstance().getSettings();
    }

    public void showCallAlertDialog(Context context, String userName) {
        HangUpCallDialog dialog = new HangUpCallDialog(context, userName);
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                cancelCall();
            }
        });
        dialog.show();
    }

    /**
     * 通话接通后的处理
     */
    protected void onCallConnected() {
        // muteLocalVideo receives the negation of isOpenCamera, so local video is muted when the
        // camera is reported closed. The client role is then updated to 1 through the RTC
        // controller.
        if (isVideoCall()) {
            setVideoEnabled(!callData.isOpenCamera());
        }
        notifyCallStarted();
        LiveRoomManager.getInstance().getRtcController().updateClientRole(1);
    }

    /**
     * @param enabled 静音本地视频
     */
    public void setVideoEnabled(boolean enabled) {
        // The value goes straight to muteLocalVideo, so true mutes the local video.
        rtcController().muteLocalVideo(enabled);
    }

    private RtcController rtcController() {
        return LiveRoomManager.getInstance().getRtcController();
    }

    // 记录每个 uid 的连续解码失败次数
    private final ArrayMap<Long, Integer> failCountByUid = new ArrayMap<>(3);
    // 记录每个 uid 的连续收帧次数
    private final ArrayMap<Long, Integer> frameCountByUid = new ArrayMap<>(2);
    /**
     * The RTC SDK calls these methods on its own thread. Most of them hop to the main thread
     * through runOnCallThread, which drops the work unless a set-up call exists.
     */
    private final RtcEventAdapter rtcListener = new RtcEventAdapter() {
        @Override
        public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (callData != null) {
                // The stream ID is kept for sendCameraState; the other side reads those messages
                // in onStreamMessage.
                callData.dataStreamID = LiveManager.getInstance().getRtcEngine().createDataStream(new DataStreamConfig());
            }
            // onEngineSetup is delivered on the main thread, after the data stream id is stored.
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    for (CallEventListener listener : new ArrayList<>(callListeners)) {
                        listener.onEngineSetup();
                    }
                }
            });
        }

        @Override
        public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    if (callData == null) {
                        return;
                    }
                    // The uid of the first remote frame becomes remoteUid before listeners are
                    // told the video is ready.
                    callData.remoteUid = uid;
                    for (CallEventListener listener : new ArrayList<>(callListeners)) {
                        listener.onRemoteVideoReady(uid, width, height);
                    }
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(long uid, int state, int reason, int elapsed) {
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    // A decode failure is state 0 with reason 7 or 5; states 3 and 4 also count as
                    // failures. For example, state 3 five times raises the count 1 to 5, then
                    // resets it to 0 and reports unavailable. State 0 with reason 5 reports on the
                    // first event. Any other state resets the count and reports available.
                    boolean isDecodeFail =
                            (state == 0) && (
                                    (reason == 7 /*REMOTE_VIDEO_STATE_REASON_INTERNAL*/) ||
                                            (reason == 5 /*REMOTE_VIDEO_STATE_REASON_CODEC_NOT_SUPPORT*/)
                            );
                    if (state == 3 || state == 4 || isDecodeFail) {
                        // 解码失败：累计次数
                        Integer cnt = failCountByUid.get(uid);
                        if (cnt == null) cnt = 0;
                        cnt++;
                        failCountByUid.put(uid, cnt);

                        // 达到阈值或明确不支持：通知视频不可用
                        if (cnt >= 5 || isDecodeFail) {
                            failCountByUid.put(uid, 0); // 避免重复上报
                            notifyUserState(false, uid);
                        }
                    } else {
                        failCountByUid.put(uid, 0);
                        notifyUserState(true, uid);
                    }
                }
            });
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
            if(!shouldHandleRemoteStats()) return;
            runOnCallThread(()->{
                handleRemoteStats(stats);
            });
        }

        // Counts samples per uid. A sample with zero decoder frame rate resets the count; once
        // five samples with a positive rate accumulate, the count is reset.
        private void handleRemoteStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
            if (callData == null) return;
            // The mask keeps the low 32 bits as an unsigned value, so a negative int uid such as
            // -2 maps to 4294967294, matching the positive long uids used by other callbacks.
            final long uid = stats.uid & 0xFFFFFFFFL;
            Integer count = frameCountByUid.get(uid);
            if (count == null) count = 0;
            count++;
            frameCountByUid.put(uid, count);
            if (stats.decoderOutputFrameRate > 0) {
                if (count >= 5) {
                    resetRemoteFrames(uid);
                    clearRemoteStats(uid);
                }
            } else {
                resetRemoteFrames(uid);
            }


        }

        private boolean shouldHandleRemoteStats() {
            return false;
        }

        private void resetRemoteFrames(long uid) {
            // A uid of -1 clears the counts for every uid instead of one.
            if (uid == -1L) {
                frameCountByUid.clear();
                return;
            }
            frameCountByUid.put(uid, 0);
        }

        private void clearRemoteStats(long uid) {
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    if (callData == null) {
                        return;
                    }
                    try {
                        // The payload is read as UTF-8 JSON. Only type 100001, the type
                        // sendCameraState writes, updates remoteCameraState and the listeners;
                        // other types are ignored.
                        String text = new String(data, "UTF-8");
                        Logger.info("对方摄像头变化===" + text);
                        CloseCameraBean closeCameraBean = new Gson().fromJson(text, CloseCameraBean.class);
                        if (closeCameraBean.getType() != 100001) {
                            return;
                        }
                        callData.remoteCameraState = closeCameraBean.getIs_close();
                        notifyCameraState(closeCameraBean.getIs_close());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onUserJoined(long uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // Checked on the SDK thread too, so no work is posted once the call has closed.
            if (callData == null) {
                return;
            }
            Logger.debug("onRtcUserJoined uid=" + uid);
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    if (callData == null) {
                        return;
                    }
                    // The remote user joining is what connects the call. In video calls the own
                    // camera state is sent first; then the ringtone stops, the call moves to state
                    // 2, the no-answer timeout is cancelled, the countdown starts, status polling
                    // begins and listeners learn the uid.
                    callData.remoteUid = uid;
                    if (isVideoCall()) {
                        sendCameraState();//先发送自己摄像头状态
                    }
                    stopRingtone();
                    callData.isInCalling = true;
                    callData.setState(2);
                    cancelTimeout();//正常连接取消定时器
                    // mIsFree 1 starts the free period countdown, which later hands over to the
                    // elapsed-time counter. Any other value starts the counter directly.
                    if (callData.mIsFree == 1) {
                        startFreeCountdown();
                    } else {
                        startCountdown(false);
                    }
                    checkCallStatus(false);
                    notifyUidChanged(uid);
                }
            });
        }

        @Override
        public void onUserOffline(long uid, int reason) {
            if (callData == null) {
                return;
            }
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    // Counters for the departed uid are dropped so that a rejoin starts from zero.
                    failCountByUid.remove(uid);
                    frameCountByUid.remove(uid);
                }
            });
        }

        @Override
        public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
            if (callData != null) {
                // Cached so that network quality tips can report the local sent bitrate.
                callData.sentBitrate = stats.sentBitrate;
            }
        }

        @Override
        public void onNetworkQuality(long uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (callData == null) {
                return;
            }
            runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    for (CallEventListener listener : new ArrayList<>(callListeners)) {
                        // Checked per listener because the call may close between iterations.
                        if (callData != null) {
                            listener.updatePoorTips(uid, txQuality, rxQuality, callData.sentBitrate);
                        }
                    }
                }
            });
        }
    };

    /**
     * Sends the local camera state as JSON with type 100001 on the data stream created in
     * onJoinChannelSuccess. The other side reads it in onStreamMessage.
     */
    public void sendCameraState() {
        if (callData == null) {
            return;
        }
        CloseCameraBean closeCameraBean = new CloseCameraBean();
        closeCameraBean.setType(100001);
        closeCameraBean.setUserId(callData.otherUserID);
        closeCameraBean.setIs_close(callData.is_close);
        byte[] bytes = new Gson().toJson(closeCameraBean).getBytes();
        LiveManager.getInstance().getRtcEngine().sendStreamMessage(callData.dataStreamID, bytes);
    }

    /**
     * Counts down the free seconds, then switches to the elapsed-time counter. Listeners get
     * onCallAccepted here once; the follow-up startCountdown(true) does not repeat it.
     */
    private void startFreeCountdown() {
        if (callData == null) {
            return;
        }
        disposeTimer(timerDisposable);
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onCallAccepted();
        }
        // intervalRange emits mFreeSecond + 1 values starting at once. With mFreeSecond 60 the
        // countdown shows 60000, 59000 and so on down to 0 ms, and then completes.
        timerDisposable = io.reactivex.Flowable.intervalRange(0L, callData.mFreeSecond + 1, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // observeOn moves each tick to the main thread before the value is set.
                        getCountdownData().setValue((callData.mFreeSecond - aLong) * 1000L);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        startCountdown(true);
                        // With mCreditLow 0, a low-balance prompt follows the end of the free
                        // period.
                        if (callData.mCreditLow == 0) {
                            showFlowerNotEnoughDialog();
                        }
                    }
                })
                .subscribe();
    }

    /**
     * 显示聊币不足充值对话框
     */
    private void showFlowerNotEnoughDialog() {
        // Only users whose sex is 1 see this prompt, and it cannot be cancelled. If the user is
        // not loaded yet, the user is refreshed and nothing is shown.
        if (UserSession.getInstance().getUser() != null) {
            if (UserSession.getInstance().getUser().getSex() != 1) {
                return;
            }
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                NoVoiceFreeTimesDialog dialog = new NoVoiceFreeTimesDialog(activity, getStringRes(R.string.system_check_flower_not_enough_prompt));
                dialog.setCancelable(false);
                dialog.setOnRechargeListener(new AnimationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                        showRechargeDialog();
                    }
                });
                dialog.show();
            }
        } else {
            UserSession.getInstance().refreshUser(false);
        }
    }


    /**
     * Any tracked recharge dialog is dismissed first, so at most one is kept in rechargeDialog.
     */
    private void showRechargeDialog() {
        dismissRechargeDialog();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            rechargeDialog = RechargeDialogFragment.newInstance(6);
            rechargeDialog.showSafely(fragmentActivity.getSupportFragmentManager(), "NewRechargeDialogFragment");
        }
    }

    private void dismissRechargeDialog() {
        // The reference is cleared only for a dialog that was added, so a dialog that was never
        // attached stays referenced until the next replace.
        if (rechargeDialog != null && rechargeDialog.isAdded()) {
            rechargeDialog.dismissAllowingStateLoss();
            rechargeDialog = null;
        }
    }

    private void showCallTimeDialog() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            // Shown when the chat room reports low flowers. The positive button opens the recharge
            // dialog, and the negative button does nothing.
            RechargeCountdownDialog countdownDialog = new RechargeCountdownDialog(activity, 59L);
            countdownDialog.setListener(new BaseAlertDialog.AlertClickListener() {
                @Override
                public void onPositiveClick() {
                    showRechargeDialog();
                }

                @Override
                public void onNegativeClick() {

                }
            });
            countdownDialog.show();
        }
    }


    /**
     * Counts elapsed talk time. interval emits 0 after one second and then every second, giving 0,
     * 1000, 2000 ms and so on until the subscription is disposed. onCallAccepted is skipped after
     * the free period because startFreeCountdown already sent it.
     */
    private void startCountdown(boolean isFreeEnded) {
        if (!isFreeEnded) {
            for (CallEventListener listener : new ArrayList<>(callListeners)) {
                listener.onCallAccepted();
            }
        }
        disposeTimer(timerDisposable);
        timerDisposable = io.reactivex.Flowable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getCountdownData().setValue(aLong * 1000L);
                    }
                });
    }

    /**
     * The parameter shadows the field. The field keeps pointing at the disposed subscription until
     * a countdown replaces it.
     */
    private void disposeTimer(Disposable timerDisposable) {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    /**
     * Push messages for the call. The cancel-type handlers compare "cid" with rid, so messages for
     * another call are ignored.
     */
    private final PushMessageListener imListener = new EmptyPushListener() {
        @Override
        public void onVideoCallInvite(JSONObject msgObject) {
            super.onVideoCallInvite(msgObject);
            Logger.debug("onIMVideoCallInvite==" + msgObject);
            handleIMCallInvite(msgObject);
        }

        @Override
        public void onVideoCallAnswer(JSONObject msgObject) {
            super.onVideoCallAnswer(msgObject);
            Logger.debug("onIMVideoCallAnswer==" + msgObject);
            if (callData == null) {
                return;
            }
            stopRingtone();
            // An answer only sets the flag and notifies listeners. State 2 comes from the RTC
            // onUserJoined callback.
            callData.isInCalling = true;
            notifyCallStarted();
        }

        @Override
        public void onVideoCallCancel(JSONObject content) {
            super.onVideoCallCancel(content);
            Logger.debug("onIMVideoCallCancel==" + content);
            if (callData == null) {
                return;
            }
            // parseInt throws NumberFormatException when "cid" is missing or not numeric.
            int reqId = Integer.parseInt(content.getString("cid"));
            if (callData.rid == reqId) {
                // If connected, or if the user is the callee, the toast says the other side
                // cancelled. The caller of an unanswered call is told the other side did not
                // answer.
                if (callData.isInCalling) {
                    ToastUtils.show(getStringRes(R.string.video_call_other_have_cancel));
                } else {
                    if (callData.isOwner) {
                        ToastUtils.show(getStringRes(R.string.video_call_other_no_answer));
                    } else {
                        ToastUtils.show(getStringRes(R.string.video_call_other_have_cancel));
                    }
                }
                closeEngine();
            }
        }

        @Override
        public void onVideoCallServerCancel(JSONObject content) {
            Logger.debug("onIMVideoCallSeverCancel==" + content);
            if (callData == null) {
                return;
            }
            int reqId = Integer.parseInt(content.getString("cid"));
            if (callData.rid == reqId) {
                // The no-answer toast goes only to the caller of a call that never connected. The
                // engine closes in every matching case.
                if (!callData.isInCalling) {
                    if (callData.isOwner) {
                        ToastUtils.show(getStringRes(R.string.video_call_no_body_answer));
                    }
                }
                closeEngine();
            }
        }

        @Override
        public void onVideoCallAbnormalCancel(JSONObject content) {
            Logger.debug("onIMVideoCallAbnormalCancel==" + content);
            if (callData == null) {
                return;
            }
            int reqId = Integer.parseInt(content.getString("cid"));
            if (callData.rid == reqId) {
                if (callData.isInCalling) {
                    ToastUtils.show(getStringRes(R.string.video_call_Abnormal_cancel));
                }
                closeEngine();
            }
        }

        @Override
        public void onCallFlowerNotEnoughTip(JSONObject content) {
            Logger.debug("onIMFlowerNotEnoughTip==" + content);
            if (callData == null) {
                return;
            }
            // Only a prompt is shown here. The hang-up push below is what cancels the call.
            showFlowerNotEnoughPrompt();
        }

        @Override
        public void onCallFlowerNotEnoughHangUp(JSONObject content) {
            Logger.debug("onIMFlowerNotEnoughHangUp==" + content);
            if (callData == null) {
                return;
            }
            cancelCall();
        }

        @Override
        public void onVoiceVideoViolation(JSONObject content) {
            Logger.debug("onImVoiceVideoViolation==" + content);
            if (callData == null) {
                return;
            }
            int reqId = Integer.parseInt(content.getString("cid"));
            if (callData.rid == reqId) {
                if (callData.isInCalling) {
                    ToastUtils.show(getStringRes(R.string.voice_video_violation_hint));
                }
                closeEngine();
            }
        }
    };

    private void notifyUidChanged(long userId) {
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onUserJoined(userId);
        }
    }

    private void notifyCallStarted() {
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onCallStarted();//显示计时UI
        }
    }

    /**
     * Reports whether remote video is usable, through onRemoteAudioChanged. The rtcUid parameter
     * is the remote user whose state changed.
     */
    private void notifyUserState(boolean opened, long rtcUid) {
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onRemoteAudioChanged(opened, rtcUid);
        }
    }

    private void notifyCameraState(int is_close) {
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onVideoStateChanged(is_close);
        }
    }

    public boolean isVideoCall() {
        // Camera capture, camera-state messages and video muting apply only to callType 2.
        return callData != null && callData.callType == 2;
    }

    /**
     * Work is dropped before setup or after close. Posted work can still run after a close that
     * happens later, which is why the runnables check callData again.
     */
    private void runOnCallThread(Runnable action) {
        if (!isSetup) {
            return;
        }
        if (callData == null) {
            return;
        }
        TaskExecutor.getInstance().getMainExecutor().execute(action);
    }

    /**
     * 聊币不足提示
     */
    private void showFlowerNotEnoughPrompt() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            NoVoiceFreeTimesDialog dialog = new NoVoiceFreeTimesDialog(activity, getStringRes(R.string.system_check_flower_not_enough_prompt));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnRechargeListener(new AnimationCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    showRechargeDialog();
                }
            });
            dialog.show();
        }

    }

    public boolean isCalling() {
        // States 1 and 2 count as calling. closeEngine sets state 3 and then clears callData.
        return callData != null && (callData.getState() == 1 || callData.getState() == 2);
    }

    public boolean isWaiting() {
        return callData != null && callData.getState() == 1;
    }

    @Override
    public void onRoomExited(String channelName, String chatRoomId) {
        Logger.debug("onLiveRoomDestroy channelName=" + channelName + ": chatRoomId=" + chatRoomId);
    }

    @Override
    public void onRoomEntered(String channelName, String chatRoomId) {
        Logger.debug("onLiveRoomSetup channelName=" + channelName + ": chatRoomId=" + chatRoomId);
        // Fired by LiveRoomManager after enterRoom finishes. Listeners then get onEngineSetup, as
        // they do on RTC channel join.
        notifyLiveRoomSetup();
    }

    private void notifyLiveRoomSetup() {
        for (CallEventListener listener : new ArrayList<>(callListeners)) {
            listener.onEngineSetup();
        }
    }

    /**
     * Chat room callbacks registered in registerListeners. Low flowers opens the countdown dialog,
     * camera attachments update the remote camera state, and gifts are forwarded.
     */
    private final ChatRoomCallback chatRoomListener = new ChatRoomCallbackAdapter() {
        @Override
        public void onFlowerNotEnough(String account) {
            showCallTimeDialog();
        }

        @Override
        public void onMessageReceived(ChatRoomMessage message) {
            super.onMessageReceived(message);
            // Messages that arrive before setup or after closeEngine are ignored.
            if (!isSetup) {
                return;
            }
            MsgAttachment attachment = message.getAttachment();
            if (attachment instanceof ChatRoomCloseCameraAttachment) {
                ChatRoomCloseCameraAttachment closeCameraAttachment = (ChatRoomCloseCameraAttachment) attachment;
                Logger.debug("ChatRoomCloseCameraAttachment=>" + closeCameraAttachment.getIs_close());
                callData.remoteCameraState = closeCameraAttachment.getIs_close();
                notifyCameraState(closeCameraAttachment.getIs_close());
            }
        }

        @Override
        public void onGiftReceived(GiftAttachment giftAttachment) {
            super.onGiftReceived(giftAttachment);
            for (CallEventListener listener : new ArrayList<>(callListeners)) {
                listener.onGiftReceived(giftAttachment);
            }
        }
    };

    /**
     * Stops any earlier playback and loads call.wav from the assets. It prepares synchronously and
     * starts. On the first completion it restarts with looping turned on, so it repeats until
     * stopRingtone. An IOException is printed and no ring plays.
     */
    private void playRingtone() {
        try {
            stopRingtone();
            if (ringtonePlayer == null) {
                ringtonePlayer = new MediaPlayer();
            }
            AssetFileDescriptor assetFileDescriptor = getAppContext().getAssets().openFd("call.wav");
            ringtonePlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            // setDataSource has already taken the offset and length, so the asset descriptor can
            // be closed here.
            assetFileDescriptor.close();
            ringtonePlayer.prepare();
            ringtonePlayer.start();
            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ringtonePlayer.start();
                    ringtonePlayer.setLooping(true);
                }
            });

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void stopRingtone() {
        // The player is released only while it is playing. Afterwards the field is null, so
        // playRingtone creates a new player.
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            try {
                ringtonePlayer.reset();
                ringtonePlayer.release();
                ringtonePlayer = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        Logger.debug("onMsgEvent ===" + event);
        if (!isSetup) {
            return;
        }
        switch (event.getType()) {
            case 5:
                closeEngine();
                break;
            case 16:
            case 19:
                showRechargeDialog();
                break;
            case 23:
                dismissRechargeDialog();
                break;
            case 88:
                for (CallEventListener listener : new ArrayList<>(callListeners)) {
                    listener.onHangUp();
                }
                break;

        }

    }

    /**
     * Polls the server for call rid, sending type 1 on the first check. callId is captured so that
     * answers for an older call are ignored. Status 0 closes the engine, with a toast only on the
     * first check. Any other status, or an error, restarts the timer only for non-first checks, so
     * the loop begins with the check in onUserJoined.
     */
    private void checkCallStatus(boolean isFirst) {
        if (callData == null) {
            return;
        }
        if (callData.rid == 0) {
            return;
        }
        final int callId = callData.rid;
        String token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.callMonitorPath)
                .param("access_token", token)
                .param("cid", String.valueOf(callData.rid))
                .param("type", isFirst ? "1" : "0")
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleCallStatus(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        if (callData == null) {
                            return;
                        }
                        if (callData.rid != callId) {
                            return;
                        }
                        if (timer != null && !isFirst) {
                            timer.start();
                        }
                    }

                    public void handleCallStatus(CommonBean commonBean) {
                        // A null timer or null callData means closeEngine already ran, so a late
                        // answer does nothing.
                        if (timer == null || callData == null) {
                            return;
                        }
                        if (callData.rid != callId) {
                            return;
                        }
                        if (commonBean.getCall_status() == 0) {
                            if (isFirst) {
                                ToastUtils.show((Object) getStringRes(R.string.other_side_canceled));
                            }
                            Logger.debug("服务器端返回当前通话状态异常 getCall_status===========>" + commonBean.getCall_status());
                            closeEngine();
                        } else {
                            if (timer != null && !isFirst) {
                                timer.start();
                            }
                        }
                    }
                });
    }

}
