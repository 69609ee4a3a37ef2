// Stand-in for the in-house com.pool BitmapPool: a static front over the providers given at init; without
// them bitmaps are simply created.
package com.pool;

import android.content.Context;
import android.graphics.Bitmap;

import com.pool.delegate.BitmapProvider;
import com.pool.delegate.DrawableProvider;

public final class BitmapPool {
    private static Context sContext;
    private static BitmapProvider sBitmapProvider;
    private static DrawableProvider sDrawableProvider;

    private BitmapPool() {
    }

    public static void init(Context context, BitmapProvider bitmapProvider, DrawableProvider drawableProvider) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sBitmapProvider = bitmapProvider;
        sDrawableProvider = drawableProvider;
    }

    public static boolean isInitialized() {
        return sBitmapProvider != null;
    }

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = sBitmapProvider == null ? null : sBitmapProvider.getBitmap(width, height, config);
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, config);
    }

    public static void putBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (sBitmapProvider != null) {
            sBitmapProvider.putBitmap(bitmap);
        } else {
            bitmap.recycle();
        }
    }

    public static <T> T get(int size, Class<T> clazz) {
        return sDrawableProvider == null ? null : sDrawableProvider.get(size, clazz);
    }

    public static <T> void put(T obj) {
        if (sDrawableProvider != null) {
            sDrawableProvider.put(obj);
        }
    }
}
