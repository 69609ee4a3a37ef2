// Stand-in for NetEase NIM's FileAttachment: a local file sent as a message (no upload host here, so
// the URL is the file's own URI).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String url;
    protected String displayName;
    protected String extension;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        setFile(file);
        this.displayName = displayName != null ? displayName : (file != null ? file.getName() : null);
    }

    void setFile(File file) {
        if (file == null) {
            return;
        }
        path = file.getAbsolutePath();
        size = file.length();
        url = file.toURI().toString();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        extension = dot >= 0 ? name.substring(dot + 1) : null;
    }

    public String getPath() {
        return path != null && new File(path).exists() ? path : null;
    }

    public String getThumbPath() {
        return getPath();
    }

    public String getThumbPathForSave() {
        return path;
    }

    protected void putExtra(JSONObject json) throws JSONException {
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("path", path);
            json.put("size", size);
            json.put("url", url);
            json.put("name", displayName);
            json.put("ext", extension);
            putExtra(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
