// Stand-in for Aliyun real-person verification com.alibaba.security.realidentity.RPVerify: the face check needs the
// vendor's camera flow and service, which are not here, so a verification ends not verified: AUDIT_NOT with code
// -1 (not initialised or empty token) or 3001 (the check could not be run on this device).
package com.alibaba.security.realidentity;

import android.content.Context;

public class RPVerify {
    private static Context appContext;

    private RPVerify() {
    }

    public static synchronized void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void startByNative(Context context, String verifyToken, RPEventListener listener) {
        if (listener == null) {
            return;
        }
        boolean ready;
        synchronized (RPVerify.class) {
            ready = appContext != null;
        }
        if (!ready || verifyToken == null || verifyToken.isEmpty()) {
            listener.onFinish(RPResult.AUDIT_NOT, "-1", "not initialised or empty verify token");
        } else {
            listener.onFinish(RPResult.AUDIT_NOT, "3001", "face verification is not available on this device");
        }
    }
}
