/*
 * Singleton that stores account switches through PreferenceStore; the holder class creates the
 * instance on the first getInstance call.
 */
package com.calvevik.date.account;

import com.calvevik.date.storage.PreferenceStore;

/**
 * Account-level switches kept in preferences (key push_enabled).
 */
public class AccountManager {

    static final String KEY_PUSH_ENABLED = "push_enabled";

    private AccountManager() {
    }

    private static final class Holder {
        static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setPushEnabled(boolean enabled) {
        PreferenceStore.setBoolean(KEY_PUSH_ENABLED, enabled);
    }

    public boolean isPushEnabled() {
        // Defaults to true while the key was never written.
        return PreferenceStore.getBoolean(KEY_PUSH_ENABLED, true);
    }
}
