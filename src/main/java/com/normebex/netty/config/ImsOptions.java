/*
 * Carries connection settings for the client, filled in by the nested Builder, which starts from
 * fixed defaults and hands all of them to the private constructor in one call. Only the server
 * list can be changed on the builder, so every other setting in a built instance is its builder
 * default. ImsConnection reads the reconnect interval from here before each delayed reconnect.
 */
package com.normebex.netty.config;

public class ImsOptions {

    private int connectTimeout;
    private int reconnectInterval;
    private int reconnectCount;
    private int foregroundHeartbeatInterval;
    private int backgroundHeartbeatInterval;
    private boolean autoResend;
    private int resendInterval;
    private int resendCount;
    private String serverList;

    private ImsOptions() {

    }

    /**
     * A null builder leaves every field at its Java default: zeros, false and a null server list.
     */
    private ImsOptions(Builder builder) {
        if (builder == null) {
            return;
        }
        connectTimeout = builder.connectTimeout;
        reconnectInterval = builder.reconnectInterval;
        reconnectCount = builder.reconnectCount;
        foregroundHeartbeatInterval = builder.foregroundHeartbeatInterval;
        backgroundHeartbeatInterval = builder.backgroundHeartbeatInterval;
        autoResend = builder.autoResend;
        resendInterval = builder.resendInterval;
        resendCount = builder.resendCount;
        serverList = builder.serverList;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public String getServerList() {
        return serverList;
    }

    /**
     * The time values are in milliseconds; for example, a delayed reconnect with these defaults
     * waits 8000 ms.
     */
    public static class Builder {
        private int connectTimeout = 10000; //连接超时时间 ms
        private int reconnectInterval = 8000; //重连时间间隔
        private int reconnectCount = 5; //重连次数
        private int foregroundHeartbeatInterval = 20000; //前台心跳间隔
        private int backgroundHeartbeatInterval = 20000; //后台心跳间隔
        private boolean autoResend = true; //自动重发
        private int resendInterval = 3000; //重发间隔
        private int resendCount = 5; //重发次数
        private String serverList; //服务器列表

        public Builder setServerList(String serverList) {
            this.serverList = serverList;
            return this;
        }

        /**
         * Each call takes a new snapshot, so a later setServerList on the same builder does not
         * change options already built.
         */
        public ImsOptions build() {
            return new ImsOptions(this);
        }
    }

    /**
     * Prints every field, including those with no getter, one per line inside braces.
     */
    @Override
    public String toString() {
        return "IMSOptions\n" +
                "{\n" +
                "\tconnectTimeout=" + connectTimeout +
                "\n\treconnectInterval=" + reconnectInterval +
                "\n\treconnectCount=" + reconnectCount +
                "\n\tforegroundHeartbeatInterval=" + foregroundHeartbeatInterval +
                "\n\tbackgroundHeartbeatInterval=" + backgroundHeartbeatInterval +
                "\n\tautoResend=" + autoResend +
                "\n\tresendInterval=" + resendInterval +
                "\n\tresendCount=" + resendCount +
                "\n\tserverList=" + serverList +
                "\n}";
    }
}
