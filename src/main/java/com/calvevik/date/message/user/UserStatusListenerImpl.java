/*
 * Keeps a copy of the last set of changed accounts and replaces it on each call; a null set
 * becomes an empty one.
 */
package com.calvevik.date.message.user;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Default status listener: remembers which accounts changed last, nothing else.
 */
public class UserStatusListenerImpl implements UserStatusListener {
    private Set<String> lastChanged = Collections.emptySet();

    @Override
    public void onAccountsChanged(Set<String> accounts) {
        // The set is copied, so later changes to the caller's set do not show here.
        lastChanged = accounts == null ? Collections.<String>emptySet() : new HashSet<>(accounts);
    }

    public Set<String> getLastChanged() {
        return lastChanged;
    }
}
