/*
 * Custom attachment with type code 16 that holds session, user and room identifiers plus an
 * integer reason and an integer session type. parseData and packData use the same six keys, so a
 * packed instance parses back to the same field values. toString prints all six fields.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

public class HangupAudienceAttachment extends CustomAttachment {

    public HangupAudienceAttachment() {
        super(16);
    }

    @Override
    protected void parseData(JSONObject data) {
        sessionId = data.getString("sessionId");
        unique_id = data.getString("unique_id");
        uid = data.getString("uid");
        rid = data.getString("rid");
        // reason and sessionType come from getInteger and are unboxed into int fields, so both
        // keys must be present. The four string fields simply become null when absent.
        reason = data.getInteger("reason");
        sessionType = data.getInteger("sessionType");
    }

    @Override
    protected JSONObject packData() {
        // The keys written here must stay in step with parseData; renaming one side breaks
        // round-tripping of sent and received payloads.
        JSONObject data = new JSONObject();
        data.put("sessionId", sessionId);
        data.put("unique_id", unique_id);
        data.put("uid", uid);
        data.put("rid", rid);
        data.put("reason", reason);
        data.put("sessionType", sessionType);
        return data;
    }

    private int reason;

    private String sessionId;

    private String unique_id;

    private String uid;

    private String rid;

    private int sessionType;

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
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

    /**
     * The field order here differs from packData, which has no effect on the JSON that is written.
     */
    @Override
    public String toString() {
        return "HangupAudienceAttachment{" +
                "sessionId='" + sessionId + '\'' +
                ", unique_id='" + unique_id + '\'' +
                ", uid='" + uid + '\'' +
                ", rid='" + rid + '\'' +
                ", reason=" + reason +
                ", sessionType=" + sessionType +
                '}';
    }
}
