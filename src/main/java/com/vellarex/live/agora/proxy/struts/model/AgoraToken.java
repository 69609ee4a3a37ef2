/*
 * Holds the token string returned in a token response's info field.
 */
package com.vellarex.live.agora.proxy.struts.model;

public class AgoraToken {
    public String token;

    @Override
    public String toString() {
        return "AgoraToken{" +
                "token='" + token + '\'' +
                '}';
    }
}
