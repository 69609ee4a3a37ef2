/*
 * Forwards to ImageLoader.load, so its null-view, unusable-context and empty-string handling
 * applies unchanged.
 */
package com.calvevik.common.glide;

import android.content.Context;
import android.widget.ImageView;

/**
 * Plain Glide load without options.
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    public static void loadImage(Context context, Object model, ImageView view) {
        ImageLoader.load(context, model, view);
    }
}
