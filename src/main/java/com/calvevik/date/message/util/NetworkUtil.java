package com.calvevik.date.message.util;

import android.content.Context;

import com.calvevik.base.click.NetworkUtils;

/**
 * The network checks under this package's name; the work is in base.click.NetworkUtils.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }
}
