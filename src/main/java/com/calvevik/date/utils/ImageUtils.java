/*
 * Null context or bitmap is refused before BitmapUtils is reached. Otherwise BitmapUtils' answer
 * is passed back, and any exception it throws becomes false.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gallery save through BitmapUtils, answering false instead of throwing.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null) {
            return false;
        }
        try {
            return BitmapUtils.saveBitmapToGallery(context, bitmap, fileName);
        } catch (Exception e) {
            return false;
        }
    }
}
