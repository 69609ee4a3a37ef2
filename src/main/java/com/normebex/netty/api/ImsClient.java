package com.normebex.netty.api;

import android.content.Context;

import com.normebex.netty.listener.ConnectListener;
import com.normebex.netty.listener.HeartbeatProvider;
import com.normebex.netty.message.MessageRelay;
import com.normebex.netty.config.ImsOptions;

/**
 * Contract for the long connection client. Call init first: in ImsConnection, start, stop and
 * sending return early until init has succeeded.
 */
public interface ImsClient {

    void start();

    void sendMessage(String message);

    void setBroadcastEnabled(boolean broadcast);

    /**
     * init
     *
     * @param context           context
     * @param options           imsOptions
     * @param connectListener   连接状态监听
     * @param heartbeatProvider 心跳
     */
    boolean init(Context context, ImsOptions options, ConnectListener connectListener, HeartbeatProvider heartbeatProvider);

    /**
     * stop and close connect
     */
    void stop();

    MessageRelay getMessageRelay();
}
