/*
 * Carries a manager's seat ban for one user in a room. parseData fills the five fields from a JSON
 * object and packData writes them back under the same keys, so a packed object parses back into
 * equal values.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;
import com.calvevik.date.message.model.CustomAttachmentType;

/**
 * A manager barred a user from the seats, with a reason (custom type 33).
 */
public class DisableLinkMicAttachment extends CustomAttachment {
    private String sessionId;
    private int rid;
    private String toId;
    private int status;
    private String reason;

    public DisableLinkMicAttachment() {
        super(CustomAttachmentType.DISABLE_LINK_MIC_BY_MANAGER);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The keys match the field names; fastjson's getIntValue gives 0 for a missing rid or
        // status, while getString leaves a missing string field null.
        sessionId = data.getString("sessionId");
        rid = data.getIntValue("rid");
        toId = data.getString("toId");
        status = data.getIntValue("status");
        reason = data.getString("reason");
    }

    @Override
    protected JSONObject packData() {
        // A new object on every call, so changes to the returned JSON leave this attachment as it
        // is.
        JSONObject data = new JSONObject();
        data.put("sessionId", sessionId);
        data.put("rid", rid);
        data.put("toId", toId);
        data.put("status", status);
        data.put("reason", reason);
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

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
