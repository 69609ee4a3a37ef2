package com.calvevik.date.main.message.helper;

import android.content.Context;
import android.text.TextUtils;

import com.calvevik.date.message.util.PathUtil;

import java.io.File;

/**
 * Hands a picked video to the chat for sending: checks the file is there and names the
 * attachment by the file's content id (so the same video gets the same name).
 */
public class VideoSender {
    private final Context context;
    private final Callback2 callback;

    public interface Callback2 {
        void onVideoReady(File videoFile, String attachment);
    }

    public VideoSender(Context context, Callback2 callback) {
        this.context = context;
        this.callback = callback;
    }

    /** False when there is no such file. */
    public boolean sendVideo(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        if (!file.isFile()) return false;
        String name = PathUtil.encodeId(file.getAbsolutePath() + file.length() + file.lastModified()) + ".mp4";
        if (callback != null) callback.onVideoReady(file, name);
        return true;
    }
}
