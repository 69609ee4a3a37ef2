package com.calvevik.date.chatroom.model;

import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * The room's seats switched to audio (custom type 90).
 */
public class SeatAudioTypeAttachment extends RoomSessionAttachment {
    public SeatAudioTypeAttachment() {
        super(CustomAttachmentType.SEAT_TYPE_AUDIO);
    }
}
