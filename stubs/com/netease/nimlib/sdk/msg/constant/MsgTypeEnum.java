// Stand-in for NetEase NIM's MsgTypeEnum: the kind of content a message carries.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef(-1), text(0), image(1), audio(2), video(3), location(4), file(5), notification(6), avchat(7), tip(8),
    robot(9), nrtc_netcall(10), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
