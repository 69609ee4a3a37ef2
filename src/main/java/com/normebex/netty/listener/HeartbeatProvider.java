package com.normebex.netty.listener;

import com.normebex.netty.bean.HeartbeatMsgBean;

/**
 * Supplies heartbeat payloads; returning null from nextHeartbeat skips that beat entirely.
 */
public interface HeartbeatProvider {

    /**
     * 下一个心跳消息
     *
     * @return bean
     */
    HeartbeatMsgBean nextHeartbeat();

    /**
     * 消息送达
     *
     * @param message message
     */
    void deliverMessage(String message);
}
