/*
 * Starts an instant-messaging login from stored credentials, but only when the client is neither
 * logged in nor already logging in. The account and token come from preferences, and the token
 * falls back to an AES-decrypted copy when the plain value is empty. The loggingIn flag stops a
 * second login from starting before the first callback returns.
 */
package com.calvevik.date.business.login;

import android.text.TextUtils;

import com.calvevik.common.log.Logger;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AesUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimLoginManager {

    /**
     * Set to true when a login request is sent and reset after the caller's callback has run.
     */
    boolean loggingIn;

    private NimLoginManager() {
    }

    public static NimLoginManager getInstance() {
        return LoginHolder.INSTANCE;
    }

    /**
     * Returns true when a login was started or one is already in progress. Returns false when the
     * client is logged in or logging in, or when the account or token is empty.
     */
    public boolean login(RequestCallbackWrapper<LoginInfo> callback) {
        if (isLoggedOut()) {
            Logger.log("未登录云信======>" + loggingIn);
            String account = PreferenceStore.getString("account", "");
            String token = PreferenceStore.getString("token", "");
            if (TextUtils.isEmpty(token)) {
                // Used only when the plain token is missing; the stored encrypted value is
                // decrypted.
                token = AesUtils.decryptBase64(PreferenceStore.getString("token_encrypt", ""));
            }
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
                // A login is already pending, so this call reports success without sending a
                // second request.
                if (loggingIn) {
                    return true;
                }
                loggingIn = true;
                AppFacade.login(new LoginInfo(account, token), new RequestCallbackWrapper<LoginInfo>() {
                    @Override
                    public void onResult(int code, LoginInfo result, Throwable exception) {
                        Logger.log("登录云信 result code====>" + code);
                        callback.onResult(code, result, exception);
                        // The flag is cleared after the caller's callback, so a login started from
                        // inside that callback still sees loggingIn as true and returns at once.
                        loggingIn = false;
                    }
                });
                return true;
            }
        } else {
            Logger.log("已登录云信======>");
        }
        return false;
    }

    private boolean isLoggedOut() {
        StatusCode status = NIMClient.getStatus();
        // LOGINED and LOGINING both count as logged in; every other status triggers a login
        // attempt.
        return StatusCode.LOGINED != status && StatusCode.LOGINING != status;
    }

    /**
     * The JVM runs this class's initializer once, on the first getInstance call.
     */
    private static final class LoginHolder {
        static final NimLoginManager INSTANCE = new NimLoginManager();
    }
}
