/*
 * Sets up the cache folder and, on Android 8 and later, the notification channel; getCacheDir
 * returns null until init has run.
 */
package com.calvevik.date.message.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Makes the message notification channel and the folder notification pictures are kept in.
 */
public final class NotificationUtil {
    public static final String CHANNEL_ID = "message";
    private static File cacheDir;

    private NotificationUtil() {
    }

    public static void init(Context context, String appCacheDir) {
        // A given directory path wins; otherwise a "notification" subfolder of the app's cache
        // directory is used.
        cacheDir = appCacheDir != null ? new File(appCacheDir) : new File(context.getCacheDir(), "notification");
        cacheDir.mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it is absent, so repeated init calls leave its
            // existing settings alone.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    public static File getCacheDir() {
        return cacheDir;
    }
}
