/*
 * Holds the payload of one custom message attachment and converts it to and from a fastjson
 * JSONObject. parseData copies seventeen keys into fields and packData writes the same seventeen
 * keys back, each under a key equal to its field name, so a parsed payload packs to the same keys.
 * The values are reached through plain getters and setters, and giftType is only a second name for
 * giftId.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

public class AttentionAttachment extends CustomAttachment {
    private String icon;
    private String name;
    private String id;
    private String content;
    private String sessionId;
    private String toId;
    private String toName;
    /**
     * Integer fields stay 0 until parseData or a setter fills them, and packData writes that 0
     * out, so an unset amount cannot be told apart from a zero one.
     */
    private int amount;
    private int giftId;
    private String giftName;
    private String giftUrl;
    private int sessionType;
    private int userLevel;
    private int userNobleId;
    /**
     * isGuard travels as a string while the shadow flags travel as integers, so they are read with
     * getString and getInteger respectively.
     */
    private String isGuard;
    private int isShadow;
    private int toUserIsShadow;

    /**
     * Passes code 12 to CustomAttachment; the sibling attachment classes pass 11, 21 and 61, so
     * each class here has its own code.
     */
    public AttentionAttachment() {
        super(12);
    }

    /**
     * Every integer key must be present: fastjson's getInteger returns null for a missing key, and
     * unboxing that null into an int field throws NullPointerException, leaving the fields read so
     * far updated and the rest unchanged. A missing string key just leaves its field null.
     */
    @Override
    protected void parseData(JSONObject data) {
        icon = data.getString("icon");
        name = data.getString("name");
        id = data.getString("id");
        content = data.getString("content");
        sessionId = data.getString("sessionId");
        toId = data.getString("toId");
        toName = data.getString("toName");
        amount = data.getInteger("amount");
        giftId = data.getInteger("giftId");
        giftName = data.getString("giftName");
        giftUrl = data.getString("giftUrl");
        sessionType = data.getInteger("sessionType");
        userLevel = data.getInteger("userLevel");
        userNobleId = data.getInteger("userNobleId");
        isGuard = data.getString("isGuard");
        isShadow = data.getInteger("isShadow");
        // The key here is toUserIsShadow, whereas GiftAttachment and LuckyTurntableAttachment use
        // the key toIsShadow.
        toUserIsShadow = data.getInteger("toUserIsShadow");
    }

    /**
     * Builds a new object on each call; null string fields are put as null under their keys, and
     * int fields always appear, for example amount as 0 when it was never set.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("icon", icon);
        data.put("name", name);
        data.put("id", id);
        data.put("content", content);
        data.put("sessionId", sessionId);
        data.put("toId", toId);
        data.put("toName", toName);
        data.put("amount", amount);
        data.put("giftId", giftId);
        data.put("giftName", giftName);
        data.put("giftUrl", giftUrl);
        data.put("sessionType", sessionType);
        data.put("userLevel", userLevel);
        data.put("userNobleId", userNobleId);
        data.put("isGuard", isGuard);
        data.put("isShadow", isShadow);
        data.put("toUserIsShadow", toUserIsShadow);
        return data;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * giftType has no field of its own: it reads and writes giftId, so setGiftType(5) followed by
     * getGiftId() returns 5.
     */
    public int getGiftType() {
        return giftId;
    }

    public void setGiftType(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getUserNobleId() {
        return userNobleId;
    }

    public void setUserNobleId(int userNobleId) {
        this.userNobleId = userNobleId;
    }

    public String getIsGuard() {
        return isGuard;
    }

    public void setIsGuard(String isGuard) {
        this.isGuard = isGuard;
    }

    public int getIsShadow() {
        return isShadow;
    }

    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    public int getToUserIsShadow() {
        return toUserIsShadow;
    }

    public void setToUserIsShadow(int toUserIsShadow) {
        this.toUserIsShadow = toUserIsShadow;
    }
}
