/*
 * Holds one magic-wheel chat message as plain fields and moves them to and from a fastjson
 * JSONObject. parseData copies each value out of an incoming object into the fields. packData
 * builds a fresh object from the same fields under the same keys, so a parsed message packs back
 * to matching keys. Getters and setters only read or write a field and do no checks, so values
 * pass through unchanged. The type number 62 is fixed in the constructor and handed to
 * CustomAttachment.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

/**
 * Both override methods must agree on key names, so renaming a JSON key means changing it in
 * parseData and packData together, or the round trip loses that value.
 */
public class MagicWheelAttachment extends CustomAttachment {

    private String icon;
    private String name;
    private String id;
    private String content;
    private String sessionId;
    private String toId;
    private String toName;
    /**
     * Also read and written through getGiftType and setGiftType, so those and getGiftId/setGiftId
     * share one value.
     */
    private int giftId;
    private int amount;
    private String giftUrl;
    private String giftName;
    private String giftIcon;
    private int sessionType;
    /**
     * Stored under the JSON key wish_show, not wishShow, in both directions; wishUrl likewise uses
     * the key wish_url.
     */
    private int wishShow;
    private String wishUrl;
    private int userLevel;
    private int userNobleId;
    private int toUserLevel;
    private int toUserNobleId;
    /**
     * Read with getString and kept as text, unlike the shadow flags, which are read with
     * getInteger into ints.
     */
    private String isGuard;
    private String toIsGuard;
    private int isShadow;
    private int toIsShadow;
    private int is_avg_view;
    private int send_type;
    private int use_times;
    private int draw_gift_count;
    private String draw_gift_name;
    private String url;
    /**
     * Numeric, unlike the String id, so the rid key in incoming data must hold a number.
     */
    private int rid;


    /**
     * A new instance has every int field at 0 and every String field null until parseData or the
     * setters fill them.
     */
    public MagicWheelAttachment() {
        // custom message type of the magic wheel message
        super(62);
    }

    /**
     * Each int field is assigned from getInteger, which returns an Integer that is unboxed on
     * assignment. Every numeric key read here must therefore be present and non-null, or the
     * unboxing throws NullPointerException. String keys may be absent and simply leave their field
     * null.
     */
    @Override
    protected void parseData(JSONObject data) {
        icon = data.getString("icon");
        name = data.getString("name");
        id = data.getString("id");
        rid = data.getInteger("rid");
        content = data.getString("content");
        sessionId = data.getString("sessionId");
        toId = data.getString("toId");
        toName = data.getString("toName");
        amount = data.getInteger("amount");
        giftId = data.getInteger("giftId");
        giftName = data.getString("giftName");
        giftUrl = data.getString("giftUrl");
        giftIcon = data.getString("giftIcon");
        sessionType = data.getInteger("sessionType");
        // For example, an object holding wish_show:1 sets wishShow to 1, and packData later writes
        // it back as wish_show:1.
        wishShow = data.getInteger("wish_show");
        wishUrl = data.getString("wish_url");
        userLevel = data.getInteger("userLevel");
        userNobleId = data.getInteger("userNobleId");
        toUserLevel = data.getInteger("toUserLevel");
        toUserNobleId = data.getInteger("toUserNobleId");
        isGuard = data.getString("isGuard");
        isShadow = data.getInteger("isShadow");
        toIsShadow = data.getInteger("toIsShadow");
        is_avg_view = data.getInteger("is_avg_view");
        send_type = data.getInteger("send_type");
        use_times = data.getInteger("use_times");
        draw_gift_count = data.getInteger("draw_gift_count");
        draw_gift_name = data.getString("draw_gift_name");
        url = data.getString("url");
    }

    /**
     * Builds a new object on each call, so changes made to a returned object do not reach the
     * fields. Int fields are always written as numbers, including 0 for ones never set.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("icon", icon);
        data.put("name", name);
        data.put("id", id);
        data.put("rid", rid);
        data.put("content", content);
        data.put("sessionId", sessionId);
        data.put("toId", toId);
        data.put("toName", toName);
        data.put("amount", amount);
        data.put("giftId", giftId);
        data.put("giftName", giftName);
        data.put("giftUrl", giftUrl);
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
        data.put("is_avg_view", is_avg_view);
        data.put("send_type", send_type);
        data.put("use_times", use_times);
        data.put("draw_gift_count",draw_gift_count);
        data.put("draw_gift_name",draw_gift_name);
        data.put("url", url);
        return data;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getUse_times() {
        return use_times;
    }

    public void setUse_times(int use_times) {
        this.use_times = use_times;
    }

    public int getDraw_gift_count() {
        return draw_gift_count;
    }

    public void setDraw_gift_count(int draw_gift_count) {
        this.draw_gift_count = draw_gift_count;
    }

    public String getDraw_gift_name() {
        return draw_gift_name;
    }

    public void setDraw_gift_name(String draw_gift_name) {
        this.draw_gift_name = draw_gift_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
     * Returns giftId, the same value as getGiftId; for example, after setGiftId(7) this returns 7.
     */
    public int getGiftType() {
        return giftId;
    }

    /**
     * Overwrites giftId, so a call here also changes what getGiftId returns and what packData
     * writes under the giftId key.
     */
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
}
