package com.normebex.netty.log.core;

import android.util.Log;

/**
 * Hands log lines on for upload; here they go to the system log under the tag "ImsUpload".
 */
public class LogSender {

    private static final LogSender INSTANCE = new LogSender();

    public static LogSender getInstance() {
        return INSTANCE;
    }

    public void send(String msg) {
        Log.i("ImsUpload", msg);
    }
}
