package com.tencent.qcloud.ugckit.utils;

import com.calvevik.base.BaseApplication;

import java.io.File;

/**
 * Where the kit keeps its temporary video files (under the app's cache dir).
 */
public class VideoPathHelper {

    /** The kit's cache folder, created on demand. */
    public static File getCacheDir() {
        File dir = new File(BaseApplication.getInstance().getCacheDir(), "ugckit");
        dir.mkdirs();
        return dir;
    }

    /** The temporary output of an edit (generate) before it is published; deleted when the recorder closes. */
    public static String getTempOutputPath() {
        return new File(getCacheDir(), "temp_output.mp4").getPath();
    }
}
