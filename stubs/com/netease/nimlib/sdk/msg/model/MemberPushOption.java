// Stand-in for NetEase NIM's MemberPushOption: a forced push for @-mentioned team members.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class MemberPushOption implements Serializable {
    private boolean forcePush;
    private String forcePushContent;

    public void setForcePush(boolean forcePush) {
        this.forcePush = forcePush;
    }

    public void setForcePushContent(String forcePushContent) {
        this.forcePushContent = forcePushContent;
    }
}
