/*
 * Holds one shared active flag that start sets and stop clears, and calls the single registered
 * Listener with each new value.
 */
package com.tencent.qcloud.ugckit.utils;

/**
 * Whether a record page is open (start .. stop); a listener hears each change.
 */
public class RecordStateManager {

    public interface Listener {
        void onRecordPageActive(boolean active);
    }

    private static RecordStateManager instance;

    private Listener listener;
    private boolean active;

    public static synchronized RecordStateManager getInstance() {
        if (instance == null) {
            instance = new RecordStateManager();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    public void start() {
        change(true);
    }

    public void stop() {
        change(false);
    }

    private void change(boolean nowActive) {
        // Repeated start or stop calls change nothing and notify no one; e.g. calling start twice
        // gives one onRecordPageActive(true).
        if (active == nowActive) {
            return;
        }
        active = nowActive;
        if (listener != null) {
            listener.onRecordPageActive(nowActive);
        }
    }
}
