package com.calvevik.date.chatroom.model;

import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * A member left the chat room (custom type 13); the chat list shows "name 离开了直播间".
 */
public class ExitChatRoomAttachment extends RoomUserAttachment {
    public ExitChatRoomAttachment() {
        super(CustomAttachmentType.ExitChatRoom);
    }
}
