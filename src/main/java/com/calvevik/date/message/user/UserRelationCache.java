/*
 * Holds the friend and blacklist account sets, changed one account at a time. setFriend and
 * setBlocked notify each FriendListener only when membership actually changes. getInstance returns
 * the last instance constructed, and makes one with no context if none exists. clear empties both
 * sets without telling anyone.
 */
package com.calvevik.date.message.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Friends and blacklisted accounts of the logged-in user, with the listeners told of changes.
 */
public class UserRelationCache {
    private final Context context;
    private final Set<String> friends = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());
    private final List<FriendListener> listeners = new CopyOnWriteArrayList<>();

    private static volatile UserRelationCache instance;

    /** The app keeps one (AppCore makes it at start); this gives it, made here when missing. */
    public static UserRelationCache getInstance() {
        if (instance == null) {
            synchronized (UserRelationCache.class) {
                // The constructor assigns instance, so nothing is assigned here.
                if (instance == null) new UserRelationCache(null);
            }
        }
        return instance;
    }

    public UserRelationCache(Context context) {
        this.context = context;
        // A later construction replaces the shared instance.
        instance = this;
    }

    public void observeFriends(FriendListener listener, boolean register) {
        if (listener == null) return;
        if (register) {
            // Registering the same listener again has no effect.
            if (!listeners.contains(listener)) listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    public boolean isFriend(String account) {
        return account != null && friends.contains(account);
    }

    public boolean isInBlackList(String account) {
        return account != null && blackList.contains(account);
    }

    public void setFriend(String account, boolean friend) {
        if (account == null) return;
        // add and remove return whether the set changed; for example, setFriend(a, true) called
        // twice notifies only once.
        boolean changed = friend ? friends.add(account) : friends.remove(account);
        if (!changed) return;
        List<String> accounts = Collections.singletonList(account);
        for (FriendListener l : listeners) {
            // Each listener gets a one-element list: additions go to onAddedOrUpdatedFriends and
            // removals to onDeletedFriends.
            if (friend) l.onAddedOrUpdatedFriends(accounts);
            else l.onDeletedFriends(accounts);
        }
    }

    public void setBlocked(String account, boolean blocked) {
        if (account == null) return;
        boolean changed = blocked ? blackList.add(account) : blackList.remove(account);
        if (!changed) return;
        List<String> accounts = Collections.singletonList(account);
        for (FriendListener l : listeners) {
            if (blocked) l.onAddUserToBlackList(accounts);
            else l.onRemoveUserFromBlackList(accounts);
        }
    }

    public List<String> getFriends() {
        // A synchronized set must be locked while it is iterated, so the copy is taken inside the
        // lock.
        synchronized (friends) {
            return new ArrayList<>(friends);
        }
    }

    public void clear() {
        // Listeners are not told of a clear.
        friends.clear();
        blackList.clear();
    }
}
