package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Gives the IM profile of an account.
 */
public interface UserProvider {
    UserInfo getUserInfo(String account);
}
