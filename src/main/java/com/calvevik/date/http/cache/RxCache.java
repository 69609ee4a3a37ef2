/*
 * Caches parsed request answers under a string key, in a shared 64-entry in-memory LRU map and,
 * while a directory is set, in one file per key named by the key's MD5 in hex. Each stored entry
 * is three lines of text: the cache version, the save time in milliseconds, and the value encoded
 * by the current CacheStrategy. load rejects an entry whose version differs or that is older than
 * the instance's cache time. transformer wraps a request's stream so that, per CacheMode, it reads
 * from and writes to this store, and each item it emits is wrapped in a CacheResult whose flag
 * tells a cached answer from a remote one. The directory, size limit, version and strategy are
 * static and shared; the key and cache time belong to each instance.
 */
package com.calvevik.date.http.cache;

import com.calvevik.date.http.cache.model.CacheMode;
import com.calvevik.date.http.cache.model.CacheResult;
import com.calvevik.date.http.cache.strategy.CacheStrategy;
import com.calvevik.date.http.util.TypeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Cache of parsed answers under a request key: kept in memory (LRU) and, when a directory is set,
 * as JSON files. {@link #transformer} applies a {@link CacheMode} to a request's stream.
 */
public class RxCache {
    private static final int MEMORY_ENTRIES = 64;
    /**
     * The map is in access order, so each get moves an entry to the end, and once a put makes the
     * size 65, the entry untouched longest is dropped. Because a get also reorders the map, every
     * access takes the RxCache.class lock.
     */
    private static final Map<String, String> MEMORY = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MEMORY_ENTRIES;
        }
    };

    private static volatile File directory;
    /**
     * This limit is compared with the entry's length in chars, not its bytes.
     */
    private static volatile long maxSize = 50L * 1024 * 1024;
    /**
     * The version is written into each entry, so changing it makes every existing entry read as
     * missing.
     */
    private static volatile int version = 1;
    private static volatile CacheStrategy strategy = new CacheStrategy();

    private final Callable<String> defaultKey;
    private String key;
    /**
     * load expires entries only when this is above 0, so both -1 and 0 keep them indefinitely.
     */
    private long cacheTimeMillis = -1;

    /** @param defaultKey gives the key when none is set (e.g. url + params of the request) */
    public RxCache(Callable<String> defaultKey) {
        this.defaultKey = defaultKey;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Stored answers older than this are ignored; -1 keeps them for ever. */
    public void setCacheTime(long millis) {
        this.cacheTimeMillis = millis;
    }

    public static void setDirectory(File dir) {
        directory = dir;
    }

    public static void setMaxSize(long size) {
        maxSize = size;
    }

    public static void setVersion(int v) {
        version = v;
    }

    public static void setStrategy(CacheStrategy s) {
        // A null strategy is ignored and the current one is kept.
        if (s != null) {
            strategy = s;
        }
    }

    /**
     * This empties the memory map and deletes the files directly inside the current directory.
     */
    public static synchronized void clearAll() {
        MEMORY.clear();
        File dir = directory;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public String getKey() {
        // An explicit key wins. Otherwise defaultKey is called on every request, and a null result
        // or a thrown exception gives a null key, which transformer treats like NO_CACHE.
        if (key != null) {
            return key;
        }
        try {
            return defaultKey != null ? defaultKey.call() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public <T> ObservableTransformer<T, CacheResult<T>> transformer(final CacheMode mode, final Type type) {
        // The key and data type are fixed when the transformer is created, not when it is
        // subscribed.
        final Type dataType = unwrap(type);
        final String k = getKey();
        return new ObservableTransformer<T, CacheResult<T>>() {
            @Override
            public ObservableSource<CacheResult<T>> apply(Observable<T> upstream) {
                CacheMode m = mode == null ? CacheMode.NO_CACHE : mode;
                Observable<CacheResult<T>> remote = upstream.map(new Function<T, CacheResult<T>>() {
                    @Override
                    public CacheResult<T> apply(T t) {
                        return new CacheResult<>(false, t);
                    }
                });
                if (m == CacheMode.NO_CACHE || k == null) {
                    return remote;
                }
                // Each remote item is saved before it is emitted as non-cached.
                Observable<CacheResult<T>> remoteSaved = upstream.map(new Function<T, CacheResult<T>>() {
                    @Override
                    public CacheResult<T> apply(T t) {
                        save(k, t);
                        return new CacheResult<>(false, t);
                    }
                });
                // defer moves the read to subscription time. A missing or rejected entry yields an
                // empty stream, which the switchIfEmpty calls below use to pick a fallback.
                Observable<CacheResult<T>> cached = Observable.defer(new Callable<ObservableSource<CacheResult<T>>>() {
                    @Override
                    public ObservableSource<CacheResult<T>> call() {
                        T value = RxCache.this.<T>load(k, dataType);
                        return value == null ? Observable.<CacheResult<T>>empty() : Observable.just(new CacheResult<>(true, value));
                    }
                });
                switch (m) {
                    case ONLY_REMOTE:
                        return remoteSaved;
                    case ONLY_CACHE:
                        // ONLY_CACHE never subscribes to the request; an empty cache becomes an
                        // error.
                        return cached.switchIfEmpty(Observable.<CacheResult<T>>error(new IllegalStateException("no cached data for " + k)));
                    case FIRST_REMOTE:
                        // FIRST_REMOTE turns to the cache only when the request fails, and if
                        // nothing is cached the original error is passed on.
                        return remoteSaved.onErrorResumeNext(new Function<Throwable, ObservableSource<CacheResult<T>>>() {
                            @Override
                            public ObservableSource<CacheResult<T>> apply(Throwable e) {
                                return cached.switchIfEmpty(Observable.<CacheResult<T>>error(e));
                            }
                        });
                    case FIRST_CACHE:
                        // FIRST_CACHE subscribes to the request only when no usable entry exists.
                        return cached.switchIfEmpty(remoteSaved);
                    case CACHE_AND_REMOTE_DISTINCT:
                        // Items are compared by their encoded text, so a remote answer equal to
                        // the cached one is not emitted again. It is still saved, because saving
                        // happens upstream of this filter.
                        return Observable.concat(cached, remoteSaved).distinctUntilChanged(new Function<CacheResult<T>, String>() {
                            @Override
                            public String apply(CacheResult<T> r) {
                                return strategy.encode(r.data);
                            }
                        });
                    case CACHE_AND_REMOTE:
                    default:
                        // concat subscribes to the request only after the cache read completes, so
                        // a cached item, if any, always comes first.
                        return Observable.concat(cached, remoteSaved);
                }
            }
        };
    }

    private static Type unwrap(Type type) {
        // CacheResult<User> gives User, a raw CacheResult gives Object, null gives Object, and any
        // other type is returned unchanged.
        if (type != null && TypeUtils.getRawType(type) == CacheResult.class) {
            return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        }
        return type == null ? Object.class : type;
    }

    synchronized void save(String key, Object value) {
        // With version 1 and save time t, the stored text is "1\n" + t + "\n" + the encoded value.
        String text = version + "\n" + System.currentTimeMillis() + "\n" + strategy.encode(value);
        synchronized (RxCache.class) {
            MEMORY.put(key, text);
        }
        File dir = directory;
        // The memory copy is always written, but the file only when a directory is set and the
        // text is shorter than maxSize.
        if (dir != null && text.length() < maxSize) {
            try {
                dir.mkdirs();
                Files.write(new File(dir, fileName(key)).toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // The memory copy still serves.
            }
        }
    }

    synchronized <T> T load(String key, Type type) {
        String text;
        synchronized (RxCache.class) {
            text = MEMORY.get(key);
        }
        File dir = directory;
        if (text == null && dir != null) {
            File f = new File(dir, fileName(key));
            if (f.isFile()) {
                try {
                    text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (IOException ignored) {
                    text = null;
                }
            }
        }
        if (text == null) {
            return null;
        }
        // A limit of 3 keeps any newlines inside the encoded value in parts[2].
        String[] parts = text.split("\n", 3);
        if (parts.length < 3 || !String.valueOf(version).equals(parts[0])) {
            return null;
        }
        long savedAt = Long.parseLong(parts[1]);
        // With a cache time of 60000 and an entry saved 90000 ms ago, the difference of 90000
        // exceeds the limit, so load returns null.
        if (cacheTimeMillis > 0 && System.currentTimeMillis() - savedAt > cacheTimeMillis) {
            return null;
        }
        return strategy.decode(parts[2], type);
    }

    private static String fileName(String key) {
        try {
            // The 16 digest bytes become 32 lowercase hex chars. If MD5 is unavailable, the hex of
            // the key's hashCode is used instead.
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
