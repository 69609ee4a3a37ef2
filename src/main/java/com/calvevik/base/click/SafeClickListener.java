package com.calvevik.base.click;

import android.view.View;

/**
 * Click listener that drops clicks coming within {@link #MIN_INTERVAL_MS} of the last handled one.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL_MS = 500L;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClickEvent(v);
    }

    protected abstract void onClickEvent(View v);
}
