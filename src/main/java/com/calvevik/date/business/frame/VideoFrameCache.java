package com.calvevik.date.business.frame;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Video frames of the video being edited, keyed by whole seconds; holds up to 8 MB of bitmaps.
 */
public class VideoFrameCache {

    private final LruCache<Long, Bitmap> frames = new LruCache<Long, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Long key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private VideoFrameCache() {
    }

    private static final class Holder {
        static final VideoFrameCache INSTANCE = new VideoFrameCache();
    }

    public static VideoFrameCache getInstance() {
        return Holder.INSTANCE;
    }

    public void putBitmap(long second, Bitmap bitmap) {
        if (bitmap != null) {
            frames.put(second, bitmap);
        }
    }

    /** The frame at that second, or null. */
    public Bitmap getBitmap(long second) {
        return frames.get(second);
    }

    public void clear() {
        frames.evictAll();
    }
}
