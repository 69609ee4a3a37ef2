/*
 * Tracks muted accounts from NIM mute-list change notices. After observe(true), each notice adds
 * its account to the set or removes it, and isMuted reads the set. Only these notices fill the
 * set, so mutes made before observing are not known.
 */
package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-account message settings of the user: which accounts are muted (no notification).
 */
public class UserSettings {
    private static final UserSettings INSTANCE = new UserSettings();
    private final Set<String> muted = ConcurrentHashMap.newKeySet();
    private final Observer<MuteListChangedNotify> muteObserver = new Observer<MuteListChangedNotify>() {
        @Override
        public void onEvent(MuteListChangedNotify notify) {
            // Notices without an account are skipped.
            if (notify == null || notify.getAccount() == null) return;
            if (notify.isMute()) muted.add(notify.getAccount());
            else muted.remove(notify.getAccount());
        }
    };

    public static UserSettings getInstance() {
        return INSTANCE;
    }

    public void observe(boolean register) {
        NIMClient.getService(FriendServiceObserve.class).observeMuteListChangedNotify(muteObserver, register);
    }

    public boolean isMuted(String account) {
        return account != null && muted.contains(account);
    }

    public void reset() {
        // Clears only the local set; the NIM observer stays registered.
        muted.clear();
    }
}
