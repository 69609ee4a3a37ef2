package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;
import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * The local hint row at the top of a room's chat (custom type 10); it carries no data of its own but an optional text.
 */
public class ChatRoomJoinHintAttachment extends CustomAttachment {
    private String text;

    public ChatRoomJoinHintAttachment() {
        super(CustomAttachmentType.ChatroomJoinHint);
    }

    @Override
    protected void parseData(JSONObject data) {
        text = data.getString("text");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("text", text);
        return data;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
