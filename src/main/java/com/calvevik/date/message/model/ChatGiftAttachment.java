/*
 * Holds the gift fields of a chat gift message. parseData reads them from the attachment JSON and
 * packData writes them back under the same snake_case keys. Text fields become null when their key
 * is missing, while the count becomes 0.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A gift sent in a one-to-one chat: its name, icon, count and animation. Reads and writes the same keys, so packed data parses back.
 */
public class ChatGiftAttachment extends CustomAttachment {
    private String giftId;
    private String giftName;
    private String giftIcon;
    /**
     * A primitive, so it can't be null; an absent count reads as 0.
     */
    private int giftNum;
    private String giftUrl;

    public ChatGiftAttachment() {
        super(CustomAttachmentType.ChatGift);
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getString also accepts a numeric value and returns it as text, so a numeric
        // gift_id still parses.
        giftId = data.getString("gift_id");
        giftName = data.getString("gift_name");
        giftIcon = data.getString("gift_icon");
        // getIntValue yields 0 when the key is missing or null, where getInteger would give null.
        giftNum = data.getIntValue("gift_num");
        giftUrl = data.getString("gift_url");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("gift_id", giftId);
        data.put("gift_name", giftName);
        data.put("gift_icon", giftIcon);
        // The count is always written, so a gift whose count was never set packs as 0.
        data.put("gift_num", giftNum);
        data.put("gift_url", giftUrl);
        return data;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }
}
