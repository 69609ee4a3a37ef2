/*
 * Process-wide holder of one Cache2, created lazily as a DiskCache. The disk store opens only when
 * init(Context) runs on a cache that already exists, so initCache or getCache must come first.
 */
package com.calvevik.common.cache;

import android.content.Context;

import com.calvevik.common.cache.api.Cache2;

public class CacheManager {

    private volatile static CacheManager instance;

    private Cache2 cache;

    public static CacheManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    private CacheManager() {
    }

    /**
     * 默认创建磁盘缓存，init由init(Context)单独完成
     */
    public synchronized void initCache() {
        if (cache == null) {
            cache = new DiskCache();
        }
    }

    public void init(Context context) {
        // Called before initCache, this does nothing and the cache stays unopened.
        if (cache != null) {
            cache.init(context);
        }
    }

    public Cache2 getCache() {
        initCache();
        return cache;
    }

}
