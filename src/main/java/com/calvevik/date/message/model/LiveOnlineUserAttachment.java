/*
 * Custom attachment with type code 17 whose payload is a single rid string, read and written under
 * the key rid.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

public class LiveOnlineUserAttachment extends CustomAttachment {

    public LiveOnlineUserAttachment() {
        super(17);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing rid key leaves the field null instead of throwing, and packData then writes
        // that null back.
        rid = data.getString("rid");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("rid", rid);
        return data;
    }

    private String rid;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    @Override
    public String toString() {
        return "LiveOnlineUserAttachment{" +
                "rid='" + rid + '\'' +
                '}';
    }
}
