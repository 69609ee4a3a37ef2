package com.calvevik.date.message.user;

/**
 * The app's user listener: answers from the relation cache (friends and blacklist).
 */
public class UserListenerImpl implements CustomUserListener {
    @Override
    public boolean isFriend(String account) {
        return UserRelationCache.getInstance().isFriend(account);
    }

    @Override
    public boolean isInBlackList(String account) {
        return UserRelationCache.getInstance().isInBlackList(account);
    }
}
