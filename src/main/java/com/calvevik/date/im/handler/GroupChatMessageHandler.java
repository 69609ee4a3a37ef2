/*
 * Handles group chat messages. It logs the raw string and dispatches it through ImEventBus as a
 * chat_group_message event with the GROUP_CHAT code and arg 0; MessageProcessor also sends read
 * receipts for this handler.
 */
package com.calvevik.date.im.handler;

import android.util.Log;

import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.im.message.MessageType;

/**
 * 群聊消息处理器
 */
public class GroupChatMessageHandler extends AbstractMessageHandler {

    private static final String TAG = GroupChatMessageHandler.class.getSimpleName();

    @Override
    protected void process(String message) {
        Log.d(TAG, "收到群聊消息，message=" + message);
        ImEventBus.dispatch("chat_group_message", MessageType.GROUP_CHAT.getCode(), 0, message);
    }
}
