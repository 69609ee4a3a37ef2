/*
 * Handles RTC engine callbacks for the current room. Connection-state changes are posted to the
 * main executor, where they track whether the channel join succeeded and notify an optional
 * LiveCallback. Token-expiry and token-request events fetch a fresh RTC token from the server and
 * apply it to the engine. RtcController sets channelName and roomId before each join and clears
 * them on release; both must be present for a token request, and channelName is also used to drop
 * late responses meant for another channel.
 */
package com.calvevik.date.main.live.room;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.main.live.callback.LiveCallback;
import com.calvevik.date.model.LiveDataRespData;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.event.RtcEventAdapter;
import com.vellarex.live.agora.proxy.struts.model.AgoraToken;

import io.agora.rtc.Constants;

public class RtcEventHandler extends RtcEventAdapter {

    private String channelName;
    private String roomId;
    private LiveCallback connectionListener;

    /**
     * Set only by a CONNECTED state whose reason is join success. It is cleared on disconnect,
     * reconnecting and failure, and by resetJoined, and it gates the user callbacks and the
     * disconnect notice.
     */
    private boolean joined;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setConnectionListener(LiveCallback connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void resetJoined() {
        joined = false;
    }

    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
    }

    @Override
    public void onUserJoined(long uid, int elapsed) {
        Logger.debug("onRtcUserJoined uid=>" + uid);
        if (joined) {
            onRemoteUserChanged(uid);
        }
    }

    @Override
    public void onUserOffline(long uid, int reason) {
        Logger.debug("onRtcUserOffline uid=>" + uid);
        if (joined) {
            onRemoteUserChanged(uid);
        }
    }

    private void onRemoteUserChanged(long uid) {

    }

    @Override
    public void onConnectionStateChanged(final int state, final int reason) {
        // The state is handled on the main executor, so joined and the listener calls are touched
        // on that thread instead of the engine's callback thread.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                handleConnectionStateChanged(state, reason);
            }
        });
    }

    private void handleConnectionStateChanged(int state, int reason) {
        switch (state) {
            case Constants.CONNECTION_STATE_DISCONNECTED:
                Logger.debug("onRtcConnectionStateChanged 网络连接断开== reason=>" + reason);
                // onRelease fires only after a successful join, so a disconnect that happens
                // before joining sends no notice.
                if (joined) {
                    if (connectionListener != null) {
                        connectionListener.onRelease();
                    }
                }
                joined = false;
                break;
            case Constants.CONNECTION_STATE_CONNECTING:
                Logger.debug("onRtcConnectionStateChanged 建立网络连接中== reason=>" + reason);
                break;
            case Constants.CONNECTION_STATE_RECONNECTING:
                Logger.debug("onRtcConnectionStateChanged 重新建立网络连接中== reason=>" + reason);
                joined = false;
                break;
            case Constants.CONNECTION_STATE_CONNECTED:
                Logger.debug("onRtcConnectionStateChanged 网络已连接== reason=>" + reason);
                // Only a join-success reason marks the channel joined and calls onStop. Any other
                // CONNECTED reason leaves joined unchanged.
                if (reason == Constants.CONNECTION_CHANGED_JOIN_SUCCESS) {
                    joined = true;
                    if (connectionListener != null) {
                        connectionListener.onStop();
                    }
                }
                break;
            case Constants.CONNECTION_STATE_FAILED:
                Logger.debug("onRtcConnectionStateChanged 网络连接失败== reason=>" + reason + ": mJoinRtcSuccess=" + joined);
                // 失败原因码：4、9、6、8 分别走不同的处理
                if (reason == 4) {
                    if (connectionListener != null) {
                        connectionListener.onStart();
                    }
                } else if (reason == 9) {
                    onRequestToken();
                } else if (reason == 6 || reason == 8) {
                    onRequestToken();
                }
                joined = false;
                break;
        }
    }

    /**
     * Posts to the main executor, not to a background worker.
     */
    private void runOnWorker(Runnable runnable) {
        TaskExecutor.getInstance().getMainExecutor().execute(runnable);
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        fetchRtcToken();
    }

    @Override
    public void onRequestToken() {
        fetchRtcToken();
    }

    /**
     * Needs both a channel and a room id, so after release, when both are null, expiry events do
     * nothing. The channel name is captured before the request and compared when the response
     * arrives, so a token for a channel that was left or changed in the meantime is discarded.
     */
    private void fetchRtcToken() {
        final String old = channelName;
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(roomId)) {
            return;
        }
        Logger.debug("fetchRtcToken===>" + channelName);
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiUrl("/room/roomV1/refreshSwToken"))
                .addParam("rid", roomId)
                .addParam("type", "rtc")
                .addParam("access_token", UserSession.getInstance().getAccessToken());
        LiveData<LiveDataRespData<AgoraToken>> data = request.requestLiveData(AgoraToken.class, true);
        // If no LiveData is returned, the method exits without observing anything.
        if (data == null) {
            return;
        }
        data.observeForever(new Observer<LiveDataRespData<AgoraToken>>() {
            @Override
            public void onChanged(LiveDataRespData<AgoraToken> respData) {
                if (TextUtils.isEmpty(channelName) || !TextUtils.equals(old, channelName)) {
                    Logger.debug("rtc renewToken === 请求频道和当前频道不一致 mRtcChannelName=" + channelName + "; old =" + old);
                    return;
                }
                if (respData.success) {
                    AgoraToken token = respData.mData;
                    if (token != null) {
                        // The token is stored in the shared profile first, so a later
                        // doJoinChannel uses it. It is then pushed to the live engine through the
                        // manager's controller.
                        LiveManager.getInstance().getSettings().getProfile().setRtcToken(token.token);
                        int result = LiveRoomManager.getInstance().getRtcController().renewRtcToken(token.token);
                        Logger.debug("rtc   renewToken === result=" + result);
                    }
                } else {
                    // Failures go to the shared error handler, and the previously stored token is
                    // left in place.
                    ApiErrorHandler.handleError(respData.mException);
                }
            }
        });
    }
}
