/*
 * Keeps the latest credential model and hands it out only while a limiter with a 50-minute setting
 * refuses the StsAuth key; otherwise getCachedSts returns null.
 */
package com.calvevik.common.oss;

import com.calvevik.base.click.RateLimiter;

import java.util.concurrent.TimeUnit;

public class StsCache {

    private StsModel cachedSts;
    private RateLimiter<String> cache = new RateLimiter<>(50, TimeUnit.MINUTES);

    private StsCache() {
    }

    private static final class InstanceHolder {
        static final StsCache instance = new StsCache();
    }

    public static StsCache getInstance() {
        return InstanceHolder.instance;
    }

    public void setCachedSts(StsModel cachedSts) {
        // Equality covers only the key id and secret, so a model that differs only in its token is
        // not stored and the limiter is not reset.
        if (!cachedSts.equals(this.cachedSts)) {
            this.cachedSts = cachedSts;
            cache.clearKey("StsAuth");
            cache.tryAcquire("StsAuth");
        }
    }

    public StsModel getCachedSts() {
        StsModel ret = null;
        if (!cache.tryAcquire("StsAuth")) {
            ret = cachedSts;
        }
        return ret;
    }

}
