package com.tencent.qcloud.ugckit.utils;

import android.os.Handler;
import android.os.Looper;

/** A Handler on the main thread shared by the kit (delayed UI work). */
public class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
