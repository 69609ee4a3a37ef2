/*
 * Wraps one Agora RTC engine and one RTM client built from the same app id, and tracks whether RTM
 * login has succeeded. The constructor creates both: RTC callbacks go to a shared
 * RtcEventDispatcher, which listeners join through addEventListener, and RTM callbacks go to the
 * RtmManager singleton. Login, attribute reads and attribute writes return LiveData that SDK
 * callbacks fill later, and the volatile loggedIn flag is set by those callbacks, logoutRtm and
 * release. Call release last, because it destroys the RTC engine and releases the RTM client.
 */
package com.vellarex.live.agora;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvishew.xlog.XLog;
import com.vellarex.live.agora.event.RtcEventDispatcher;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.log.LogDir;
import com.vellarex.live.agora.proxy.struts.model.LoginState;
import com.vellarex.live.agora.rtm.RtmManager;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmStatusCode;

import java.util.ArrayList;
import java.util.List;

public class AgoraClient {

    private final RtcEventDispatcher eventDispatcher = new RtcEventDispatcher();

    private RtcEngine rtcEngine;

    private RtmClient rtmClient;

    /**
     * Volatile so that writes made inside SDK callbacks are seen by callers of isLoggedIn on other
     * threads.
     */
    private volatile boolean loggedIn;

    public AgoraClient(final Context context, final String appId) {
        initEngines(context, appId);
    }

    /**
     * If any call throws, the exception is only printed and the fields after it stay null, so
     * rtcEngine can be set while rtmClient is null; the RTM methods below check for that, and the
     * getters may return null.
     */
    private void initEngines(Context context, String appId) {
        try {
            rtcEngine = RtcEngine.create(context, appId, eventDispatcher);
            rtcEngine.enableVideo();
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.enableDualStreamMode(true);
            // Reports speaker volumes every 300 ms with a smoothing factor of 3.
            rtcEngine.enableAudioVolumeIndication(300, 3, false);

            // 设置 RTC SDK 的日志文件
            rtcEngine.setLogFile(LogDir.getRtcLogPath(context));


            // 创建一个 RTM 实例
            rtmClient = RtmClient.createInstance(context, appId, RtmManager.getInstance());
            rtmClient.setLogFile(LogDir.getRtmLogPath(context));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    public void addEventListener(RtcEventListener listener) {
        eventDispatcher.addListener(listener);
    }

    public void removeEventListener(RtcEventListener listener) {
        eventDispatcher.removeListener(listener);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * The returned LiveData starts empty and gets one LoginState: immediately when rtmClient is
     * null, otherwise when the RTM login callback fires.
     */
    public LiveData<LoginState> login(String token, String userId) {
        MutableLiveData<LoginState> loginData = new MutableLiveData<>();
        doLogin(token, userId, loginData);
        return loginData;
    }

    /**
     * 登录
     *
     * @param token         登录令牌
     * @param userId        用户id
     * @param loginLiveData 登录状态
     */
    private void doLogin(String token, String userId, MutableLiveData<LoginState> loginLiveData) {
        // setValue is synchronous and LiveData requires it on the main thread, so login must be
        // called there; the callbacks use postValue instead.
        if (rtmClient == null) {
            loginLiveData.setValue(LoginState.fail());
            return;
        }
        rtmClient.login(token, userId, new ResultCallback() {
            @Override
            public void onSuccess(Object responseInfo) {
                loginLiveData.postValue(LoginState.success());
                AgoraClient.this.loggedIn = true;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();
                // Invalid, expired and unauthorized tokens all map to one tokenExpired state that
                // carries the raw RTM code.
                if (errorCode == RtmStatusCode.LoginError.LOGIN_ERR_INVALID_TOKEN
                        || errorCode == RtmStatusCode.LoginError.LOGIN_ERR_TOKEN_EXPIRED
                        || errorCode == RtmStatusCode.LoginError.LOGIN_ERR_NOT_AUTHORIZED) {
                    loginLiveData.postValue(LoginState.tokenExpired().withErrorCode(errorCode));
                } else if (errorCode == RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN) {
                    // After an already-logged-in error the client logs out, and the original error
                    // code is posted as a plain failure whether or not that logout succeeds.
                    getRtmClient().logout(new ResultCallback() {
                        @Override
                        public void onSuccess(Object responseInfo) {
                            loginLiveData.postValue(LoginState.fail().withErrorCode(errorCode));
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            loginLiveData.postValue(LoginState.fail().withErrorCode(errorCode));
                        }
                    });
                } else {
                    loginLiveData.postValue(LoginState.fail().withErrorCode(errorCode));
                }

                // Runs for every failure branch, including right after the logout above starts and
                // before it completes.
                AgoraClient.this.loggedIn = false;
            }
        });
    }

    /**
     * Posts the list on success and null on failure; if rtmClient is null, nothing is ever posted
     * and observers get no callback.
     */
    public LiveData<List<RtmAttribute>> getUserAttributes(String userId) {
        MutableLiveData<List<RtmAttribute>> attributes = new MutableLiveData<>();
        if (rtmClient != null) {
            rtmClient.getUserAttributes(userId, new ResultCallback<List<RtmAttribute>>() {
                @Override
                public void onSuccess(List<RtmAttribute> responseInfo) {
                    attributes.postValue(responseInfo);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    attributes.postValue(null);
                }
            });
        }
        return attributes;
    }

    /**
     * Sends a one-element list, so only this key is added or updated; true or false comes from the
     * callback, and nothing is posted when rtmClient is null.
     */
    public LiveData<Boolean> updateLocalUserAttribute(String key, String value) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (rtmClient != null) {
            List<RtmAttribute> attributeList = new ArrayList<>(1);
            attributeList.add(new RtmAttribute(key, value));
            rtmClient.addOrUpdateLocalUserAttributes(attributeList, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    result.postValue(true);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    result.postValue(false);
                }
            });
        }
        return result;
    }

    /**
     * Only a successful logout clears loggedIn; a failure is logged and leaves the flag unchanged.
     */
    public void logoutRtm() {
        if (rtmClient != null) {
            rtmClient.logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    XLog.i("rtmLogout  success");
                    loggedIn = false;
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    XLog.i("rtmLogout  onFailure==>" + errorInfo.toString());
                }
            });
        }
    }


    /**
     * RtcEngine.destroy is static and tears down the engine instance. logout(null) reports no
     * result, and release runs right after without waiting for it; loggedIn is cleared either way.
     */
    public void release() {
        if (rtcEngine != null) {
            RtcEngine.destroy();
        }

        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
        }
        loggedIn = false;
    }
}
