/*
 * Drives the real-time messaging (RTM) and real-time call (RTC) connections of a live room screen
 * and keeps both alive. RTM login goes through the shared LiveManager. On success it publishes the
 * local user's profile and joins the channel. On failure it either refreshes the token or retries
 * every eight seconds. RTC connection states and leave events feed a small state machine in
 * reconnectingRtc, rtcLostReason and isFirstRtcConnect that leaves and rejoins the channel after a
 * loss. Token refreshes for both services go through requestToken and come back in onTokenReceived
 * or onError2, which are matched by request type 1, 2 or 3. Most callbacks hop to the UI thread
 * before touching this state.
 */
package com.calvevik.date.main.live.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.message.util.NetworkUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.proxy.struts.model.AgoraToken;
import com.vellarex.live.agora.proxy.struts.model.LoginState;
import com.vellarex.live.agora.proxy.struts.request.AgoraTokenRequest;
import com.vellarex.live.agora.proxy.struts.request.Request;
import com.vellarex.live.agora.proxy.struts.response.AgoraTokenResponse;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public abstract class LiveRoomActivity extends LiveBaseActivity {

    /**
     * True only when the last headset broadcast reported both a plugged state and a microphone; a
     * headset without a microphone counts as unplugged.
     */
    private boolean headsetPluggedIn;
    /**
     * Set when a lost RTC connection starts a leave-and-rejoin cycle, and cleared on the next
     * connected state (3). While set, onRequestToken ignores token requests so the rejoin path
     * alone decides what to do.
     */
    private boolean reconnectingRtc;
    /**
     * Reason code of the RTC loss that started the current rejoin, or -1 when none is pending;
     * onLeaveChannel consumes it and resets it to -1.
     */
    private int rtcLostReason = -1;
    /**
     * Lets the very first connected callback with reason 1 pass without reloading dialogs, because
     * the room is being set up then rather than recovered.
     */
    private boolean isFirstRtcConnect = true;

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tracking helper is told about every broadcast before the action is checked.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A missing extra defaults to -1, so an incomplete intent leaves the flag false.
                boolean headsetPlugged = intent.getIntExtra("state", -1) == 1;
                boolean hasMicrophone = intent.getIntExtra("microphone", -1) == 1;
                headsetPluggedIn = headsetPlugged && hasMicrophone;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStepReady(int step) {
        // The step value is ignored; any ready step starts the RTM login.
        initRtm();
    }

    protected void initRtm() {
        loginRtmClient();
    }

    private void loginRtmClient() {
        // If LiveManager already reports a connection, login is skipped and the attribute update
        // and channel join run at once. Otherwise they wait for the login result.
        if (LiveManager.getInstance().isConnected()) {
            FileLogger.write("rtm 已登录 ==== >");
            updateRtmUserAttr();
            joinRtmChannel();
        } else {
            FileLogger.write("rtm 未登录 ====>");
                // Each call makes a fresh login LiveData, so every retry registers a new observer,
                // bound to this activity's lifecycle.
                getRtmLoginResult().observe(this, new Observer<LoginState>() {
                    @Override
                    public void onChanged(LoginState loginState) {
                        onLoginResult(loginState);
                    }

                    public void onLoginResult(LoginState loginState) {
                        if (loginState.mSuccess) {
                            FileLogger.write("登录rtm 成功==== >"+loginState);
                            updateRtmUserAttr();
                            joinRtmChannel();
                        } else {
                            FileLogger.write("登录rtm 失败 尝试重试==== >"+loginState);
                            // An expired token is not retried blindly: a new RTM token is fetched,
                            // and onTokenReceived calls loginRtmClient again.
                            if (loginState.mTokenExpired) {
                                onTokenExpired();
                            } else {
                                // Logging out first clears the half-open session before the retry.
                                // The delayed stream re-enters loginRtmClient on success and on
                                // error alike, so retries repeat every 8 s until login succeeds or
                                // the token expires.
                                LiveManager.getInstance().logout();
                                // retry the login after a short delay
                                disposables.add(Observable.fromCallable(() -> true)
                                        .delay(8L, TimeUnit.SECONDS)
                                        .compose(new ResponseTransformer<>())
                                        .subscribe(result -> {
                                            loginRtmClient();
                                        }, throwable -> loginRtmClient()));
                            }
                        }
                    }
                });
        }
    }

    private LiveData<LoginState> getRtmLoginResult() {
        // The token and uid come from UserSession, so onTokenReceived must store a new RTM token
        // there before calling loginRtmClient.
        String rtmToken = UserSession.getInstance().getAgoraRtmToken();
        String agoraUid = UserSession.getInstance().getAgoraUid();
        Logger.debug("loginRtmClient rtmToken ="+rtmToken);
        return LiveManager.getInstance().login(rtmToken, agoraUid);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // The join flag is read and cleared on every state change, and only state 3 sets it again.
        // Any other state therefore leaves it false until the next successful connection.
        int rtmErrorCode = reason;
        boolean joinRtmSuccess = rtmJoinSucceeded;
        rtmJoinSucceeded = false;
        // Only reasons 3 to 6 make a stop (state 5) trigger a relogin. For example, state 5 with
        // reason 4 relogs, while state 5 with reason 2 only logs.
        boolean needRestoreChannel = rtmErrorCode == 3 || rtmErrorCode == 4 || rtmErrorCode == 5 || rtmErrorCode == 6;
        switch (state) {
            case 1:
                FileLogger.write("初始状态。SDK 未连接到 Agora RTM 系统 reason="+rtmErrorCode+": joinRtmSuccess="+joinRtmSuccess);
                // Dropping back to state 1 relogs only if the previous state had a successful
                // connection, for example state 3 followed by state 1.
                if (joinRtmSuccess) {
                    reloginRtmClient();
                }
                break;
            case 2:
                FileLogger.write("SDK 正在登录 Agora RTM 系统。");
                break;
            case 3:
                Logger.debug("onRtmConnectionStateChanged  SDK 已登录 Agora RTM 系统。");
                FileLogger.write("onRtmConnectionStateChanged  SDK 已登录 Agora RTM 系统。");
                rtmJoinSucceeded = true;
                break;
            case 4:
                FileLogger.write("onRtmConnectionStateChanged  SDK 与 Agora RTM 系统连接由于网络原因出现中断，SDK 正在尝试自动重连 Agora RTM 系统");
                break;
            case 5:
                FileLogger.write("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统。");
                if (needRestoreChannel) {
                    reloginRtmClient();
                }
                break;
            default:
                break;
        }
    }

    private void reloginRtmClient() {
        // Runs on the UI thread because loginRtmClient ends in LiveData.observe, which must be
        // called on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The join callback is registered before logout, so it is in place for the channel
                // join that the new login will trigger.
                addRtmJoinCallback(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        FileLogger.write("reloginRtmClient  leaveRtmChannel success");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        FileLogger.write("reloginRtmClient  leaveRtmChannel onFailure="+errorInfo);
                    }
                });
                // Logout success and failure both lead to a fresh login, so a failed logout never
                // stops recovery.
                getRtmClient().logout(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        FileLogger.write("reloginRtmClient  logout rtm onSuccess=");
                        // Client callbacks may arrive off the main thread, so the login is posted
                        // back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginRtmClient();
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        FileLogger.write("reloginRtmClient  logout rtm onFailure="+errorInfo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginRtmClient();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Publishes the current user's avatar, sex, id, name and uid as a JSON string through
     * LiveManager.joinRoom. If no user is cached it returns without publishing anything. The
     * result is only logged and not retried.
     */
    protected void updateRtmUserAttr() {
        String agoraUid = UserSession.getInstance().getAgoraUid();
        RtmUserInfoAttr rtmUserInfoAttr = new RtmUserInfoAttr();
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        rtmUserInfoAttr.avatar = userInfo.getAvatar();
        rtmUserInfoAttr.sex = userInfo.getSex();
        rtmUserInfoAttr.user_id = userInfo.getId();
        rtmUserInfoAttr.unique_id = agoraUid;
        rtmUserInfoAttr.name = userInfo.getName();
        String rtmUserInfoAttrJson = JsonUtils.toJson(rtmUserInfoAttr);
        LiveManager.getInstance().joinRoom(agoraUid, rtmUserInfoAttrJson).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onAttrUpdated(aBoolean);
            }

            public void onAttrUpdated(Boolean aBoolean) {
                if (aBoolean) {
                    Logger.debug("rtm 添加或更改本地用户信息成功===>");
                } else {
                    Logger.debug("rtm 添加或更改本地用户信息失败===>");
                }
            }
        });
    }

    // RTC state handling. RtcEventListener and RtmEventListener share onConnectionStateChanged,
    // which handles the RTM states here, so this stays a plain hook.
    public void onConnectionStateChanged2(final int state, final int reason) {
        // RTC states are handled on the UI thread because they change the reconnect fields and
        // call UI hooks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 1:
                        Logger.debug("onRtcConnectionStateChanged 网络连接断开== reason=>" + reason);
                        break;
                    case 2:
                        Logger.debug("onRtcConnectionStateChanged 建立网络连接中== reason=>" + reason);
                        break;
                    case 3:
                        Logger.debug("onRtcConnectionStateChanged 网络已连接== reason=>" + reason);
                        // Each connection of a room owner re-reads the intent extras, whatever the
                        // reason code.
                        if (isRoomOwner) {
                            readIntentExtras();
                        }
                        // With reason 1 there are three cases. After a rejoin the reconnect hook
                        // runs, then initDialogProvider. The first connection only clears
                        // isFirstRtcConnect. Any later connection calls initDialogProvider alone.
                        if (reason == 1) {
                            if (reconnectingRtc) {
                                onRtcReconnectJoined();
                                initDialogProvider();
                            } else if (isFirstRtcConnect) {
                                isFirstRtcConnect = false;
                            } else {
                                initDialogProvider();
                            }
                        }
                        // Cleared on every connected state so that a later loss can start a new
                        // rejoin cycle.
                        reconnectingRtc = false;
                        break;
                    case 4:
                        Logger.debug("onRtcConnectionStateChanged 重新建立网络连接中== reason=>" + reason);
                        break;
                    case 5:
                        Logger.debug("onRtcConnectionStateChanged 网络连接失败== reason=>" + reason);
                        // Only state 5 starts recovery; states 1, 2 and 4 are only logged.
                        onRtcConnectionLost(reason);
                        break;
                }
            }
        });
    }

    /**
     * Overridable hook run after reconnections; here it only logs.
     */
    protected void initDialogProvider() {
        Logger.debug("onReloadSeatInfoFromService 网络已连接===>");
    }

    /**
     * Overridable hook run when a rejoin after a loss succeeds; here it only logs.
     */
    protected void onRtcReconnectJoined() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats rtcStats) {
        Logger.debug("onRtcLeaveChannel===>" + rtcStats.users);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only on a leave started by onRtcConnectionLost, which is known from both
                // fields being set. Resetting rtcLostReason first makes a repeated leave callback
                // a no-op.
                if (reconnectingRtc && rtcLostReason != -1) {
                    int lostReason = rtcLostReason;
                    rtcLostReason = -1;
                    // Lost reason 9 is rejoined through a fresh RTC token (requestToken with
                    // joinRtc true). Any other reason rejoins with the stored token.
                    if (lostReason == 9) {
                        Logger.debug("onRtcConnectionStateChanged rtc token 失效===>");
                        requestToken(true, true);
                    } else {
                        joinRtcChannelWithUid();
                    }
                } else {
                    Logger.debug("onRtcLeaveChannel isReconnectRtcClient===>" + reconnectingRtc + ": rtcLostReason=" + rtcLostReason);
                }
            }
        });
    }

    private void onRtcConnectionLost(int reasonCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reason 3 runs the initLiveRoom hook and then still falls through to the rejoin
                // logic below.
                if (reasonCode == 3) {
                    initLiveRoom();
                }
                // With network available and no rejoin under way, the loss is recorded and the
                // channel is left; onLeaveChannel then performs the rejoin. If leaveChannel
                // returns non-zero, no leave callback carries the reason, so it is cleared and the
                // failure hook runs.
                if (!reconnectingRtc && NetworkUtil.isNetworkAvailable(LiveRoomActivity.this.getApplicationContext())) {
                    reconnectingRtc = true;
                    rtcLostReason = reasonCode;
                    int rtcResult = LiveRoomActivity.this.getRtcEngine().leaveChannel();
                    if (rtcResult != 0) {
                        rtcLostReason = -1;
                        hasRequiredPermissions();
                    }
                } else if (!reconnectingRtc && rtcLostReason == -1) {
                    hasRequiredPermissions();
                }
            }
        });
    }

    /**
     * Overridable hook for an RTC connection that cannot be recovered; here it only logs.
     */
    protected void hasRequiredPermissions() {
        Logger.debug("onRtcConnectFail ===>");
    }

    /**
     * Overridable hook for lost reason 3; here it only logs.
     */
    protected void initLiveRoom() {
        Logger.debug("onConnectionChangedBannedByServer ===>");
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        //token 即将失效
        Logger.debug("rtc token 即将失效 old token===>" + token);
        FileLogger.write("rtc token 即将失效 old token===>" + token);
        // An expiring token is renewed in place (joinRtc false), without leaving the channel.
        requestToken(true, false);
    }

    /**
     * Request type 1 renews the RTC token, 3 fetches an RTC token and rejoins, and 2 fetches an
     * RTM token. onError2 maps these same codes back to retries.
     */
    private void requestToken(boolean rtc, boolean joinRtc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtc) {
                    // A room id of 0 means no room to scope the token to, so the RTC request is
                    // dropped with a log and not retried.
                    if (roomId != 0) {
                        AgoraTokenRequest tokenRequest = new AgoraTokenRequest();
                        tokenRequest.type = "rtc";
                        tokenRequest.rid = String.valueOf(roomId);
                        tokenRequest.userToken = UserSession.getInstance().getAccessToken();
                        callAgoraProxy(joinRtc ? 3 : 1, tokenRequest);
                    } else {
                        Log.e("sws","rid无效 无法更新token ====>");
                    }
                } else {
                    AgoraTokenRequest tokenRequest = new AgoraTokenRequest();
                    tokenRequest.type = "rtm";
                    tokenRequest.userToken = UserSession.getInstance().getAccessToken();
                    callAgoraProxy(2, tokenRequest);
                }
            }
        });
    }

    @Override
    public void onTokenReceived(boolean rtc, boolean rtcToken, AgoraTokenResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Responses that arrive while the activity is finishing are discarded.
                if (isFinishing) {
                    return;
                }
                AgoraToken info = response.info;
                // An empty or missing token changes nothing and is only logged.
                if (info != null && !TextUtils.isEmpty(info.token)) {
                    if (rtcToken) {
                        // The new RTC token is stored in the profile first. Then either the
                        // channel is rejoined or the running engine is renewed.
                        getLiveSession().getProfile().setRtcToken(info.token);
                        if (rtc) {
                            Logger.debug("renewToken joinRtcChannelFunc===>");
                            FileLogger.write("renewToken joinRtcChannelFunc===>");
                            joinRtcChannelWithUid();
                        } else {
                            int rtcResult = getRtcEngine().renewToken(info.token);
                            Logger.debug("renewToken rtc token result===>" + rtcResult);
                            FileLogger.write("renewToken rtc token result===>" + rtcResult);
                        }
                    } else {
                        // Stored in UserSession, because getRtmLoginResult reads it from there,
                        // and in the profile.
                        UserSession.getInstance().setAgoraRtmToken(info.token);
                        getLiveSession().getProfile().setRtmToken(info.token);
                        Logger.debug("更新rtm token ===>" + rtmJoinSucceeded);
                        FileLogger.write("更新rtm token ===>" + rtmJoinSucceeded);
                       // Without a successful connection a renew has nothing to apply to.
                       // setConnected(false) forces loginRtmClient into the login branch instead
                       // of the already-connected branch.
                       if (!rtmJoinSucceeded) {
                            LiveManager.getInstance().setConnected(false);
                            loginRtmClient();
                        } else {
                            getRtmClient().renewToken(info.token, new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Logger.debug("更新rtm token 成功===>");
                                    FileLogger.write("更新rtm token 成功===>");
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    Logger.debug("更新rtm token 失败===>"+errorInfo);
                                    FileLogger.write("更新rtm token 失败===>"+errorInfo);
                                    // Error code 102, or a join flag that dropped while the renew
                                    // was pending, falls back to a full login with the new token.
                                    if (errorInfo.getErrorCode() == 102 || !rtmJoinSucceeded) {
                                        FileLogger.write("更新rtm token 失败 调用 joinRoom 重新加入rtm client===>"+errorInfo);
                                        LiveManager.getInstance().setConnected(false);
                                        loginRtmClient();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Logger.debug("renewToken rtc info===>" + info);
                }
            }
        });
    }

    @Override
    public void onRequestToken() {
        Logger.debug("onRtcRequestToken===>");
        FileLogger.write("onRtcRequestToken===>");
        //rtc token 过期，重新申请
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing) {
                    return;
                }
                // No rejoin is requested without a channel name, or while a loss-driven rejoin is
                // running, because onLeaveChannel already chooses between a fresh token and a
                // plain rejoin.
                if (TextUtils.isEmpty(channelName) || reconnectingRtc || rtcLostReason != -1) {
                    Logger.debug("onRtcRequestToken no operate===>: isReconnectRtcClient=" + reconnectingRtc + "; rtcLostReason=" + rtcLostReason + ": rtcChannelName=" + channelName);
                } else {
                    requestToken(true, true);
                }
            }
        });
    }

    @Override
    public void onTokenExpired() {
        //token 过期重新申请
        FileLogger.write("rtm token 过期 刷新token===>");
        // A new RTM token is fetched; onTokenReceived then renews it or logs in again, depending
        // on rtmJoinSucceeded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestToken(false, false);
            }
        });
    }

    @Override
    public void onError2(final int requestType, int error, String msg) {
        // Errors are logged even when the activity is finishing; only the retry is skipped.
        Logger.error("request:" + Request.getRequestString(requestType) + " error:" + error + " msg:" + msg);
        FileLogger.write("request:" + Request.getRequestString(requestType) + " error:" + error + " msg:" + msg);
        if (isFinishing) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each failure re-issues the same kind of token request at once, and no retry
                // count is kept here. An unknown request type is only logged.
                switch (requestType) {
                    case 1:
                        onTokenPrivilegeWillExpire(null);
                        break;
                    case 2:
                        onTokenExpired();
                        break;
                    case 3:
                        requestToken(true, true);
                        break;
                }
            }
        });
    }

    /**
     * Restarts camera capture only for the room owner, and only when the Agora configuration is
     * enabled.
     */
    protected void restartRtcIfReady() {
        if (isRoomOwner && AgoraConfig.enabled) {
            startCameraCapture();
        }
    }

    /**
     * Empty hook called for the room owner on every RTC connection.
     */
    protected void readIntentExtras() {
    }

    @Override
    public void finish() {
        super.finish();
        // The cached user is refreshed after the screen is closed, with false passed to
        // refreshUser.
        UserSession.getInstance().refreshUser(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
