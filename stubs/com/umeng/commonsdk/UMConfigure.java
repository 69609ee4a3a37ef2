// Stand-in for Umeng com.umeng.commonsdk.UMConfigure: no analytics server here; it records the key, channel and
// whether the user-consented init has run (MobclickAgent only records after init).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static String appKey;
    private static String channel;
    private static boolean initialized;

    private UMConfigure() {
    }

    public static synchronized void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static synchronized void init(Context context, int deviceType, String pushSecret) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    public static synchronized boolean isInit() {
        return initialized;
    }

    public static synchronized String getChannel() {
        return channel;
    }
}
