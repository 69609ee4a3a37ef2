// Stand-in for NetEase NIM's UserService: NIM's server holds the profiles (name, avatar, gender) that the app's
// server registers for its accounts. Here the stand-in API server tells it where they are (registerAccounts); an
// account it does not know has no profile (null).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class UserService {
    private static volatile Function<String, NimUserInfo> accounts = account -> null;

    UserService() {
    }

    /** Stand-in plumbing: the app server's accounts (account → profile, or null); returns the source it replaced. */
    public static Function<String, NimUserInfo> registerAccounts(Function<String, NimUserInfo> source) {
        Function<String, NimUserInfo> old = accounts;
        accounts = source;
        return old;
    }

    /** A profile as the app server registers it; gender 1 male, 2 female, else unknown. */
    public static NimUserInfo profile(String account, String name, String avatar, int gender) {
        GenderEnum g = gender == 1 ? GenderEnum.MALE : gender == 2 ? GenderEnum.FEMALE : GenderEnum.UNKNOWN;
        return new NimUserInfo() {
            @Override
            public GenderEnum getGenderEnum() {
                return g;
            }

            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAvatar() {
                return avatar;
            }
        };
    }

    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : accounts.apply(account);
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = getUserInfo(account);
            if (info != null) {
                found.add(info);
            }
        }
        return InvocationFuture.<List<NimUserInfo>>success(found);
    }
}
