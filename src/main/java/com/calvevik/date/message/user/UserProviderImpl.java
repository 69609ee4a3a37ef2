package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Default provider: the profile from the user-info cache.
 */
public class UserProviderImpl implements UserProvider {
    @Override
    public UserInfo getUserInfo(String account) {
        return UserInfoCache.getInstance().getUserInfo(account);
    }
}
