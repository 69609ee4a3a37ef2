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
    /** The one-to-one chat's activity pop-ups may show (cleared once closed). */
    public static boolean isAdEnabled = true;
    /** The home page's activity pop-ups may show (cleared once closed). */
    public static boolean isUpdateEnabled = true;
    /** Screens draw under the status bar and pad their top views (immersive layout). */
    public static boolean isPushEnabled = true;
    /** Chargeable chat messages go through MessageVerifier instead of the local anti-spam check. */
    public static boolean isLoginEnabled = true;
    /** Google Play billing instead of WeChat/Alipay. */
    public static boolean isGooglePlay;
    /** The device shows a navigation bar that floating views must stay above. */
    public static boolean hasNavigationBar;
}
