package com.calvevik.date.message.user;

/**
 * The app's answers about users that only it knows: whether an account is a friend or blocked.
 */
public interface CustomUserListener {
    boolean isFriend(String account);

    boolean isInBlackList(String account);
}
