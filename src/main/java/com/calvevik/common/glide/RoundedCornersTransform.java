package com.calvevik.common.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap; the radius is given in dp and converted with the context's density.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private static final String ID = "com.calvevik.common.glide.RoundedCornersTransform";
    private final int radiusPx;

    public RoundedCornersTransform(Context context, float radiusDp) {
        this.radiusPx = Math.max(1, (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radiusPx).getBytes(Charset.forName("UTF-8")));
    }
}
