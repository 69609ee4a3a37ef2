/*
 * Holds the four text fields of an activity-assistant notice. parseData fills them from the
 * attachment's JSON and packData builds fresh JSON from them. Because fastjson's getString returns
 * null for a missing key, an absent key leaves its field null.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * An activity notice from the activity assistant: picture, name, description and page. Reads and writes the same keys, so packed data parses back.
 */
public class ActivityAssistantAttachment extends CustomAttachment {
    private String icon;
    private String name;
    private String description;
    private String url;

    public ActivityAssistantAttachment() {
        // Passing the type to the parent fixes this class to the activity-assistant attachment
        // type.
        super(CustomAttachmentType.ACTIVITY_ASSISTANT);
    }

    @Override
    protected void parseData(JSONObject data) {
        icon = data.getString("icon");
        name = data.getString("name");
        description = data.getString("description");
        url = data.getString("url");
    }

    @Override
    protected JSONObject packData() {
        // A new object is built on every call, so changing it later does not touch the fields.
        JSONObject data = new JSONObject();
        data.put("icon", icon);
        data.put("name", name);
        data.put("description", description);
        data.put("url", url);
        return data;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
