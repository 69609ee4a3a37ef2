package com.calvevik.date.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvevik.date.storage.NotificationPrefs;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.io.File;

/**
 * Options handed to NIMClient.init: app key (meta-data "com.netease.nim.appKey"), storage folder
 * and status bar notifications.
 */
public class NimSdkConfig {

    public static SDKOptions buildSdkOptions(Context context) {
        SDKOptions options = new SDKOptions();
        options.appKey = readAppKey(context);
        options.sdkStorageRootPath = getStorageRootPath(context);
        options.statusBarNotificationConfig = buildNotificationConfig(context);
        return options;
    }

    /**
     * The app's external files folder, or its internal files folder when external storage is not
     * mounted.
     */
    public static String getStorageRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The config saved in the notification settings, or defaults with the app icon. */
    private static StatusBarNotificationConfig buildNotificationConfig(Context context) {
        StatusBarNotificationConfig config = NotificationPrefs.getStatusBarConfig();
        if (config == null) {
            config = new StatusBarNotificationConfig();
            config.titleOnlyShowAppName = true;
        }
        if (config.notificationSmallIconId == 0) {
            config.notificationSmallIconId = context.getApplicationInfo().icon;
        }
        return config;
    }

    private static String readAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String key = meta == null ? null : meta.getString("com.netease.nim.appKey");
            return TextUtils.isEmpty(key) ? null : key;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
