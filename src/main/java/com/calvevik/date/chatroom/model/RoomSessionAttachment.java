/*
 * Shared base for room attachments that carry a room's sessionId and rid. Subclasses fix the
 * custom type through the constructor, and when they add fields they extend parseData and packData
 * around these two keys.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

/**
 * Base of the room attachments that carry the room's sessionId and rid.
 */
public abstract class RoomSessionAttachment extends CustomAttachment {
    private String sessionId;
    private int rid;

    protected RoomSessionAttachment(int type) {
        super(type);
    }

    @Override
    protected void parseData(JSONObject data) {
        sessionId = data.getString("sessionId");
        rid = data.getIntValue("rid");
    }

    @Override
    protected JSONObject packData() {
        // RoomUserAttachment calls this first and adds its own keys to the object returned here.
        JSONObject data = new JSONObject();
        data.put("sessionId", sessionId);
        data.put("rid", rid);
        return data;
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
