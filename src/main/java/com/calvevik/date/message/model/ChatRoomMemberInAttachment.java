/*
 * Attachment of type LiveChatRoomMemberIn describing a user who enters a live room. parseData
 * copies each data key into the field of the same name, and packData writes the fields back under
 * the same keys, so a parse followed by a pack round-trips every field. The integer fields are
 * unboxed from getInteger, which makes their keys effectively required.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 直播间用户入场
 */
public class ChatRoomMemberInAttachment extends CustomAttachment {

    private String avatar;
    private String name;
    private String id;
    private int sessionType;
    private String sessionId;
    private int rid;
    private int userLevel;
    private int userNobleId;
    private String userNobleCarUrl;
    /**
     * isGuard is held as a string while isShadow is an int, and each is read and written with that
     * type.
     */
    private String isGuard;
    private int isShadow;
    private int enterType;
    private String globalGiftName;
    /**
     * This field is public and has no getter or setter, yet it is parsed and packed like the
     * private fields.
     */
    public String redPacketOwnerNickname;

    public ChatRoomMemberInAttachment() {
        super(CustomAttachmentType.LiveChatRoomMemberIn);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        avatar = jsonObject.getString("avatar");
        name = jsonObject.getString("name");
        id = jsonObject.getString("id");
        // sessionType, rid, userLevel, userNobleId, isShadow and enterType are all read this way.
        // Missing string keys simply yield null.
        sessionType = jsonObject.getInteger("sessionType");
        sessionId = jsonObject.getString("sessionId");
        rid = jsonObject.getInteger("rid");
        userLevel = jsonObject.getInteger("userLevel");
        userNobleId = jsonObject.getInteger("userNobleId");
        userNobleCarUrl = jsonObject.getString("userNobleCarUrl");
        isGuard = jsonObject.getString("isGuard");
        isShadow = jsonObject.getInteger("isShadow");
        enterType = jsonObject.getInteger("enterType");
        globalGiftName = jsonObject.getString("globalGiftName");
        redPacketOwnerNickname = jsonObject.getString("redPacketOwnerNickname");
    }

    @Override
    protected JSONObject packData() {
        // Null string fields are still put into the map, but fastjson by default omits null values
        // when serializing, so unset strings do not appear in the sent JSON text.
        JSONObject data = new JSONObject();
        data.put("avatar", avatar);
        data.put("name", name);
        data.put("id", id);
        data.put("sessionType", sessionType);
        data.put("sessionId", sessionId);
        data.put("rid", rid);
        data.put("userLevel", userLevel);
        data.put("userNobleId", userNobleId);
        data.put("userNobleCarUrl", userNobleCarUrl);
        data.put("isGuard", isGuard);
        data.put("isShadow", isShadow);
        data.put("enterType", enterType);
        data.put("globalGiftName", globalGiftName);
        data.put("redPacketOwnerNickname", redPacketOwnerNickname);
        return data;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getUserNobleCarUrl() {
        return userNobleCarUrl;
    }

    public void setUserNobleCarUrl(String userNobleCarUrl) {
        this.userNobleCarUrl = userNobleCarUrl;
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

    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public String getGlobalGiftName() {
        return globalGiftName;
    }

    public void setGlobalGiftName(String globalGiftName) {
        this.globalGiftName = globalGiftName;
    }
}
