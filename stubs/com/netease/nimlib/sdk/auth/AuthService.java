// Stand-in for NetEase NIM's AuthService: logs in locally (there is no IM host here); an account with
// a token is accepted, and the state goes to the observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    AuthService() {
    }

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || !info.valid()) {
            setState(StatusCode.PWD_ERROR, null);
            return new AbortableFuture<>(ResponseCode.RES_EUNAUTHORIZED, null, null);
        }
        setState(StatusCode.LOGINED, info.getAccount());
        return new AbortableFuture<>(ResponseCode.RES_SUCCESS, info, null);
    }

    public void logout() {
        setState(StatusCode.UNLOGIN, null);
    }

    private void setState(StatusCode code, String account) {
        NIMClient.updateLoginState(code, account);
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(code);
    }
}
