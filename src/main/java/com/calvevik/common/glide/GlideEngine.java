/*
 * Implements the picture selector library's ImageEngine with Glide loads for plain images, folder
 * covers, GIFs and grid thumbnails. Each load first checks ImageLoader.usable, so a request whose
 * context is a finishing or destroyed activity is dropped without error. A single private instance
 * is handed out.
 */
package com.calvevik.common.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Image engine for the picture picker (loads picker thumbnails, folders, GIFs and previews with
 * Glide). One shared instance.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Created eagerly; the engine keeps no per-instance state, so one object serves every caller.
     */
    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (ImageLoader.usable(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        if (ImageLoader.usable(context)) {
            // Decodes a bitmap at 180x180, halved by sizeMultiplier to about 90x90, then applies a
            // centre crop and corners rounded by 8 pixels.
            Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8)))
                    .into(imageView);
        }
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        if (ImageLoader.usable(context)) {
            Glide.with(context).asGif().load(url).into(imageView);
        }
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (ImageLoader.usable(context)) {
            // Always decodes at 200x200 and centre-crops, whatever the size of the grid cell.
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }
    }
}
