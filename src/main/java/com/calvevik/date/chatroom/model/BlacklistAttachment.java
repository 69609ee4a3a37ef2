package com.calvevik.date.chatroom.model;

import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * A user put in the room's blacklist (kicked out) by the anchor (custom type 31).
 */
public class BlacklistAttachment extends RoomUserAttachment {
    public BlacklistAttachment() {
        super(CustomAttachmentType.BLACKLIST_KICK_OUT_BY_ANCHOR);
    }
}
