/*
 * Attachment of type CLOSE_CAMERA holding an integer is_close and a string id, each stored under a
 * key of the same name in the data object.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 主播关闭摄像头
 */
public class ChatRoomCloseCameraAttachment extends CustomAttachment {

    //data
    private int is_close;
    private String id;   //直播间id

    public ChatRoomCloseCameraAttachment() {
        super(CustomAttachmentType.CLOSE_CAMERA);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getInteger is unboxed, so a missing or null is_close throws NullPointerException before
        // id is read.
        is_close = data.getInteger("is_close");
        id = data.getString("id");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("is_close", is_close);
        data.put("id", id);
        return data;
    }

    public int getIs_close() {
        return is_close;
    }

    public void setIs_close(int is_close) {
        this.is_close = is_close;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
