/*
 * Bridges the connection library's HeartbeatProvider to the app: each received message string goes
 * to the MessageProcessor singleton, and each heartbeat call builds a new bean with fixed values.
 */
package com.calvevik.date.im;

import com.normebex.netty.bean.HeartbeatMsgBean;
import com.normebex.netty.listener.HeartbeatProvider;
import com.calvevik.date.im.message.MessageProcessor;

public class NettyHeartbeatHandler implements HeartbeatProvider {

    @Override
    public void deliverMessage(String message) {
        MessageProcessor.getInstance().onReceive(message);
    }

    @Override
    public HeartbeatMsgBean nextHeartbeat() {
        HeartbeatMsgBean bean = new HeartbeatMsgBean();
        bean.setCmd(13);
        bean.setHbbyte("1");
        return bean;
    }
}
