// Stand-in for NetEase NIM's ChatRoomInfo: a chat room's id and creator (the first account that
// entered it in the in-memory stand-in).
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

public class ChatRoomInfo implements Serializable {
    private final String roomId;
    private final String creator;

    public ChatRoomInfo(String roomId, String creator) {
        this.roomId = roomId;
        this.creator = creator;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreator() {
        return creator;
    }
}
