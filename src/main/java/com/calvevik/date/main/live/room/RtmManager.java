/*
 * Keeps the signed-in user in an RTM messaging channel for a room. `start` either logs in, or,
 * when already connected, publishes user attributes and joins the channel. Failed logins and joins
 * are retried after 10 seconds through delayed Rx observables held in `disposables`, and the
 * outcome reaches each `Listener` through `onChannelStatusChanged`. After a successful join with a
 * room id, a connection listener watches state changes: it logs out and back in on some aborts and
 * disconnects, and it refreshes the token from the server on expiry. The `destroyed` flag, set by
 * `destroy` and cleared by `start`, turns late callbacks into no-ops.
 */
package com.calvevik.date.main.live.room;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.model.LiveDataRespData;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.proxy.struts.model.AgoraToken;
import com.vellarex.live.agora.proxy.struts.model.LoginState;
import com.vellarex.live.agora.rtm.RtmConnectionListener;
import com.vellarex.live.agora.rtm.RtmEventListener;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmStatusCode;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RtmManager {

    /**
     * Plain list, filled by `addListener`, which skips entries already present.
     */
    private final List<Listener> listeners = new ArrayList<>(2);
    private boolean destroyed;
    private String roomId;
    /**
     * Both counters start at Integer.MAX_VALUE, so retries are practically unlimited. Each retry
     * decrements its counter, and a failure is reported only once it reaches 0.
     */
    private int loginRetriesLeft;
    private int joinRetriesLeft;
    private String channelName;
    /**
     * One-shot gate on reconnecting. It is cleared when a logout/login cycle begins and set again
     * only on CONNECTED or `destroy`, so at most one such cycle runs until a connection succeeds.
     */
    private boolean canReconnect = true;
    /**
     * True only after a CONNECTED state. Every other state change sets it back to false.
     */
    protected boolean connected;
    /**
     * Holds pending retry timers. Clearing it on login/join success or on `destroy` cancels any
     * retry still waiting.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    private final com.vellarex.live.agora.rtm.RtmManager rtmHelper;
    /**
     * Registered with the helper only after a successful join while `roomId` is set.
     */
    private final RtmConnectionListener connectionListener = new RtmConnectionListener() {

        @Override
        public void onTokenExpired() {
            fetchRtmToken();
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (destroyed) {
                return;
            }
            // Only reasons 3, 5 or 6 allow a reconnect, and this is checked only for ABORTED.
            boolean needReconnect = reason == 3 || reason == 5 || reason == 6;
            // Read before the reset, so DISCONNECTED reconnects only if the previous state was
            // CONNECTED. Example: CONNECTED then DISCONNECTED gives `lastConnected` true and a
            // logout/login, while CONNECTING then DISCONNECTED does nothing.
            final boolean lastConnected = connected;
            connected = false;
            switch (state) {
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                    connected = true;
                    canReconnect = true;
                    Logger.debug("onRtmConnectionStateChanged  SDK 已登录 Agora RTM 系统。");
                    break;
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                    Logger.debug("onRtmConnectionStateChanged  SDK 与 Agora RTM 系统连接由于网络原因出现中断，SDK 正在尝试自动重连 Agora RTM 系统");
                    break;
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                    Logger.debug("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统。");
                    reconnectRtm(needReconnect);
                    break;
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING:
                    Logger.debug("SDK 正在登录 Agora RTM 系统。");
                    break;
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED:
                    Logger.debug("初始状态。SDK 未连接到 Agora RTM 系统 reason = " + reason);
                    reconnectRtm(lastConnected);
                    break;
            }
        }
    };

    /**
     * 退出当前频道
     */
    private final ResultCallback<Void> leaveCallback = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void unused) {
            FileLogger.log("leaveRtmChannel  success");
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            FileLogger.log("leaveRtmChannel  onFailure ==" + errorInfo);
        }
    };

    /**
     * Package-private. The helper gets the current client and a main-looper handler.
     */
    RtmManager() {
        resetRetryCounters();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        rtmHelper = com.vellarex.live.agora.rtm.RtmManager.getInstance();
        rtmHelper.setRtmClient(getRtmClient());
        rtmHelper.setHandler(new Handler(Looper.getMainLooper()));
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Reusable after `destroy`: it clears the flag, restores full retry counts and rebinds the
     * helper to the current client before either path.
     */
    public void start() {
        destroyed = false;
        resetRetryCounters();
        // LiveManager makes a new client after a release (sign-out and in again): use the current one.
        rtmHelper.setRtmClient(getRtmClient());
        if (LiveManager.getInstance().isConnected()) {
            FileLogger.log("rtm 已登录 ====" + " >");
            updateUserAttributes();
            joinChannel();
        } else {
            FileLogger.log("rtm 未登录 ====>");
            loginRtm();
        }
    }

    private void resetRetryCounters() {
        loginRetriesLeft = Integer.MAX_VALUE;
        joinRetriesLeft = Integer.MAX_VALUE;
    }

    /**
     * 更新 token
     */
    private void fetchRtmToken() {
        // Captured so a response can be matched against the channel that was current when the
        // request was sent. Without both a channel and a room id, no request is made.
        final String expectedChannel = channelName;
        if (TextUtils.isEmpty(expectedChannel) || TextUtils.isEmpty(roomId)) {
            return;
        }
        Logger.debug("fetchRtcToken===>" + channelName);
        // Asks the server for a fresh token, passing the room id, type "rtm" and the session
        // access token.
        LiveData<LiveDataRespData<AgoraToken>> liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.apiUrl("/room/roomV1/refreshSwToken"))
                .addParam("rid", roomId)
                .addParam("type", "rtm")
                .addParam("access_token", UserSession.getInstance().getAccessToken()))
                .requestLiveData(AgoraToken.class, true);
        if (liveData != null) {
            liveData.observeForever(new Observer<LiveDataRespData<AgoraToken>>() {
                @Override
                public void onChanged(LiveDataRespData<AgoraToken> data) {
                    // A response for an old or cleared channel is dropped, so a token for a
                    // previous room is never applied.
                    if (TextUtils.isEmpty(channelName) || !TextUtils.equals(expectedChannel, channelName)) {
                        Logger.debug("rtm renewToken === 请求频道和当前频道不一致 mRtcChannelName=" + channelName + "; old =" + expectedChannel);
                        return;
                    }
                    if (data.success) {
                        AgoraToken token = data.mData;
                        if (token != null) {
							// The token is stored in the LiveManager profile, then renewed on the
							// live client.
							LiveManager.getInstance().getSettings().getProfile().setRtmToken(token.token);
                            renewToken(token.token, new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Logger.debug("rtm   renewToken onSuccess=");
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    // On a failed renewal, a reconnect is forced only for error
                                    // code 102 or while not connected. LiveManager is first marked
                                    // disconnected.
                                    if (errorInfo.getErrorCode() == 102 || !connected) {
                                        Logger.debug("更新rtm token 失败 调用 joinRoom 重新加入rtm client===>" + errorInfo);
                                        LiveManager.getInstance().setConnected(false);
                                        reconnectRtm(true);
                                    }
                                }
                            });
                        }
                    } else {
                        ApiErrorHandler.handleError(data.mException);
                    }
                }
            });
        }
    }

    private void registerConnectionListener() {
        rtmHelper.addListener(connectionListener);
    }

    /**
     * Does nothing when `needReconnect` is false, and only logs when the gate is closed. Login
     * follows logout whether the logout succeeds or fails.
     */
    private void reconnectRtm(boolean needReconnect) {
        if (needReconnect) {
            if (canReconnect) {
                canReconnect = false;
                Logger.debug("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统, 开始重连===>");
                logoutRtm(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Logger.debug("logoutRtm  success");
                        loginRtm();
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Logger.debug("logoutRtm  errorInfo =" + errorInfo);
                        loginRtm();
                    }
                });
            } else {
                Logger.debug("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统, 尝试重连失败===>");
            }
        }
    }

    /**
     * Logs in with the session's RTM token and uid. On success it cancels pending retries,
     * publishes attributes and joins. An expired token tells listeners and stops retrying. Any
     * other failure retries after 10 seconds until `loginRetriesLeft` reaches 0.
     */
    public void loginRtm() {
        String rtmToken = UserSession.getInstance().getAgoraRtmToken();
        String rtmUid = UserSession.getInstance().getAgoraUid();
        FileLogger.log("loginRtmClient rtmUid=" + rtmUid);
        LiveData<LoginState> liveData = LiveManager.getInstance().login(rtmToken, rtmUid);
        liveData.observeForever(new Observer<LoginState>() {
            @Override
            public void onChanged(LoginState state) {
                FileLogger.log("rtmLogin = " + state);
                if (destroyed || state == null) {
                    return;
                }
                if (state.mSuccess) {
                    disposables.clear();
                    updateUserAttributes();
                    joinChannel();
                } else {
                    if (state.mTokenExpired) {
                        notifyTokenExpired();
                    } else {
                        if (loginRetriesLeft != 0) {
                            --loginRetriesLeft;
                            // The delayed timer sends both its value and any error to `loginRtm`,
                            // so a failing timer still triggers a login.
                            disposables.add(Observable.fromCallable(() -> true)
                                    .delay(10L, TimeUnit.SECONDS).compose(new ResponseTransformer<>())
                                    .subscribe((io.reactivex.functions.Consumer<Boolean>) this::retryLogin, this::retryLogin));
                        } else {
                            notifyJoinResult(false);
                        }
                    }
                }
            }

            private void retryLogin(Boolean unused) throws Exception {
                loginRtm();
            }

            private void retryLogin(Throwable t) throws Exception {
                loginRtm();
            }
        });
    }

    /**
     * The leave is started with the shared logging callback, and logout is called right after
     * without waiting for the leave result.
     */
    public void logoutRtm(ResultCallback<Void> callback) {
        leaveChannel(leaveCallback);
        getRtmClient().logout(callback);
    }

    /**
     * Passes the current `channelName`, which is null after `destroy`.
     */
    private void notifyJoinResult(boolean success) {
        for (Listener listener : listeners) {
            listener.onChannelStatusChanged(success, channelName);
        }
    }

    private void notifyTokenExpired() {
        for (Listener listener : listeners) {
            listener.onTokenExpired();
        }
    }

    /**
     * 更新attr
     */
    public void updateUserAttributes() {
        String unique_id = UserSession.getInstance().getAgoraUid();

        RtmUserInfoAttr userAttr = new RtmUserInfoAttr();
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        userAttr.avatar = userInfo.getAvatar();
        userAttr.sex = userInfo.getSex();
        userAttr.user_id = userInfo.getId();
        userAttr.unique_id = unique_id;
        userAttr.name = userInfo.getName();
        String json = JsonUtils.toJson(userAttr);
        LiveManager.getInstance().joinRoom(unique_id, json);
    }

    private void joinChannel() {
        FileLogger.log("joinChannel = " + channelName);
        rtmHelper.joinChannel(channelName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                FileLogger.log("on rtm join channel success " + channelName + ": mIsDestroy=" + destroyed);
                // A join that completes after `destroy` is left straight away and reported to no
                // one.
                if (destroyed) {
                    leaveChannel(leaveCallback);
                    return;
                }
                if (!TextUtils.isEmpty(roomId)) {
                    registerConnectionListener();
                }
                disposables.clear();
                notifyJoinResult(true);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                FileLogger.log("rtm join channel failed " + channelName + " msg:" + errorInfo.toString() + ": mIsDestroy=" + destroyed);
                if (destroyed) {
                    return;
                }
                // A failure is reported once retries run out. Timer errors are swallowed, so a
                // failing timer makes no retry.
                if (joinRetriesLeft == 0) {
                    notifyJoinResult(false);
                    return;
                }
                --joinRetriesLeft;
                disposables.add(Observable.fromCallable(() -> true)
                        .delay(10L, TimeUnit.SECONDS)
                        .compose(new ResponseTransformer<>())
                        .subscribe((io.reactivex.functions.Consumer<Boolean>) this::retryJoin, throwable -> {
                        }));
            }

            // A retry first leaves the channel. A successful leave rejoins, and a failed leave
            // reports failure, unless destroyed or the channel was cleared meanwhile.
            private void retryJoin(Boolean unused) throws Exception {
                if (destroyed || TextUtils.isEmpty(channelName)) {
                    return;
                }
                boolean result = leaveChannel(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (destroyed || TextUtils.isEmpty(channelName)) {
                            return;
                        }
                        FileLogger.log("joinChannel leaveRtmChannel success ==" + channelName);
                        joinChannel();
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (destroyed || TextUtils.isEmpty(channelName)) {
                            return;
                        }
                        notifyJoinResult(false);
                    }
                });

                // A true return from `leaveChannel` triggers an immediate rejoin here, independent
                // of the leave callback.
                if (result) {
                    FileLogger.log("joinChannel leaveRtmChannel fail ==" + channelName);
                    joinChannel();
                }
            }
        });
    }

    public com.vellarex.live.agora.rtm.RtmManager getRtmHelper() {
        return rtmHelper;
    }

    public boolean leaveChannel(ResultCallback<Void> resultCallback) {
        return rtmHelper.leaveChannel(resultCallback);
    }

    public void addRtmListener(RtmEventListener listener) {
        rtmHelper.addListener(listener);
    }

    public void removeRtmListener(RtmEventListener listener) {
        rtmHelper.removeListener(listener);
    }

    /**
     * Clears room state, cancels pending retries, reopens the reconnect gate, unregisters the
     * connection listener and leaves the channel, logging the leave result. The RTM client itself
     * stays logged in.
     */
    public void destroy() {
        destroyed = true;
        roomId = null;
        channelName = null;
        disposables.clear();
        canReconnect = true;
        connected = false;

        removeRtmListener(connectionListener);
        Logger.debug("rtm onDestroy leaveRtmChannel result===>" + leaveChannel(leaveCallback));
    }

    public interface Listener {
        void onChannelStatusChanged(boolean success, String channel);

        void onTokenExpired();
    }

    /**
     * Read from LiveManager on every call rather than cached, because LiveManager may create a new
     * client.
     */
    private RtmClient getRtmClient() {
        return LiveManager.getInstance().getRtmClient();
    }

    /**
     * 更新token
     */
    public void renewToken(String token, ResultCallback<Void> resultCallback) {
        getRtmClient().renewToken(token, resultCallback);
    }
}
