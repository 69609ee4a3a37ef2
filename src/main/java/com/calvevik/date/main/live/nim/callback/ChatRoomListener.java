/*
 * Declares a receiver for custom notifications and chat room message batches, with a setter for
 * the ChatRoomCallback it is given.
 */
package com.calvevik.date.main.live.nim.callback;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;

public interface ChatRoomListener {

    void setCallback(ChatRoomCallback callback);

    void onCustomNotification(CustomNotification customNotification);

    void onMessages(List<ChatRoomMessage> messages);
}
