package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.graphics.drawable.Drawable;

/**
 * Loads a picture (a drawable id, or a url / file path / a drawable id as text) into an ImageView; width and
 * height above 0 resize it, 0 keeps the picture's own size.
 */
public class ImageLoader {

    public static void loadImage(Context context, int resId, int width, int height, ImageView view) {
        into(Glide.with(context).load(resId), width, height, view);
    }

    public static void loadImage(Context context, String source, int width, int height, ImageView view) {
        if (source == null || source.isEmpty()) {
            view.setImageDrawable(null);
            return;
        }
        // Lists store a drawable id as text for their built-in entries (e.g. "no music").
        if (source.matches("\\d+")) {
            loadImage(context, Integer.parseInt(source), width, height, view);
            return;
        }
        into(Glide.with(context).load(source), width, height, view);
    }

    private static void into(RequestBuilder<Drawable> request, int width, int height, ImageView view) {
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(view);
    }
}
