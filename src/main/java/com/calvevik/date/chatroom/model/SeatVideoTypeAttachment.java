package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;
import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * The room's seats switched to video (custom type 91).
 */
public class SeatVideoTypeAttachment extends CustomAttachment {
    private String sessionId;
    private int rid;

    public SeatVideoTypeAttachment() {
        super(CustomAttachmentType.SEAT_TYPE_VIDEO);
    }

    @Override
    protected void parseData(JSONObject data) {
        sessionId = data.getString("sessionId");
        rid = data.getIntValue("rid");
    }

    @Override
    protected JSONObject packData() {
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
