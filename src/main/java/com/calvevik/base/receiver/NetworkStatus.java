/*
 * Keeps a process-wide view of connectivity. init reads the current state and registers a receiver
 * for the connectivity broadcast, each broadcast feeds update, and update notifies listeners only
 * when connectedness flips. The Wi-Fi state is stored alongside but never triggers callbacks.
 * Until init runs, the state reads as connected.
 */
package com.calvevik.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calvevik.base.click.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks connectivity through the CONNECTIVITY_ACTION broadcast and tells listeners when the
 * state changes between connected and disconnected.
 */
public class NetworkStatus {

    public interface NetworkListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Copy-on-write lets listeners be added or removed during a notification, since each round
     * iterates over a snapshot.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private boolean connected = true;
    private boolean wifi;
    private BroadcastReceiver receiver;

    private NetworkStatus() {
    }

    private static final class Holder {
        static final NetworkStatus INSTANCE = new NetworkStatus();
    }

    public static NetworkStatus getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void init(Context context) {
        // A second call finds the receiver already set and does nothing, so the receiver is
        // registered only once.
        if (receiver != null) {
            return;
        }
        // The application context outlives individual screens, so the receiver stays valid for the
        // life of the process.
        appContext = context.getApplicationContext();
        // The state is read before registering, so the first broadcast is compared against real
        // values rather than the default true.
        connected = NetworkUtils.isNetworkAvailable(appContext);
        wifi = NetworkUtils.isWifi(appContext);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                update(NetworkUtils.isNetworkAvailable(ctx), NetworkUtils.isWifi(ctx));
            }
        };
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Applies a new state; listeners hear only real changes of connectedness. */
    public void update(boolean nowConnected, boolean nowWifi) {
        boolean changed;
        synchronized (this) {
            // For example, with connected true, update(true, false) changes only wifi and returns
            // without callbacks.
            changed = nowConnected != connected;
            connected = nowConnected;
            wifi = nowWifi;
        }
        // Listeners are called after the lock is released, so no lock is held while they run.
        if (!changed) {
            return;
        }
        for (NetworkListener l : listeners) {
            if (nowConnected) {
                l.onConnected();
            } else {
                l.onDisconnected();
            }
        }
    }

    public void addListener(NetworkListener listener) {
        // A listener already in the list is not added again, so each one hears a change only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isWifi() {
        // A stale Wi-Fi flag can't report Wi-Fi while disconnected.
        return connected && wifi;
    }
}
