package com.meldetro.thirdplatform.sdk;

import android.app.Application;
import android.content.Context;

import com.meldetro.thirdplatform.crash.CrashReporter;

/**
 * Entry point of the third-party platform layer: remembers the app, key and user, and starts crash
 * reporting for release builds. Debug builds use SandboxThirdPlatform instead.
 */
public class ThirdPlatformSdk {

    private static Context appContext;
    private static String appKey;
    private static String userId;
    private static boolean debug;
    private static boolean sandbox;

    private ThirdPlatformSdk() {
    }

    public static synchronized void init(Application application, String key, boolean debugMode, String uid) {
        appContext = application;
        appKey = key;
        debug = debugMode;
        userId = uid;
        sandbox = false;
        CrashReporter.init(application, key, debugMode, uid);
    }

    /** Sandbox mode: no crash reporting, nothing leaves the device. */
    public static synchronized void initSandbox(Context context) {
        appContext = context;
        appKey = null;
        debug = true;
        userId = null;
        sandbox = true;
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized boolean isSandbox() {
        return sandbox;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    public static synchronized Context getContext() {
        return appContext;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized String getUserId() {
        return userId;
    }
}
