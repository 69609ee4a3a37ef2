/*
 * Process-wide holder, reached through getInstance, for short-video state: a byte-bounded LRU map
 * from video id to Bitmap, the last list response, a current VideoEntity, and a video list with
 * the page cursor it ends at. Any removal from the map, whether by overflow, replacement or
 * clearBitmaps, is reported by id to the single registered listener. Apart from the LruCache's own
 * locking, nothing here is synchronized.
 */
package com.calvevik.date.business.upload;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.model.CommRespData;

import java.util.Iterator;
import java.util.List;

public class ShortVideoCache {
    private static ShortVideoCache instance;
    private final LruCache<Long, Bitmap> bitmapCache;
    private CommRespData<List<ShortVideoInfo>> videoListResp;
    /**
     * Only one listener is held; setting a new one replaces it, and null stops notifications.
     */
    private EntryRemovedListener listener;
    private boolean paused;
    private VideoEntity currentVideo;
    /** Videos a list page hands to the full-screen player, and the page cursor they end at. */
    private List<ShortVideoInfo> videoList;
    private long endTime;

    private ShortVideoCache() {
        bitmapCache = createBitmapCache();
    }

    public void setVideoListResp(CommRespData<List<ShortVideoInfo>> videoListResp) {
        this.videoListResp = videoListResp;
    }

    public CommRespData<List<ShortVideoInfo>> getVideoListResp() {
        return videoListResp;
    }

    public void setListener(EntryRemovedListener listener) {
        this.listener = listener;
    }

    private LruCache<Long, Bitmap> createBitmapCache() {
        // The budget is in bytes, one eighth of the VM heap limit. With a 256 MB limit that is
        // 33,554,432 bytes, so four 1080x1920 ARGB_8888 bitmaps of 8,294,400 bytes each fit, and
        // adding a fifth evicts the least recently used one.
        int maxMemorySize = (int) (Runtime.getRuntime().maxMemory() / 8);
        return new LruCache<Long, Bitmap>(maxMemorySize) {
            @Override
            protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
                notifyRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(Long key, Bitmap value) {
                return sizeOfEntry(key, value);
            }

            protected int sizeOfEntry(Long key, Bitmap bitmap) {
                // Returns the byte count, so the cap above is a memory budget rather than an entry
                // count.
                return bitmap.getByteCount();
            }

            // LruCache calls this on capacity eviction, on evictAll, on remove, and when put
            // replaces an existing key. The evicted flag is ignored, so the listener hears the id
            // in each of these cases.
            protected void notifyRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
                if (null != listener) {
                    listener.onEntryRemoved(key);
                }
            }
        };
    }

    /**
     * Created lazily on the first call, without any locking.
     */
    public static ShortVideoCache getInstance() {
        if (null == instance) {
            instance = new ShortVideoCache();
        }
        return instance;
    }

    public void setCurrentVideo(VideoEntity currentVideo) {
        this.currentVideo = currentVideo;
    }

    public VideoEntity getCurrentVideo() {
        return currentVideo;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void putBitmap(long id, Bitmap bitmap) {
        bitmapCache.put(id, bitmap);
    }

    public Bitmap getBitmap(long id) {
        return bitmapCache.get(id);
    }

    public void clearBitmaps() {
        // evictAll reports every entry to the listener. An exception from there, including one
        // thrown by the listener, is swallowed and may leave the remaining entries in place.
        if (bitmapCache.size() > 0) {
            try {
                bitmapCache.evictAll();
            } catch (Exception e) {
                // No-op
            }
        }
    }

    public boolean hasBitmaps() {
        return bitmapCache.size() > 0;
    }

    public void clearCurrentVideo() {
        currentVideo = null;
    }

    public List<ShortVideoInfo> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<ShortVideoInfo> videoList) {
        this.videoList = videoList;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Drops the handed-over video list and its cursor. */
    public void clear() {
        videoList = null;
        endTime = 0;
    }

    /**
     * Drops every entry of the held list whose id equals videoId.
     */
    public void removeVideo(String videoId) {
        if (videoList != null && videoId != null) {
            Iterator<ShortVideoInfo> it = videoList.iterator();
            while (it.hasNext()) {
                ShortVideoInfo info = it.next();
                // Null entries are skipped and stay in the list.
                if (info != null && videoId.equals(info.getId())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Receives the cache key of each bitmap removed from the map.
     */
    public interface EntryRemovedListener {
        void onEntryRemoved(long videoId);
    }
}
