/*
 * Keeps one system default-network callback and forwards its available and lost events to a
 * listener. Calling register again replaces the earlier callback and its listener.
 */
package com.normebex.netty.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Tells the long connection when the network comes and goes. A listener registered while a network
 * is up hears onNetworkAvailable at once.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    /**
     * At most one callback is registered at a time; it is kept so that the next register can
     * unregister it.
     */
    private ConnectivityManager.NetworkCallback callback;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, final NetworkListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager nothing is registered, and any earlier callback is left in
        // place.
        if (manager == null) {
            return;
        }
        if (callback != null) {
            manager.unregisterNetworkCallback(callback);
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onNetworkAvailable();
            }

            @Override
            public void onLost(Network network) {
                listener.onNetworkUnavailable();
            }
        };
        manager.registerDefaultNetworkCallback(callback);
        // The active network is checked right after registering, so a caller that joins while
        // online is not left waiting for a change to hear availability.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onNetworkAvailable();
        }
    }
}
