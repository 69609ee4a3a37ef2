package com.vellarex.live.agora.proxy.struts.request;

/**
 * The request types AgoraProxy.sendRequest takes, with their names for logs.
 */
public class Request {

    /** Fetch an RTC token. */
    public static final int RTC_TOKEN = 1;
    /** Fetch an RTM token. */
    public static final int RTM_TOKEN = 2;
    /** Refresh the token of the current session. */
    public static final int REFRESH_TOKEN = 3;

    private Request() {
    }

    public static String getRequestString(int type) {
        switch (type) {
            case RTC_TOKEN:
                return "rtc_token";
            case RTM_TOKEN:
                return "rtm_token";
            case REFRESH_TOKEN:
                return "refresh_token";
            default:
                return "unknown(" + type + ")";
        }
    }
}
