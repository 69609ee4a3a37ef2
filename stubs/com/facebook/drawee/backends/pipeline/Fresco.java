// Stand-in for Fresco: holds the one ImagePipeline and makes controller builders.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class Fresco {
    private static ImagePipeline sImagePipeline;

    private Fresco() {
    }

    public static void initialize(Context context) {
        initialize(context, ImagePipelineConfig.newBuilder(context).build());
    }

    /**
     * The context is not used here, while Fresco passes it on to set up its Drawee controller
     * builders.
     */
    public static synchronized void initialize(Context context, ImagePipelineConfig config) {
        sImagePipeline = new ImagePipeline(config);
    }

    public static synchronized boolean hasBeenInitialized() {
        return sImagePipeline != null;
    }

    public static synchronized ImagePipeline getImagePipeline() {
        if (sImagePipeline == null) {
            throw new NullPointerException("Fresco was not initialized!");
        }
        return sImagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder(getImagePipeline());
    }

    public static synchronized void shutDown() {
        sImagePipeline = null;
    }
}
