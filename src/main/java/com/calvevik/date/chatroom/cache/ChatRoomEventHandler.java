package com.calvevik.date.chatroom.cache;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

/**
 * Static entry for chat-room member events: members who enter or are added are kept in the
 * {@link ChatRoomManager} cache; leaving a room or logging out clears it.
 */
public final class ChatRoomEventHandler {

    private ChatRoomEventHandler() {
    }

    /** Called at login: starts from an empty cache. */
    public static void init() {
        ChatRoomManager.getInstance().clear();
    }

    public static void clearAll() {
        ChatRoomManager.getInstance().clear();
    }

    public static void saveMember(ChatRoomMember member) {
        ChatRoomManager.getInstance().saveMember(member);
    }

    public static void clearRoom(String roomId) {
        ChatRoomManager.getInstance().clearRoom(roomId);
    }

    public static void onMemberIn(ChatRoomMember member) {
        saveMember(member);
    }

    public static void handleMemberIn(ChatRoomMember member) {
        saveMember(member);
    }

    public static void handleMemberAdded(ChatRoomMember member) {
        saveMember(member);
    }
}
