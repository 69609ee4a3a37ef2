/*
 * Holds a shared short video's numbers and texts, plus the author object under "from", which is
 * kept as raw JSON rather than split into fields. parseData and packData mirror each other key for
 * key. A missing key gives 0 for the numeric fields and null for the others.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A shared short video: cover, title, size and its author (from: avatar, name). Reads and writes the same keys, so packed data parses back.
 */
public class ShareShortVideoAttachment extends CustomAttachment {
    private long id;
    private String cover;
    private String title;
    private String url;
    private int width;
    private int height;
    /**
     * Whatever the author JSON holds is carried through untouched; this class reads none of it.
     */
    private JSONObject from;

    public ShareShortVideoAttachment() {
        super(CustomAttachmentType.SHARE_SHORT_VIDEO);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getLongValue yields 0 when id is missing, so 0 also means "no id".
        id = data.getLongValue("id");
        cover = data.getString("cover");
        title = data.getString("title");
        url = data.getString("url");
        // Missing width or height both read as 0.
        width = data.getIntValue("width");
        height = data.getIntValue("height");
        // Null when "from" is absent or null.
        from = data.getJSONObject("from");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("cover", cover);
        data.put("title", title);
        data.put("url", url);
        data.put("width", width);
        data.put("height", height);
        // The object itself is put, not a copy, so changes made through getFrom show up in later
        // packs.
        data.put("from", from);
        return data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public JSONObject getFrom() {
        return from;
    }

    public void setFrom(JSONObject from) {
        this.from = from;
    }
}
