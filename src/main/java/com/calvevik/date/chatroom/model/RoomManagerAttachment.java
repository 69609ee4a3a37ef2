/*
 * Carries one room manager chat message as seven plain fields, with type number 20 passed to
 * CustomAttachment. parseData fills the fields from a fastjson JSONObject, and packData writes
 * them back under identical key names, so a parsed message repacks to the same keys.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

public class RoomManagerAttachment extends CustomAttachment {
    private String id;
    private String sessionId;
    private String toId;
    private String toName;
    private int sessionType;
    private int status;
    private int rid;

    public RoomManagerAttachment() {
        // custom message type of the room manager message
        super(20);
    }

    /**
     * sessionType, status and rid are unboxed from getInteger, so each must arrive as a number;
     * id, sessionId, toId and toName may be absent and stay null.
     */
    @Override
    protected void parseData(JSONObject data) {
        id = data.getString("id");
        sessionId = data.getString("sessionId");
        toId = data.getString("toId");
        toName = data.getString("toName");
        sessionType = data.getInteger("sessionType");
        status = data.getInteger("status");
        rid = data.getInteger("rid");
    }

    /**
     * Builds a fresh object on each call; an unset status is written as 0, for instance status:0.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("sessionId", sessionId);
        data.put("toId", toId);
        data.put("toName", toName);
        data.put("sessionType", sessionType);
        data.put("status", status);
        data.put("rid", rid);
        return data;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
