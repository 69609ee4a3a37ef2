package com.calvevik.date.http.cache.model;

/** How a request uses the cache. */
public enum CacheMode {
    /** Network only; nothing is stored. */
    NO_CACHE,
    /** Network only, the answer is stored. */
    ONLY_REMOTE,
    /** Cache only; fails when nothing is stored. */
    ONLY_CACHE,
    /** Network first; on failure the stored answer. */
    FIRST_REMOTE,
    /** The stored answer if any, else network. */
    FIRST_CACHE,
    /** The stored answer (if any), then the network answer. */
    CACHE_AND_REMOTE,
    /** As CACHE_AND_REMOTE, but the network answer is skipped when equal to the stored one. */
    CACHE_AND_REMOTE_DISTINCT
}
