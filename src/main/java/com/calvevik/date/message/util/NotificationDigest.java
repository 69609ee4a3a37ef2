/*
 * Maps the type of a notification attachment to one short Chinese line. Member events (join,
 * leave, kick, mute, unmute) get the sender account as a prefix, and group-wide changes get fixed
 * text.
 */
package com.calvevik.date.message.util;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

/**
 * The one-line text of a notification message in the recent-contacts list.
 */
public final class NotificationDigest {
    private NotificationDigest() {
    }

    public static String getDigest(String contactId, String fromAccount, NotificationAttachment attachment) {
        // A null sender becomes empty text, so a member event then begins with a space, e.g. "
        // 被禁言".
        String who = fromAccount == null ? "" : fromAccount;
        // With no attachment or no type there is nothing to switch on, so the generic "[通知]" tag
        // is returned, as it is for any type not listed below.
        if (attachment == null || attachment.getType() == null) {
            return "[通知]";
        }
        switch (attachment.getType()) {
            case ChatRoomMemberIn:
                return who + " 加入了群聊";
            case LeaveTeam:
            case ChatRoomMemberExit:
                return who + " 离开了群聊";
            case ChatRoomMemberKicked:
                return who + " 被移出了群聊";
            case ChatRoomMemberMuteAdd:
            case ChatRoomMemberTempMuteAdd:
                return who + " 被禁言";
            case ChatRoomMemberMuteRemove:
            case ChatRoomMemberTempMuteRemove:
                return who + " 被解除禁言";
            case UpdateTeam:
            case ChatRoomInfoUpdated:
                return "群资料已更新";
            case DismissTeam:
            case ChatRoomClose:
                return "群聊已关闭";
            default:
                return "[通知]";
        }
    }
}
