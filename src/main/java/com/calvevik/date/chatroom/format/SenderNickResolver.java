/*
 * Finds a display nickname for a chat room message sender. It checks the message extension first,
 * then the locally known member record, and otherwise starts a member fetch and returns null.
 */
package com.calvevik.date.chatroom.format;

import android.text.TextUtils;

import com.calvevik.date.account.AppCore;
import com.calvevik.date.chatroom.member.ChatRoomMemberProvider;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;

/**
 * 负责解析消息发送者昵称，优先使用扩展，其次本地成员信息，最后请求成员信息
 */
public class SenderNickResolver {

    public static String resolveSenderNick(ChatRoomMessage message) {
        ChatRoomMessageExtension extension = message.getChatRoomMessageExtension();
        if (extension != null && !TextUtils.isEmpty(extension.getSenderNick())) {
            return extension.getSenderNick();
        }

        ChatRoomMemberProvider service = AppCore.getChatRoomService();
        // The lookup uses the message's session id as the room id and its sender account as the
        // member key.
        ChatRoomMember member = service.getMember(message.getSessionId(), message.getFromAccount());
        if (member == null) {
            // The fetch is passed a null callback, so this call still returns null. The nick can
            // only appear on a later call.
            service.fetchMember(message.getSessionId(), message.getFromAccount(), null);
            return null;
        }
        return member.getNick();
    }
}
