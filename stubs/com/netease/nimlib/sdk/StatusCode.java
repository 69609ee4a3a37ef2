// Stand-in for NetEase NIM's StatusCode: the login state of the in-memory IM stand-in.
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID, UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, SYNCING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT,
    FORBIDDEN, VER_ERROR, PWD_ERROR, DATA_UPGRADE;
}
