/*
 * Holds the payload of one custom message attachment and converts it to and from a fastjson
 * JSONObject. parseData reads twenty-four keys and packData writes those same twenty-four back in
 * the same order, so a parsed payload round-trips. Most keys match their field names, but wishShow
 * and wishUrl travel as wish_show and wish_url. Everything else is getter and setter access, with
 * giftType as a second name for giftId.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

/**
 * 礼物
 */
public class GiftAttachment extends CustomAttachment {
    /**
     * Named with an underscore to match its JSON key is_avg_view, and its getter and setter keep
     * that spelling.
     */
    private int is_avg_view;
    private String icon;
    private String name;
    private String id;
    private String content;
    private String sessionId;
    private String toId;
    private String toName;
    private int amount;
    private int giftId;
    private String giftName;
    private String giftUrl;
    /**
     * giftNum is a string while amount is an int, so it is read with getString and never checked
     * as a number.
     */
    private String giftNum;
    private String giftIcon;
    private int sessionType;
    private int wishShow;
    private String wishUrl;
    private int userLevel;
    private int userNobleId;
    private int toUserLevel;
    private int toUserNobleId;
    /**
     * isGuard is a string field read with getString, unlike the integer shadow flags beside it.
     */
    private String isGuard;
    private String toIsGuard;
    private int isShadow;
    private int toIsShadow;

    /**
     * Passes code 11 to CustomAttachment, distinct from the 12, 21 and 61 used by the other
     * attachment classes here.
     */
    public GiftAttachment() {
        super(11);
    }

    /**
     * Eleven integer keys are unboxed into int fields, so each must be present: getInteger returns
     * null for a missing key and the assignment then throws NullPointerException, with earlier
     * fields already overwritten. A missing string key only leaves its field null.
     */
    @Override
    protected void parseData(JSONObject data) {
        // For a payload with "is_avg_view":1 the field becomes 1; if the key is absent, parsing
        // stops here before any other field is touched.
        is_avg_view = data.getInteger("is_avg_view");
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
        giftNum = data.getString("giftNum");
        giftIcon = data.getString("giftIcon");
        sessionType = data.getInteger("sessionType");
        // The JSON key is wish_show though the field is wishShow; packData uses the same key, so
        // changing the key spelling means changing both methods together.
        wishShow = data.getInteger("wish_show");
        wishUrl = data.getString("wish_url");
        userLevel = data.getInteger("userLevel");
        userNobleId = data.getInteger("userNobleId");
        toUserLevel = data.getInteger("toUserLevel");
        toUserNobleId = data.getInteger("toUserNobleId");
        isGuard = data.getString("isGuard");
        isShadow = data.getInteger("isShadow");
        // Read from toIsShadow, while AttentionAttachment uses the key toUserIsShadow.
        toIsShadow = data.getInteger("toIsShadow");
    }

    /**
     * Builds a new object on each call and writes every int field, so a payload filled only
     * through setters still carries 0 for anything left unset, and null strings are put as null
     * under their keys.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("is_avg_view", is_avg_view);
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
        data.put("giftNum", giftNum);
        data.put("giftIcon", giftIcon);
        data.put("sessionType", sessionType);
        data.put("wish_show", wishShow);
        data.put("wish_url", wishUrl);
        data.put("userLevel", userLevel);
        data.put("userNobleId", userNobleId);
        data.put("toUserLevel", toUserLevel);
        data.put("toUserNobleId", toUserNobleId);
        data.put("isGuard", isGuard);
        data.put("isShadow", isShadow);
        data.put("toIsShadow", toIsShadow);
        return data;
    }

    public int getIs_avg_view() {
        return is_avg_view;
    }

    public void setIs_avg_view(int is_avg_view) {
        this.is_avg_view = is_avg_view;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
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
     * getGiftType and setGiftType read and write giftId itself: setGiftType(3) makes getGiftId()
     * return 3.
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

    public int getWishShow() {
        return wishShow;
    }

    public void setWishShow(int wishShow) {
        this.wishShow = wishShow;
    }

    public String getWishUrl() {
        return wishUrl;
    }

    public void setWishUrl(String wishUrl) {
        this.wishUrl = wishUrl;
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

    public int getToUserLevel() {
        return toUserLevel;
    }

    public void setToUserLevel(int toUserLevel) {
        this.toUserLevel = toUserLevel;
    }

    public int getToUserNobleId() {
        return toUserNobleId;
    }

    public void setToUserNobleId(int toUserNobleId) {
        this.toUserNobleId = toUserNobleId;
    }

    public String getIsGuard() {
        return isGuard;
    }

    public void setIsGuard(String isGuard) {
        this.isGuard = isGuard;
    }

    public String getToIsGuard() {
        return toIsGuard;
    }

    public void setToIsGuard(String toIsGuard) {
        this.toIsGuard = toIsGuard;
    }

    public int getIsShadow() {
        return isShadow;
    }

    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    public int getToIsShadow() {
        return toIsShadow;
    }

    public void setToIsShadow(int toIsShadow) {
        this.toIsShadow = toIsShadow;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }
}
