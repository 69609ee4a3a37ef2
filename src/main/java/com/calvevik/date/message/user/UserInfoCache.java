/*
 * Caches profiles by account in front of NIM's UserService. A lookup miss falls back to the
 * service's local copy and stores any result found, while put replaces an entry and notifies
 * observers. getInstance returns the last instance constructed.
 */
package com.calvevik.date.message.user;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM profiles (nickname, avatar) by account; observers hear of changed accounts.
 */
public class UserInfoCache {
    private final Context context;
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final List<UserInfoObserver> observers = new CopyOnWriteArrayList<>();

    private static volatile UserInfoCache instance;

    /** The app keeps one (AppCore makes it at start); this gives it, made here when missing. */
    public static UserInfoCache getInstance() {
        if (instance == null) {
            synchronized (UserInfoCache.class) {
                // The constructor stores itself in instance, so nothing is assigned here; a cache
                // made this way has a null context.
                if (instance == null) new UserInfoCache(null);
            }
        }
        return instance;
    }

    public UserInfoCache(Context context) {
        this.context = context;
        // Each construction replaces the shared instance, so getInstance returns the latest one.
        instance = this;
    }

    public void registerObserver(UserInfoObserver observer, boolean register) {
        if (observer == null) return;
        if (register) {
            if (!observers.contains(observer)) observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** The cached profile, or the IM service's one (cached then), or null. */
    public UserInfo getUserInfo(String account) {
        if (account == null) return null;
        UserInfo info = users.get(account);
        if (info == null) {
            // A null answer is not cached, so the next lookup asks the service again.
            info = NIMClient.getService(UserService.class).getUserInfo(account);
            if (info != null) users.put(account, info);
        }
        return info;
    }

    public void put(UserInfo info) {
        if (info == null || info.getAccount() == null) return;
        users.put(info.getAccount(), info);
        // Observers are told of the account even when the profile did not change.
        List<String> accounts = Collections.singletonList(info.getAccount());
        for (UserInfoObserver o : observers) {
            o.onUserInfoChanged(accounts);
        }
    }

    public void clear() {
        // Observers are not told of a clear.
        users.clear();
    }
}
