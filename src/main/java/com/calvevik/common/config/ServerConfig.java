package com.calvevik.common.config;

/**
 * Hosts and keys for analytics, OSS, captcha and the live licence, chosen by
 * {@link #switchEnvironment(int)} (meta-data http_mode). Every mode points at the host in the
 * system property calvevik.api.host (default http://127.0.0.1:18080), where the stand-in server runs. The OSS
 * keys come from the settings calvevik.oss.key.id and calvevik.oss.key.secret.
 */
public final class ServerConfig {

    public static final String HOST_PROPERTY = "calvevik.api.host";
    /** Settings that hold this deployment's OSS key id and secret. */
    public static final String OSS_KEY_ID_PROPERTY = "calvevik.oss.key.id";
    public static final String OSS_KEY_SECRET_PROPERTY = "calvevik.oss.key.secret";
    public static final String DEFAULT_HOST = "http://127.0.0.1:18080";

    public static int mode = 3;
    public static String analyticsUrl;
    /** Agora licence key; empty: none is shipped, so the licence check stays in force. */
    public static String licenseKey = "";
    /** Scheme part of OSS object URLs: baseUrl + ossEndpoint + "/" + key. */
    public static String baseUrl;
    public static String ossEndpoint;
    public static String ossBucket;
    public static String ossAccessKeyId = "";
    public static String ossAccessKeySecret = "";
    /** ossBaseUrl + ossFolder + "/" + key is an object URL too. */
    public static String ossBaseUrl;
    public static String ossFolder;
    /** Captcha id (the same value under both names), from the property calvevik.captcha.id. */
    public static String appSecret = "";
    public static String CAPTCHA_ID = "";
    /** OSS image-process suffixes for blurred backgrounds. */
    public static final String blurLightSuffix = "?x-oss-process=image/blur,r_10,s_10";
    public static final String blurHeavySuffix = "?x-oss-process=image/blur,r_50,s_50";

    static {
        switchEnvironment(3);
    }

    private ServerConfig() {
    }

    public static synchronized void switchEnvironment(int newMode) {
        mode = newMode;
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        int schemeEnd = host.indexOf("://");
        String scheme = schemeEnd < 0 ? "http://" : host.substring(0, schemeEnd + 3);
        String authority = schemeEnd < 0 ? host : host.substring(schemeEnd + 3);
        analyticsUrl = host + "/sa?project=" + (newMode == 1 ? "production" : "default");
        baseUrl = scheme;
        ossEndpoint = authority + "/oss";
        ossBucket = "calvevik-date";
        ossBaseUrl = host;
        ossFolder = "/oss";
        ossAccessKeyId = System.getProperty(OSS_KEY_ID_PROPERTY, "");
        ossAccessKeySecret = System.getProperty(OSS_KEY_SECRET_PROPERTY, "");
        appSecret = System.getProperty("calvevik.captcha.id", "calvevik-captcha");
        CAPTCHA_ID = appSecret;
    }
}
