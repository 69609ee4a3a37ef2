package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo;

import java.io.File;

/**
 * Checks a picked local video before it is edited, and shows the kit's short notices.
 */
public class VideoFileChecker {

    /**
     * True when the video can't be used: no readable file (the Android Q copy counts first), an
     * empty file, or no duration.
     */
    public static boolean isUnusable(Context context, TCVideoFileInfo info) {
        if (info == null) {
            return true;
        }
        String path = !TextUtils.isEmpty(info.getAndroidQPath()) ? info.getAndroidQPath() : info.getFilePath();
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        return !file.isFile() || !file.canRead() || file.length() == 0 || info.getDuration() <= 0;
    }

    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
