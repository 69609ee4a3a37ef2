/*
 * Custom attachment with type code 34 that carries a numeric id, a text and a nested from object,
 * read from and written to JSON under those same three keys.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

public class DynamicShareAttachment extends CustomAttachment {
    private long id;

    private String text;

    private JSONObject from;

    public DynamicShareAttachment() {
        super(34);
    }

    @Override
    protected void parseData(JSONObject data) {

        // getLong returns a boxed value, so the payload must contain id; otherwise unboxing into
        // the long field throws.
        id = data.getLong("id");
        text = data.getString("text");
        from = data.getJSONObject("from");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();

        data.put("id", id);
        data.put("text", text);
        data.put("from", from);
        return data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public JSONObject getFrom() {
        return from;
    }

    public void setFrom(JSONObject from) {
        this.from = from;
    }
}
