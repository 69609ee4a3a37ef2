/*
 * Keeps the set of online accounts. On setOnline it synchronously tells each registered
 * UserStatusListener the single account whose state actually changed. Concurrent collections let
 * the set and the listener list be used from several threads.
 */
package com.calvevik.date.message.user;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online state of contacts; listeners hear which accounts changed.
 */
public class FriendCache {
    private final Context context;
    private final Set<String> online = ConcurrentHashMap.newKeySet();
    private final List<UserStatusListener> listeners = new CopyOnWriteArrayList<>();

    public FriendCache(Context context) {
        this.context = context;
    }

    public void registerStatusListener(UserStatusListener listener, boolean register) {
        if (listener == null) return;
        if (register) {
            // Registering a listener again is ignored, so it is called once per change.
            if (!listeners.contains(listener)) listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    public boolean isOnline(String account) {
        return account != null && online.contains(account);
    }

    public void setOnline(String account, boolean isOnline) {
        if (account == null) return;
        // add and remove report whether the state changed; setting an account that is already
        // online to online again notifies no one.
        boolean changed = isOnline ? online.add(account) : online.remove(account);
        if (!changed) return;
        // Each listener gets a read-only set with one element.
        Set<String> accounts = Collections.unmodifiableSet(new HashSet<>(Collections.singleton(account)));
        for (UserStatusListener l : listeners) {
            l.onAccountsChanged(accounts);
        }
    }
}
