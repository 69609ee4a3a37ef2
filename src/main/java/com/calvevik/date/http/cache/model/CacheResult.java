package com.calvevik.date.http.cache.model;

import java.io.Serializable;

/** A result with a mark telling whether it came from the cache or from the network. */
public class CacheResult<T> implements Serializable {
    public boolean isFromCache;
    public T data;

    public CacheResult() {
    }

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }

    public boolean isCache() {
        return isFromCache;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CacheResult{isFromCache=" + isFromCache + ", data=" + data + '}';
    }
}
