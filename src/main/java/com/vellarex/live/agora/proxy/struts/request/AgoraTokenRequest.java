/*
 * Form fields for a token request; the type "rtc" marks an RTC token.
 */
package com.vellarex.live.agora.proxy.struts.request;

public class AgoraTokenRequest {
    public String userToken;
    public String type;
    public String rid;
}
