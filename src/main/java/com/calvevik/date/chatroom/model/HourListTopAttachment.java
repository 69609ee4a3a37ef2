/*
 * Holds a small custom attachment payload and converts it to and from a fastjson JSONObject whose
 * keys equal the field names. parseData and packData touch the same four keys, so parsing
 * {"num":3,"sessionType":1,"sessionId":"r1","rid":7} and packing again gives back those four
 * entries.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

/**
 * 排行榜
 */
public class HourListTopAttachment extends CustomAttachment {

    private int num;
    private int sessionType;
    private String sessionId;
    private int rid;

    public HourListTopAttachment() {
        super(21);
    }

    /**
     * num, sessionType and rid are unboxed from getInteger, which returns null for a missing key,
     * so any of the three being absent throws NullPointerException; a missing sessionId only
     * leaves the field null.
     */
    @Override
    protected void parseData(JSONObject data) {
        num = data.getInteger("num");
        sessionType = data.getInteger("sessionType");
        sessionId = data.getString("sessionId");
        rid = data.getInteger("rid");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("num", num);
        data.put("sessionType", sessionType);
        data.put("sessionId", sessionId);
        data.put("rid", rid);
        return data;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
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
