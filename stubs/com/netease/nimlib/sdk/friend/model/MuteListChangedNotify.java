// Stand-in for NetEase NIM's MuteListChangedNotify: an account was muted or unmuted.
package com.netease.nimlib.sdk.friend.model;

import java.io.Serializable;

public class MuteListChangedNotify implements Serializable {
    private final String account;
    private final boolean mute;

    public MuteListChangedNotify(String account, boolean mute) {
        this.account = account;
        this.mute = mute;
    }

    public String getAccount() {
        return account;
    }

    public boolean isMute() {
        return mute;
    }
}
