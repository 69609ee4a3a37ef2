/*
 * Cache2 implementation that stores string values on disk through DiskLruCache, one value per
 * entry under a hashed key. A successful init must come before put or get do anything. Until then,
 * or after close or a failed open, isClosed is true, writes are dropped and reads return null.
 */
package com.calvevik.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.calvevik.common.cache.api.Cache2;
import com.calvevik.common.cache.util.CacheUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DiskCache implements Cache2 {

    private DiskLruCache diskLruCache;
    private volatile boolean opened;

    @Override
    public void init(Context context) {
        try {
            // Any store that is already open is closed first, so init can be called again.
            if (!isClosed()) {
                close();
            }
            File cacheDir = context.getExternalCacheDir();
            // Falls back to the internal cache directory when no external cache directory is
            // available.
            String path = cacheDir == null ? context.getCacheDir().getPath() : cacheDir.getPath();
            // 获取缓存路径
            File diskCache = new File(path
                    + File.separator + "diskCache");
            // 版本号和每个key对应的值个数都为1
            int version = 1;
            // 设置缓存容量 10M
            long maxSize = 10 * 1024 * 1024;
            //创建 DiskLruCache实例，初始化缓存数据
            diskLruCache = DiskLruCache.
                    open(diskCache, version, version, maxSize);
            opened = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open leaves opened false, so isClosed reports true and put and get do
            // nothing.
            opened = false;
        }
    }

    private boolean isOpened() {
        return opened;
    }

    @Override
    public void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isClosed()) {
            return;
        }
        // Keys pass through CacheUtils.hashKey, and get hashes the same way, so both find the same
        // entry.
        key = CacheUtils.hashKey(key);
        //向 DiskLruCache 里添加缓存数据
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            editor = diskLruCache.edit(key);
            // DiskLruCache returns no editor while another edit of the same entry is in progress;
            // the write is then skipped without error.
            if (editor != null) {
                // 0表示第一个位置
                os = editor.newOutputStream(0);
                os.write(value.getBytes());
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                //发生异常，需要手动abort
                if (editor != null && !isClosed()) {
                    // Aborting releases the entry so later edits are not blocked; a null value
                    // also ends up here, since getBytes throws.
                    editor.abort();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            CacheUtils.closeQuietly(os);
        }
    }

    @Override
    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (isClosed()) {
            return null;
        }
        key = CacheUtils.hashKey(key);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                // 第0个值
                return snapshot.getString(0);
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The snapshot holds open streams, so it is closed on every path, including the early
            // return.
            CacheUtils.closeQuietly(snapshot);
        }
        return null;
    }

    @Override
    public boolean isClosed() {
        // Before a successful init diskLruCache is unset, so opened is checked first.
        return isOpened() ? diskLruCache.isClosed() : true;
    }

    public void close() {
        if (!isClosed()) {
            // Cleared before closing, so the cache reads as closed even if close throws.
            opened = false;
            try {
                diskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
