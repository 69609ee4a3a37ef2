package com.calvevik.common.config;

/**
 * Process-wide switches set at start (manifest meta-data) and by screens at run time.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Oversea/debug build: login goes to LoginSelectActivity and sandbox payments are used. */
    public static boolean isDebugMode;
    /** Bottom navigation bar enabled (server switch). */
    public static boolean isPaymentEnabled;
    /** Transparent bottom navigation (short screens). */
    public static boolean isTestMode;
    /** Transparent status bar. */
    public static boolean isPreviewMode;
    /** SMS verification hidden (meta-data disabled_sms_verify). */
    public static boolean isShareEnabled;
    public static boolean isAdEnabled;
    public static boolean isUpdateEnabled;
    public static boolean isPushEnabled = true;
    public static boolean isLoginEnabled = true;
    /** Google Play billing instead of WeChat/Alipay. */
    public static boolean isGooglePlay;
    public static boolean hasNavigationBar;
}
