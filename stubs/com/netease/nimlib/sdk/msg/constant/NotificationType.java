// Stand-in for NetEase NIM's NotificationType: the chat-room events the in-memory stand-in reports, and the
// team events that the recent-contacts digest names.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined(-1), ChatRoomMemberIn(1), ChatRoomMemberExit(2), ChatRoomMemberBlackAdd(3),
    ChatRoomMemberBlackRemove(4), ChatRoomMemberMuteAdd(5), ChatRoomMemberMuteRemove(6), ChatRoomManagerAdd(7),
    ChatRoomManagerRemove(8), ChatRoomCommonAdd(9), ChatRoomCommonRemove(10), ChatRoomClose(11),
    ChatRoomInfoUpdated(12), ChatRoomMemberKicked(13), ChatRoomMemberTempMuteAdd(14),
    ChatRoomMemberTempMuteRemove(15), ChatRoomMyRoomRoleUpdated(16), ChatRoomQueueChange(17),
    ChatRoomRoomMuted(18), ChatRoomRoomDeMuted(19), ChatRoomQueueBatchChange(20), LeaveTeam(21), UpdateTeam(22), DismissTeam(23);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
