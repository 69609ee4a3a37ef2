// Stand-in for Fresco UriUtil: tells network, file and content Uris apart.
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String LOCAL_FILE_SCHEME = "file";
    public static final String LOCAL_CONTENT_SCHEME = "content";

    private UriUtil() {
    }

    public static boolean isNetworkUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return HTTPS_SCHEME.equals(scheme) || HTTP_SCHEME.equals(scheme);
    }

    public static boolean isLocalFileUri(Uri uri) {
        return uri != null && LOCAL_FILE_SCHEME.equals(uri.getScheme());
    }

    public static boolean isLocalContentUri(Uri uri) {
        return uri != null && LOCAL_CONTENT_SCHEME.equals(uri.getScheme());
    }
}
