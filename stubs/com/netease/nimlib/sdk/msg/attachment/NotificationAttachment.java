// Stand-in for NetEase NIM's NotificationAttachment: a system event shown as a message.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;

    public NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("type", type.getValue()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
