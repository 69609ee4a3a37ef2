// Stand-in for Tencent Bugly com.tencent.bugly.crashreport.CrashReport: no crash server here; it keeps the app id
// and user data, and installs an uncaught-exception handler that records the last crash and passes it on.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static String appId;
    private static boolean debug;
    private static final Map<String, String> USER_DATA = new HashMap<>();
    private static Throwable lastCrash;

    public static synchronized void initCrashReport(Context context, String id, boolean isDebug) {
        if (appId == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    synchronized (CrashReport.class) {
                        lastCrash = e;
                    }
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
        appId = id;
        debug = isDebug;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }

    /**
     * Only stores the throwable as the last crash, replacing any earlier one, where Bugly reports
     * it to its server.
     */
    public static synchronized void postCatchedException(Throwable t) {
        lastCrash = t;
    }

    public static synchronized String getUserData(String key) {
        return USER_DATA.get(key);
    }

    public static synchronized Throwable getLastCrash() {
        return lastCrash;
    }
}
