package com.calvevik.date.message.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Thumbnail of a picture or video message, drawn over a mask (the bubble shape) background.
 */
public class MsgThumbImageView extends AppCompatImageView {
    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the local file, or the url when the file is not there, at most width x height. */
    public void loadAsPath(String path, int width, int height, int maskId, String url) {
        setBackgroundResource(maskId);
        Object source = path != null && new java.io.File(path).exists() ? path : url;
        Glide.with(getContext()).load(source).apply(new RequestOptions().override(width, height).centerCrop()).into(this);
    }

    public void loadAsPath(String path, int width, int height, int maskId) {
        loadAsPath(path, width, height, maskId, null);
    }

    public void loadAsResource(int resId, int maskId) {
        setBackgroundResource(maskId);
        setImageResource(resId);
    }
}
