package com.calvevik.common.glide;

import android.content.Context;

/**
 * Rounds the corners of a bitmap; the radius is given in dp and converted with the context's density.
 */
public class RoundedCornersTransform extends ImageSizeTransform {

    public RoundedCornersTransform(Context context, float radiusDp) {
        super((int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f));
    }
}
