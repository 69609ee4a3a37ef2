/*
 * Token response envelope whose info holds the token on success.
 */
package com.vellarex.live.agora.proxy.struts.response;

import com.vellarex.live.agora.proxy.struts.model.AgoraToken;

public class AgoraTokenResponse extends AbsResponse {
    public AgoraToken info;
}
