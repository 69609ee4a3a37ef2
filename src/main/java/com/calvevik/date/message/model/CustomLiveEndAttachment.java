/*
 * Attachment of type LiveEnd carrying session and room identifiers, a numeric type and a ban
 * reason. The ban reason is read from either of two key spellings, and toString exists for
 * logging.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 直播结束
 */
public class CustomLiveEndAttachment extends CustomAttachment {
    //data
    private String sessionId;
    private String unique_id;//唯一ID
    private String uid; //uid主播ID
    private String rid; //直播间ID
    private int sessionType;
    /**
     * This field hides the base class's type. The outer code packed by toJson stays LiveEnd, while
     * getType returns this data-level value.
     */
    private int type;
    private String ban_reason;   //封禁原因

    public CustomLiveEndAttachment() {
        super(CustomAttachmentType.LiveEnd);
    }

    @Override
    protected void parseData(JSONObject data) {
        sessionId = data.getString("sessionId");
        unique_id = data.getString("unique_id");
        uid = data.getString("uid");
        rid = data.getString("rid");
        // Both integer reads are unboxed, so a missing sessionType or type throws before the ban
        // reason is read.
        sessionType = data.getInteger("sessionType");
        type = data.getInteger("type");
        // ban_reason is preferred and banReason is the fallback; if neither key exists, the
        // fallback returns null.
        ban_reason = data.containsKey("ban_reason") ? data.getString("ban_reason") : data.getString("banReason");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("sessionId", sessionId);
        data.put("unique_id", unique_id);
        data.put("uid", uid);
        data.put("rid", rid);
        data.put("sessionType", sessionType);
        data.put("type", type);
        // Always written as banReason, so a ban_reason that was parsed comes back under the other
        // key after a round trip.
        data.put("banReason", ban_reason);
        return data;
    }

    public String getBan_reason() {
        return ban_reason;
    }

    public void setBan_reason(String ban_reason) {
        this.ban_reason = ban_reason;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public String toString() {
        // Lists every field, including the type field that hides the base class's type.
        return "CustomLiveEndAttachment{" +
                "sessionId='" + sessionId + '\'' +
                ", unique_id='" + unique_id + '\'' +
                ", uid='" + uid + '\'' +
                ", rid='" + rid + '\'' +
                ", sessionType=" + sessionType +
                ", type=" + type +
                ", ban_reason='" + ban_reason + '\'' +
                '}';
    }
}
