package com.calvevik.date.message.image;

import android.content.Context;

import java.io.File;

/**
 * The folder where chat pictures and thumbnails are kept; build makes it, clear empties it.
 */
public class ImageCacheManager {
    private final File dir;

    public ImageCacheManager(Context context) {
        this.dir = new File(context.getCacheDir(), "nim_images");
    }

    public File getCacheDir() {
        return dir;
    }

    public void buildCache() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void clearCache() {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
