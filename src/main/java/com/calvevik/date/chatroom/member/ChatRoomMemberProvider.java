/*
 * Looks up one chat room member by room id and account, either returned at once by getMember or
 * delivered later to fetchMember's callback.
 */
package com.calvevik.date.chatroom.member;

import com.calvevik.date.message.user.TeamQueryCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

public interface ChatRoomMemberProvider {

    ChatRoomMember getMember(String roomId, String account);

    void fetchMember(String roomId, String account, TeamQueryCallback<ChatRoomMember> callback);
}
