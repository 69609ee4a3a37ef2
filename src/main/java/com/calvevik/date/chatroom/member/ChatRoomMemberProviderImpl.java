/*
 * Serves member lookups by forwarding each call, arguments unchanged, to the ChatRoomManager
 * singleton, so what getMember returns for an unknown account and how fetchMember reports its
 * result are both decided there.
 */
package com.calvevik.date.chatroom.member;

import com.calvevik.date.chatroom.cache.ChatRoomManager;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

public class ChatRoomMemberProviderImpl implements ChatRoomMemberProvider {

    @Override
    public ChatRoomMember getMember(String roomId, String account) {
        return ChatRoomManager.getInstance().getChatRoomMember(roomId, account);
    }

    @Override
    public void fetchMember(String roomId, String account, TeamQueryCallback<ChatRoomMember> callback) {
        ChatRoomManager.getInstance().fetchChatRoomMember(roomId, account, callback);
    }
}
