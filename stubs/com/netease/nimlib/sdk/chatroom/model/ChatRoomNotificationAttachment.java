// Stand-in for NetEase NIM's ChatRoomNotificationAttachment: a chat-room event (enter, exit, kick,
// mute) with who did it and to whom.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.Map;

public class ChatRoomNotificationAttachment extends NotificationAttachment {
    private final String operator;
    private final ArrayList<String> targets;
    private final ArrayList<String> targetNicks;
    private Map<String, Object> extension;

    public ChatRoomNotificationAttachment(NotificationType type, String operator, ArrayList<String> targets, ArrayList<String> targetNicks) {
        super(type);
        this.operator = operator;
        this.targets = targets;
        this.targetNicks = targetNicks;
    }

    public String getOperator() {
        return operator;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public ArrayList<String> getTargetNicks() {
        return targetNicks;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
