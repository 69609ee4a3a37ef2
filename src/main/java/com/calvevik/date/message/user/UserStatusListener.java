package com.calvevik.date.message.user;

import java.util.Set;

/**
 * Told when the online state of some accounts changed.
 */
public interface UserStatusListener {
    void onAccountsChanged(Set<String> accounts);
}
