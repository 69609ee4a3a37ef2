/*
 * Forwards the availability check through NetworkUtil, which hands it to the base.click
 * NetworkUtils.
 */
package com.calvevik.date.message.util;

import android.content.Context;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
