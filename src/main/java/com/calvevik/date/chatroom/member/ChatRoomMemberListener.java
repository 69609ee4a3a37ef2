/*
 * Receives member entry and exit events, which ChatRoomMemberNotifier delivers on the main thread.
 */
package com.calvevik.date.chatroom.member;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

/**
 * 聊天室成员进出通知
 */

public interface ChatRoomMemberListener {

    void onMemberIn(ChatRoomMember member);

    void onMemberOut(ChatRoomMember member);
}
