// Stand-in for the in-house com.tracker AppStartTracker: records when and from where the app start was reported.
package com.tracker;

import android.content.Context;
import android.os.SystemClock;

public final class AppStartTracker {
    private static final AppStartTracker INSTANCE = new AppStartTracker();

    private Context context;
    private long initElapsedMillis = -1;
    private String initFrom;

    private AppStartTracker() {
    }

    public static AppStartTracker getInstance() {
        return INSTANCE;
    }

    // Only the first call counts; later ones are ignored
    public synchronized void init(Context context) {
        if (initElapsedMillis >= 0) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initElapsedMillis = SystemClock.elapsedRealtime();
        initFrom = context.getClass().getName();
    }

    public synchronized boolean isInitialized() {
        return initElapsedMillis >= 0;
    }

    public synchronized long getInitElapsedMillis() {
        return initElapsedMillis;
    }

    public synchronized String getInitFrom() {
        return initFrom;
    }
}
