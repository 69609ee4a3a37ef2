// Stand-in for OpenInstall com.fm.openinstall.OpenInstall: no attribution server here, so an install carries no
// channel or parameters (empty AppData); before init the query fails with an error.
package com.fm.openinstall;

import android.content.Context;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public class OpenInstall {
    private static Context appContext;

    private OpenInstall() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static void getInstall(AppInstallListener listener) {
        if (listener == null) {
            return;
        }
        if (!isInitialized()) {
            listener.onInstallFinish(null, new Error(-1, "OpenInstall has not been initialized"));
        } else {
            listener.onInstallFinish(new AppData("", ""), null);
        }
    }
}
