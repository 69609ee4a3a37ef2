/*
 * Glide bitmap transformation that rounds corners by a fixed pixel radius and ignores the
 * requested output size. equals, hashCode and the disk cache key all depend on class and radius,
 * so requests with the same radius share cache entries and different radii do not.
 */
package com.calvevik.common.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of the (already sized) bitmap by a radius given in pixels. Cache key: class name and radius.
 */
public class ImageSizeTransform extends BitmapTransformation {

    private final int radiusPx;

    public ImageSizeTransform(int radiusPx) {
        // A radius below 1 is raised to 1, e.g. 0 or -3 both become 1.
        this.radiusPx = Math.max(1, radiusPx);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ImageSizeTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Uses the runtime class name, so a RoundedCornersTransform with the same pixel radius
        // gets a different cache key from this class.
        messageDigest.update((getClass().getName() + radiusPx).getBytes(Charset.forName("UTF-8")));
    }
}
