// Stand-in for NetEase NIM's ImageAttachment: a picture message; its size is read from the file.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public ImageAttachment() {
    }

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
        if (file != null && file.exists()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            width = Math.max(0, o.outWidth);
            height = Math.max(0, o.outHeight);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected void putExtra(JSONObject json) throws JSONException {
        json.put("w", width);
        json.put("h", height);
    }
}
