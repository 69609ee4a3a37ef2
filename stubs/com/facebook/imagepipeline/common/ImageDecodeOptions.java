// Stand-in for Fresco ImageDecodeOptions: the bitmap config to decode with.
package com.facebook.imagepipeline.common;

import android.graphics.Bitmap;

public class ImageDecodeOptions {
    public final Bitmap.Config bitmapConfig;

    private ImageDecodeOptions(Builder b) {
        bitmapConfig = b.bitmapConfig;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static ImageDecodeOptions defaults() {
        return new Builder().build();
    }

    public static class Builder {
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder setBitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public ImageDecodeOptions build() {
            return new ImageDecodeOptions(this);
        }
    }
}
