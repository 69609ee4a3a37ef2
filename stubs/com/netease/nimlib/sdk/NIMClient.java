// Stand-in for NetEase NIM's NIMClient: the entry point of an in-memory IM stand-in. NIM is a host
// service that can't be had here, so each service keeps its state (messages, recent contacts, chat
// rooms, teams, notifications) in this JVM and calls the observers the app registers.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static volatile String account;
    private static boolean notificationEnabled = true;

    public static void init(Context ctx, LoginInfo loginInfo, SDKOptions sdkOptions) {
        context = ctx == null ? null : ctx.getApplicationContext();
        options = sdkOptions;
        if (loginInfo != null && loginInfo.getAccount() != null && !loginInfo.getAccount().isEmpty()) {
            // Auto login with the saved account, as the SDK does at start.
            getService(AuthService.class).login(loginInfo);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                Constructor<T> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                service = c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no NIM service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static String getCurrentAccount() {
        return account;
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    // Stand-in plumbing: AuthService reports the login state here.
    public static void updateLoginState(StatusCode newStatus, String newAccount) {
        status = newStatus;
        account = newAccount;
    }
}
