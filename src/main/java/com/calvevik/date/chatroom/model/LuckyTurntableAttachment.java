/*
 * Holds the payload of one custom message attachment and converts twenty-nine of its fields to and
 * from a fastjson JSONObject. parseData reads twenty-nine keys and packData writes the same
 * twenty-nine back in the same order, so a parsed payload round-trips. Keys equal field names
 * except wishShow and wishUrl, which travel as wish_show and wish_url. The remaining members are
 * getters and setters, several with underscored names copied from their JSON keys, and giftType is
 * a second name for giftId.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

/**
 * 幸运大转盘中奖提示
 */
public class LuckyTurntableAttachment extends CustomAttachment {
    private String icon;
    private String name;
    private String id;
    /**
     * rid is an int read with getInteger, so unlike sessionId it cannot be null, and its key must
     * be present when parsing.
     */
    private int rid;
    private String content;
    private String sessionId;
    private String toId;
    private String toName;
    private int amount;
    private int giftId;
    private String giftName;
    private String giftUrl;
    private String giftIcon;
    private int sessionType;
    private int wishShow;
    private String wishUrl;
    private int userLevel;
    private int userNobleId;
    private int toUserLevel;
    private int toUserNobleId;
    /**
     * isGuard is a string while the shadow flags next to it are ints, so they are read with
     * getString and getInteger respectively.
     */
    private String isGuard;
    private String toIsGuard;
    private int isShadow;
    private int toIsShadow;
    /**
     * From here down the fields keep their JSON key spelling, underscores included, and so do
     * their getters and setters, for example getDraw_gift_count for draw_gift_count.
     */
    private int is_avg_view;
    private int send_type;
    private int use_times;
    /**
     * draw_gift_count is an int and draw_gift_name a string; a missing draw_gift_name leaves null,
     * while a missing count throws on unboxing.
     */
    private int draw_gift_count;
    private String draw_gift_name;
    private String url;

    /**
     * Passes code 61 to CustomAttachment, distinct from the 11, 12 and 21 passed by the other
     * attachment classes here.
     */
    public LuckyTurntableAttachment() {
        super(61);
    }

    /**
     * Fifteen integer keys are unboxed into int fields; getInteger returns null for a missing one,
     * and the assignment then throws NullPointerException, leaving fields before it updated and
     * those after it unchanged. String keys that are missing only leave their field null.
     */
    @Override
    protected void parseData(JSONObject data) {
        icon = data.getString("icon");
        name = data.getString("name");
        id = data.getString("id");
        // With "rid":7 the field becomes 7; without the key this line throws after icon, name and
        // id have already been replaced.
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
        // Read from wish_show and wish_url; packData writes the same keys, so changing one
        // spelling means changing both methods.
        wishShow = data.getInteger("wish_show");
        wishUrl = data.getString("wish_url");
        userLevel = data.getInteger("userLevel");
        userNobleId = data.getInteger("userNobleId");
        toUserLevel = data.getInteger("toUserLevel");
        toUserNobleId = data.getInteger("toUserNobleId");
        isGuard = data.getString("isGuard");
        isShadow = data.getInteger("isShadow");
        // The key is toIsShadow as in GiftAttachment, not AttentionAttachment's toUserIsShadow.
        toIsShadow = data.getInteger("toIsShadow");
        is_avg_view = data.getInteger("is_avg_view");
        send_type = data.getInteger("send_type");
        use_times = data.getInteger("use_times");
        draw_gift_count = data.getInteger("draw_gift_count");
        // draw_gift_name and url are read last, so if any integer key above is missing, parsing
        // throws before they are read and they keep their previous values, which is null on a new
        // object.
        draw_gift_name = data.getString("draw_gift_name");
        url = data.getString("url");
    }

    /**
     * Creates a new object per call and writes every int field, so values never set through
     * parseData or a setter go out as 0, and null strings are put as null under their keys.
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
        data.put("draw_gift_count", draw_gift_count);
        data.put("draw_gift_name", draw_gift_name);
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
     * giftType is an alias: getGiftType returns giftId and setGiftType overwrites it, so
     * setGiftType(4) makes getGiftId() return 4.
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
}
