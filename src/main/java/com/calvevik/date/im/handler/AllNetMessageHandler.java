/*
 * Handles whole-network chat messages. It logs the raw message string and passes it to ImEventBus
 * as an all_net_message event tagged with the ALL_NET_CHAT code and arg 0.
 */
package com.calvevik.date.im.handler;

import android.util.Log;

import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.im.message.MessageType;

/**
 * 全网消息处理器
 */
public class AllNetMessageHandler extends AbstractMessageHandler {

    private static final String TAG = AllNetMessageHandler.class.getSimpleName();

    @Override
    protected void process(String message) {
        Log.d(TAG, "收到全网消息，message=" + message);
        ImEventBus.dispatch("all_net_message", MessageType.ALL_NET_CHAT.getCode(), 0, message);
    }
}
