/*
 * Static table from MessageType codes to one shared handler instance per code. The static block
 * fills it once at class initialisation with four entries, and only reads follow. SparseArray.get
 * returns null for codes with no entry, such as HEARTBEAT or SPEED_MATCH_CHAT, which
 * MessageProcessor then logs as having no handler.
 */
package com.calvevik.date.im.message;

import android.util.SparseArray;

import com.calvevik.date.im.handler.AllNetMessageHandler;
import com.calvevik.date.im.handler.GroupChatMessageHandler;
import com.calvevik.date.im.handler.MessageHandler;
import com.calvevik.date.im.handler.SingleChatMessageHandler;
import com.calvevik.date.im.handler.StatusReportHandler;

/**
 * 消息handler注册中心
 */
public class MessageHandlerRegistry {

    private static final SparseArray<MessageHandler> HANDLERS = new SparseArray<>();
    static {
        HANDLERS.put(MessageType.SINGLE_CHAT.getCode(), new SingleChatMessageHandler());//单聊消息
        HANDLERS.put(MessageType.GROUP_CHAT.getCode(), new GroupChatMessageHandler());//群聊消息
        HANDLERS.put(MessageType.ALL_NET_CHAT.getCode(), new AllNetMessageHandler());//全网消息
        HANDLERS.put(MessageType.SERVER_MSG_SENT_STATUS_REPORT.getCode(), new StatusReportHandler());//消息状态报告
    }

    public static MessageHandler getHandler(int key){
        return HANDLERS.get(key);
    }
}
