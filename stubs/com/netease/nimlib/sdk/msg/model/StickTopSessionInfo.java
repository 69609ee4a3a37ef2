// Stand-in for NetEase NIM's StickTopSessionInfo: a conversation pinned to the top.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class StickTopSessionInfo {
    private final String sessionId;
    private final SessionTypeEnum sessionType;

    public StickTopSessionInfo(String sessionId, SessionTypeEnum sessionType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }
}
