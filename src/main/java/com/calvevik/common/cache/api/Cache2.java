package com.calvevik.common.cache.api;

import android.content.Context;

/**
 * String key-value cache. The DiskCache handed out by CacheManager ignores put and get until init
 * has opened it.
 */
public interface Cache2 {

    /**
     * init the cache with the given context
     */
    void init(Context context);

    /**
     * put the cache
     *
     * @param key   the cache key
     * @param value the cache value
     */
    void put(String key, String value);

    /**
     * get the cache
     *
     * @param key the cache key
     */
    String get(String key);

    boolean isClosed();

    /** Same as get. */
    default String getString(String key) {
        return get(key);
    }

    /** True while no disk store is open, so callers keep their data in memory instead. */
    default boolean isMemoryMode() {
        return isClosed();
    }

}
