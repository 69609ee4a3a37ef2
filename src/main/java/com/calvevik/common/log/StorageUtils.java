package com.calvevik.common.log;

import android.content.Context;

import java.io.File;

/**
 * App-private folders: external files dir when mounted, else internal files dir.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getDirectory(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
