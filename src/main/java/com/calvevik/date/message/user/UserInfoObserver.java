package com.calvevik.date.message.user;

import java.util.List;

/**
 * Told when the nickname or avatar of some accounts changed.
 */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
