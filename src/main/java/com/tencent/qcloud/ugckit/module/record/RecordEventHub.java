package com.tencent.qcloud.ugckit.module.record;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches the recorded time while a part is being recorded (start .. stop): when it reaches the
 * configured maximum the listener hears onLimitReached once, on the main thread.
 */
public class RecordEventHub {

    public interface Listener {
        void onLimitReached();
    }

    private static RecordEventHub instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean watching;

    public static synchronized RecordEventHub getInstance() {
        if (instance == null) {
            instance = new RecordEventHub();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        watching = true;
    }

    public void stop() {
        watching = false;
    }

    public boolean isWatching() {
        return watching;
    }

    /** The recorder's progress (ms of all parts); fires once at the maximum. */
    public void onProgress(long recordedMs) {
        if (!watching || recordedMs < RecordConfig.getInstance().maxDuration) {
            return;
        }
        watching = false;
        final Listener l = listener;
        if (l == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onLimitReached();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onLimitReached();
                }
            });
        }
    }
}
