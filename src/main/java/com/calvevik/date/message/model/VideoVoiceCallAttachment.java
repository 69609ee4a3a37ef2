/*
 * Custom attachment with type code 110 that carries a call record: a time_msg string, an id string
 * and three integers, call_time, chat_type and flag_type, each read and written under its own name
 * as the key.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

public class VideoVoiceCallAttachment extends CustomAttachment {

    public VideoVoiceCallAttachment() {
        super(110);
    }

    @Override
    protected void parseData(JSONObject data) {
        time_msg = data.getString("time_msg");
        id = data.getString("id");
        // The three integers come from getInteger and are unboxed into int fields, so each key
        // must be present. The two string fields become null when absent.
        call_time = data.getInteger("call_time");
        chat_type = data.getInteger("chat_type");
        flag_type = data.getInteger("flag_type");
    }

    @Override
    protected JSONObject packData() {
        // The keys here mirror parseData exactly; a mismatch on either side would lose that field
        // on the round trip.
        JSONObject data = new JSONObject();
        data.put("time_msg", time_msg);
        data.put("id", id);
        data.put("call_time", call_time);
        data.put("chat_type", chat_type);
        data.put("flag_type", flag_type);
        return data;
    }

    private String time_msg;

    private String id;

    private int call_time;

    private int chat_type;

    private int flag_type;

    public String getTime_msg() {
        return time_msg;
    }

    public void setTime_msg(String time_msg) {
        this.time_msg = time_msg;
    }

    public int getCall_time() {
        return call_time;
    }

    public void setCall_time(int call_time) {
        this.call_time = call_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public int getFlag_type() {
        return flag_type;
    }

    public void setFlag_type(int flag_type) {
        this.flag_type = flag_type;
    }
}
