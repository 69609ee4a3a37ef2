// Stand-in for Facebook SDK com.facebook.FacebookSdk: initialisation state only (no Facebook app or network here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Gives null before sdkInitialize, where the SDK throws a not-initialized exception.
     */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
