package com.calvevik.date.main.message.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timeout (30 s by default) for call ringing and status checks: start (re)arms it, stop
 * disarms it, and the callback runs on the main thread when it fires.
 */
public class TimeoutTimer {
    public static final long DEFAULT_TIMEOUT_MS = 30_000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeoutMs;
    private Callback callback;
    private boolean armed;

    public interface Callback {
        void onTimeout();
    }

    public interface Callback2 extends Callback {
    }

    public interface OnTimeoutListener extends Callback {
    }

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            armed = false;
            if (callback != null) callback.onTimeout();
        }
    };

    public TimeoutTimer() {
        this(DEFAULT_TIMEOUT_MS);
    }

    public TimeoutTimer(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        this.callback = listener;
    }

    public void start() {
        handler.removeCallbacks(fire);
        armed = true;
        handler.postDelayed(fire, timeoutMs);
    }

    public void stop() {
        armed = false;
        handler.removeCallbacks(fire);
    }

    public boolean isArmed() {
        return armed;
    }
}
