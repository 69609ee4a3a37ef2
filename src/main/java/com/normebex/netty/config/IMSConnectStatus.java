/*
 * Lists the connection states, each paired with a fixed code and a readable message; ReconnectTask
 * reports them through the connection's status changes.
 */
package com.normebex.netty.config;

/**
 * State of the long connection, with the code and message reported to ConnectListener.onConnectFailed.
 */
public enum IMSConnectStatus {
    /**
     * Codes 0 to 2 are the normal states of a connection attempt.
     */
    Unconnected(0, "未连接"),
    Connecting(1, "连接中"),
    Connected(2, "连接成功"),
    /**
     * Every failure has a negative code: -1 is a generic failed try, and -2 to -6 name a specific
     * cause.
     */
    ConnectFailed(-1, "连接失败"),
    ConnectFailed_IMSClosed(-2, "连接失败：IMS已关闭"),
    ConnectFailed_ServerListEmpty(-3, "连接失败：服务器列表为空"),
    ConnectFailed_ServerEmpty(-4, "连接失败：服务器地址为空"),
    ConnectFailed_ServerIllegitimate(-5, "连接失败：服务器地址不合法"),
    ConnectFailed_NetworkUnavailable(-6, "连接失败：网络不可用");

    private final int errorCode;
    private final String errorMessage;

    IMSConnectStatus(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
