/*
 * Custom attachment of type CustomEmoji that carries one sticker string, read from and written to
 * the sticker key of the data object. A missing key leaves sticker null.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 直播间自定义表情
 */
public class ChatCustomEmojiAttachment extends CustomAttachment {

    // data
    private String sticker;

    public ChatCustomEmojiAttachment() {
        super(CustomAttachmentType.CustomEmoji);
    }

    @Override
    protected void parseData(JSONObject data) {
        sticker = data.getString("sticker");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("sticker", sticker);
        return data;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }
}
