package com.calvevik.date.main.message.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Polls for the open chat (intimacy and fees): ticks its listener every minute, or at once on
 * refresh; stop pauses it, release also drops the listener.
 */
public class PollTimer {
    public static final long INTERVAL_MS = 60_000L;
    private static final PollTimer INSTANCE = new PollTimer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean running;

    public interface Listener {
        void onTick();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Listener l = listener;
            if (l != null) l.onTick();
            if (running) handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static PollTimer getInstance() {
        return INSTANCE;
    }

    /** Sets the listener and starts polling. */
    public void setListener(Listener listener) {
        this.listener = listener;
        handler.removeCallbacks(tick);
        running = listener != null;
        if (running) handler.postDelayed(tick, INTERVAL_MS);
    }

    /** Ticks now and polls on from here. */
    public void refresh() {
        handler.removeCallbacks(tick);
        if (listener != null) {
            running = true;
            handler.post(tick);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        stop();
        listener = null;
    }
}
