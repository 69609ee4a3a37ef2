/*
 * Carries one wish-list open or finish chat message as seven plain fields, with type number 32
 * given to CustomAttachment. parseData copies them from a fastjson JSONObject, and packData writes
 * them back under the same keys.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.message.model.CustomAttachment;

public class OpenFinishWishListAttachment extends CustomAttachment {

    private String name;
    private String uid;
    private String text;
    private int wishType;
    private String room_id;
    private int rid;
    private int  is_shadow;


    public OpenFinishWishListAttachment() {
        // custom message type of the open/finish wish list message
        super(32);
    }

    /**
     * wish_type, rid and is_shadow are unboxed from getInteger, so each must be present as a
     * number; the String keys may be missing and leave their field null. The key wish_type fills
     * the field wishType, while room_id and is_shadow match their field names.
     */
    @Override
    protected void parseData(JSONObject data) {
        name = data.getString("name");
        uid = data.getString("uid");
        text = data.getString("text");
        wishType = data.getInteger("wish_type");
        room_id = data.getString("room_id");
        rid = data.getInteger("rid");
        is_shadow = data.getInteger("is_shadow");
    }

    /**
     * Returns a new object on each call; an int field never set is written as 0, for example
     * wish_type:0.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("name", name);
        data.put("uid", uid);
        data.put("text", text);
        data.put("wish_type", wishType);
        data.put("room_id", room_id);
        data.put("rid", rid);
        data.put("is_shadow", is_shadow);
        return data;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWishType() {
        return wishType;
    }

    public void setWishType(int wishType) {
        this.wishType = wishType;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getIs_shadow() {
        return is_shadow;
    }

    public void setIs_shadow(int is_shadow) {
        this.is_shadow = is_shadow;
    }
}
