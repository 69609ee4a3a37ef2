// Stand-in for Fresco ImagePipelineConfig: the bitmap config and memory cache size of the pipeline.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

public class ImagePipelineConfig {
    public final Context context;
    public final Bitmap.Config bitmapsConfig;
    public final int memoryCacheBytes;

    private ImagePipelineConfig(Builder b) {
        context = b.context;
        bitmapsConfig = b.bitmapsConfig;
        memoryCacheBytes = b.memoryCacheBytes;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private Bitmap.Config bitmapsConfig = Bitmap.Config.ARGB_8888;
        /**
         * A single byte count replaces Fresco's memory cache parameters, which the real builder
         * takes through setBitmapMemoryCacheParamsSupplier.
         */
        private int memoryCacheBytes = 16 * 1024 * 1024;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setBitmapsConfig(Bitmap.Config config) {
            bitmapsConfig = config;
            return this;
        }

        public Builder setMemoryCacheBytes(int bytes) {
            memoryCacheBytes = bytes;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
