/*
 * Classifies a Uri by its scheme, comparing without regard to case; a null Uri or a null scheme
 * always gives false.
 */
package com.calvevik.base.click;

import android.net.Uri;

/**
 * Uri scheme tests.
 */
public class UriSchemeUtils {

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme().toLowerCase();
        // Both the plain and the secure web schemes count.
        return scheme.equals("http") || scheme.equals("https");
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && "content".equalsIgnoreCase(uri.getScheme());
    }
}
