/*
 * Static helpers that load a model into an ImageView with optional placeholder, rounded-corner or
 * circle-crop options. Every public method except loadThumbnail ends in into. into drops the
 * request when the view is null or usable reports that the activity is gone, maps an empty string
 * to null, and applies the chosen RequestOptions. The many aliases only forward to load,
 * loadAvatar or loadCover.
 */
package com.calvevik.common.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.drawable.Drawable;

/**
 * Static Glide helpers. A model may be a URL/path string, a Uri, a File or a drawable id; an empty
 * string shows the placeholder. Requests for a destroyed activity are skipped.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** False when the context is (or wraps) an activity that is finishing or destroyed. */
    static boolean usable(Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity or a non-wrapper. The base ==
        // c check stops on a wrapper whose base is itself, which would otherwise loop forever.
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity a = (Activity) c;
            return !a.isFinishing() && !a.isDestroyed();
        }
        // Contexts that are not activities, such as the application context, count as usable; only
        // a null context is refused.
        return context != null;
    }

    private static Object model(Object model) {
        // Glide treats a null model as missing and shows the fallback drawable, so an empty string
        // ends at the placeholder rather than a failed load.
        if (model instanceof String && TextUtils.isEmpty((String) model)) {
            return null;
        }
        return model;
    }

    private static void into(Context context, Object model, ImageView view, RequestOptions options) {
        // Checked before Glide.with, which throws for a destroyed activity.
        if (view == null || !usable(context)) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(model(model));
        // Null options means a plain load with Glide's defaults.
        if (options != null) {
            builder = builder.apply(options);
        }
        builder.into(view);
    }

    private static RequestOptions placeholder(int res) {
        // One resource serves as the image while loading, on error and for a null model.
        return new RequestOptions().placeholder(res).error(res).fallback(res);
    }

    private static RequestOptions rounded(Context context, float radiusDp) {
        // CenterCrop runs first, so the corners are cut from the already cropped bitmap;
        // RoundedCornersTransform converts the dp radius to pixels.
        return new RequestOptions().transform(new CenterCrop(), new RoundedCornersTransform(context, radiusDp));
    }

    private static RequestOptions circle(int res) {
        // Builds on a fresh options object from placeholder, so separate calls never share
        // options.
        return placeholder(res).transform(new CircleCrop());
    }

    public static void load(Context context, Object model, ImageView view) {
        into(context, model, view, null);
    }

    /**
     * Overload choice rests on the argument type: an int picks the placeholder form and a float
     * picks rounded corners. For example, load(c, url, v, 8) sets a placeholder, while 8f rounds
     * the corners.
     */
    public static void load(Context context, Object model, ImageView view, int placeholderRes) {
        into(context, model, view, placeholder(placeholderRes));
    }

    /** Rounded corners, radius in dp. */
    public static void load(Context context, Object model, ImageView view, float radiusDp) {
        into(context, model, view, rounded(context, radiusDp));
    }

    public static void loadImage(Context context, Object model, ImageView view) {
        load(context, model, view);
    }

    public static void loadImage(Context context, Object model, ImageView view, int placeholderRes) {
        load(context, model, view, placeholderRes);
    }

    public static void loadImageWithPlaceholder(Context context, Object model, ImageView view, int placeholderRes) {
        load(context, model, view, placeholderRes);
    }

    public static void loadWithPlaceholder(Context context, Object model, ImageView view, int placeholderRes) {
        load(context, model, view, placeholderRes);
    }

    public static void b(Context context, Object model, ImageView view, int placeholderRes) {
        load(context, model, view, placeholderRes);
    }

    /**
     * Overloaded with the float a below; an int argument selects the placeholder form and a float
     * selects rounded corners.
     */
    public static void a(Context context, Object model, ImageView view, int placeholderRes) {
        load(context, model, view, placeholderRes);
    }

    public static void a(Context context, Object model, ImageView view, float radiusDp) {
        load(context, model, view, radiusDp);
    }

    /** Circle-cropped avatar. */
    public static void loadAvatar(Context context, Object model, ImageView view, int placeholderRes) {
        into(context, model, view, circle(placeholderRes));
    }

    public static void loadAvatar(Context context, Object model, ImageView view) {
        // Sets no placeholder, error or fallback, unlike the overload above.
        into(context, model, view, new RequestOptions().transform(new CircleCrop()));
    }

    public static void displayAvatar(Context context, Object model, ImageView view, int placeholderRes) {
        loadAvatar(context, model, view, placeholderRes);
    }

    /** Circle-cropped avatar decoded at the view's small size. */
    public static void loadSmallAvatar(Context context, Object model, ImageView view, int placeholderRes) {
        // override always decodes at 120x120 pixels whatever the view size, then crops to a
        // circle.
        into(context, model, view, circle(placeholderRes).override(120, 120));
    }

    public static void loadRounded(Context context, Object model, ImageView view, float radiusDp) {
        load(context, model, view, radiusDp);
    }

    public static void loadRoundImage(Context context, Object model, ImageView view, float radiusDp) {
        load(context, model, view, radiusDp);
    }

    public static void loadRoundedImage(Context context, Object model, ImageView view, float radiusDp) {
        load(context, model, view, radiusDp);
    }

    public static void loadRoundCorner(Context context, Object model, ImageView view, float radiusDp) {
        load(context, model, view, radiusDp);
    }

    /** First frame / small preview of an image or video. */
    public static void loadThumbnail(Context context, Object model, ImageView view) {
        if (view == null || !usable(context)) {
            return;
        }
        // thumbnail(0.25f) first shows a quarter-size load of the same model while the full load
        // runs; frame(0) picks the frame at time zero of a video.
        Glide.with(context).load(model(model)).thumbnail(0.25f)
                .apply(new RequestOptions().frame(0).centerCrop()).into(view);
    }

    public static void loadCover(Context context, Object model, ImageView view) {
        // Same centre crop and frame as loadThumbnail, but without the quarter-size preview.
        into(context, model, view, new RequestOptions().centerCrop().frame(0));
    }

    public static void loadCoverImage(Context context, Object model, ImageView view) {
        loadCover(context, model, view);
    }

    public static void loadCoverTypeOne(Context context, Object model, ImageView view) {
        loadCover(context, model, view);
    }
}
