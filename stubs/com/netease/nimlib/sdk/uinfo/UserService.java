// Stand-in for NetEase NIM's UserService: there is no IM host holding profiles here (the app's
// profiles come from its own HTTP API), so an account's IM profile is unknown: null / an empty list.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    UserService() {
    }

    public NimUserInfo getUserInfo(String account) {
        return null;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return InvocationFuture.<List<NimUserInfo>>success(new ArrayList<NimUserInfo>());
    }
}
