/*
 * Custom attachment with type code 24 describing a shared live room. It holds a user's age,
 * avatar, height, name, sex and id, plus place and room kept as nested JSON objects. parseData and
 * packData use identical keys, so a packed instance parses back to the same values.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

public class ShareLiveRoomAttachment extends CustomAttachment {

    public ShareLiveRoomAttachment() {
        super(24);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getIntValue yields 0 for a missing or null key, so age, height and sex never fail to
        // parse, but an absent value cannot be told apart from 0.
        age = data.getIntValue("age");
        avatar = data.getString("avatar");
        height = data.getIntValue("height");
        name = data.getString("name");
        sex = data.getIntValue("sex");
        user_id = data.getString("user_id");

        // place and room are kept as raw JSONObject values with no fixed schema, and they become
        // null when their keys are absent.
        place = data.getJSONObject("place");
        room = data.getJSONObject("room");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("age", age);
        data.put("avatar", avatar);
        data.put("height", height);
        data.put("name", name);
        data.put("sex", sex);
        data.put("user_id", user_id);

        // The nested objects are put back as they were read, so the keys inside them carry through
        // a parse-and-pack cycle.
        data.put("place", place);
        data.put("room", room);

        return data;
    }

    private JSONObject place;

    private JSONObject room;

    public JSONObject getPlace() {
        return place;
    }

    public void setPlace(JSONObject place) {
        this.place = place;
    }

    public JSONObject getRoom() {
        return room;
    }

    public void setRoom(JSONObject room) {
        this.room = room;
    }

    private int age;

    private String avatar;

    private int height;

    private String name;

    private int sex;

    private String user_id;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
