// Stand-in for Heytap (OPPO) push com.heytap.msp.push.HeytapPushManager: push needs an OPPO device's push service;
// here isSupportPush is false and init only records the logging flag.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    private static Context appContext;
    private static boolean needLog;

    private HeytapPushManager() {
    }

    public static synchronized void init(Context context, boolean log) {
        appContext = context;
        needLog = log;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }
}
