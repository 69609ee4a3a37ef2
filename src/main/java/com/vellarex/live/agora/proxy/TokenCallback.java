/*
 * Receives token fetch outcomes: a success with refresh and RTC flags, or an error code together
 * with the request type.
 */
package com.vellarex.live.agora.proxy;

import com.vellarex.live.agora.proxy.struts.response.AgoraTokenResponse;

public interface TokenCallback {

    void onTokenReceived(boolean isRefresh, boolean isRtc, AgoraTokenResponse token);

    void onError2(int requestType, int errorCode, String message);

}
