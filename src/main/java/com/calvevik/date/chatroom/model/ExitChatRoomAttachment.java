package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;
import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * A member left the chat room (custom type 13); the chat list shows "name 离开了直播间".
 */
public class ExitChatRoomAttachment extends CustomAttachment {
    private String id;
    private String name;
    private String sessionId;
    private int rid;

    public ExitChatRoomAttachment() {
        super(CustomAttachmentType.ExitChatRoom);
    }

    @Override
    protected void parseData(JSONObject data) {
        id = data.getString("id");
        name = data.getString("name");
        sessionId = data.getString("sessionId");
        rid = data.getIntValue("rid");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("name", name);
        data.put("sessionId", sessionId);
        data.put("rid", rid);
        return data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }
}
