/*
 * Adds a user's id and name to the room session fields. Parsing and packing each hand sessionId
 * and rid to the parent, so one JSON object carries all four keys: sessionId, rid, id and name.
 */
package com.calvevik.date.chatroom.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of the room attachments about one user: id and name besides the room's sessionId and rid.
 */
public abstract class RoomUserAttachment extends RoomSessionAttachment {
    private String id;
    private String name;

    protected RoomUserAttachment(int type) {
        super(type);
    }

    @Override
    protected void parseData(JSONObject data) {
        id = data.getString("id");
        name = data.getString("name");
        // The parent reads its own two keys from the same object; no key is shared, so the order
        // of the reads does not matter.
        super.parseData(data);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = super.packData();
        data.put("id", id);
        data.put("name", name);
        return data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
