package com.calvevik.base.click;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Grants a key at most once per timeout: tryAcquire answers true when the key was never granted or
 * its last grant is older than the timeout, and records the grant.
 */
public class RateLimiter<KEY> {

    private final Map<KEY, Long> timestamps = new HashMap<>();
    private final long timeout;

    public RateLimiter(int timeout, TimeUnit timeUnit) {
        this.timeout = timeUnit.toMillis(timeout);
    }

    public synchronized boolean tryAcquire(KEY key) {
        Long last = timestamps.get(key);
        long now = SystemClock.uptimeMillis();
        if (last == null || now - last > timeout) {
            timestamps.put(key, now);
            return true;
        }
        return false;
    }

    public synchronized void clearKey(KEY key) {
        timestamps.remove(key);
    }

    public synchronized void reset() {
        timestamps.clear();
    }
}
