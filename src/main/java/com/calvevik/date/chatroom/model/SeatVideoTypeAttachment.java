package com.calvevik.date.chatroom.model;

import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * The room's seats switched to video (custom type 91).
 */
public class SeatVideoTypeAttachment extends RoomSessionAttachment {
    public SeatVideoTypeAttachment() {
        super(CustomAttachmentType.SEAT_TYPE_VIDEO);
    }
}
