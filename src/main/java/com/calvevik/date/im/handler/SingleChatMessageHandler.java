/*
 * Forwards single chat messages unparsed, and without logging, to ImEventBus as
 * chat_single_message events with the SINGLE_CHAT code; MessageProcessor sends read receipts for
 * this handler.
 */
package com.calvevik.date.im.handler;

import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.im.message.MessageType;

/**
 * 单聊消息处理器
 */
public class SingleChatMessageHandler extends AbstractMessageHandler {

    private static final String TAG = SingleChatMessageHandler.class.getSimpleName();

    @Override
    protected void process(String message) {
        ImEventBus.dispatch("chat_single_message", MessageType.SINGLE_CHAT.getCode(), 0, message);
    }
}
