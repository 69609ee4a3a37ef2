package com.tencent.qcloud.ugckit.utils;

import android.os.Looper;

/** Runs the kit's UI work on the main thread (download callbacks arrive on worker threads). */
public class ExecutorHelper {

    private static ExecutorHelper instance;

    public static synchronized ExecutorHelper getInstance() {
        if (instance == null) {
            instance = new ExecutorHelper();
        }
        return instance;
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MainHandler.getInstance().post(task);
        }
    }

    /** Always queues it on the main thread (runs after the current message). */
    public void post(Runnable task) {
        MainHandler.getInstance().post(task);
    }
}
