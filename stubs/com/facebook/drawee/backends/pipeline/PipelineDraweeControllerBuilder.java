// Stand-in for Fresco PipelineDraweeControllerBuilder.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private final ImagePipeline pipeline;
    private ImageRequest imageRequest;
    private DraweeController oldController;
    private ControllerListener<? super ImageInfo> controllerListener;

    PipelineDraweeControllerBuilder(ImagePipeline pipeline) {
        this.pipeline = pipeline;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        imageRequest = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController controller) {
        oldController = controller;
        return this;
    }

    public DraweeController getOldController() {
        return oldController;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        controllerListener = listener;
        return this;
    }

    /**
     * The old controller is ignored and a new one is always built. Fresco instead reuses an old
     * PipelineDraweeController and reinitialises it for the new request.
     */
    @SuppressWarnings("unchecked")
    public AbstractDraweeController build() {
        return new PipelineDraweeController(pipeline, imageRequest, (ControllerListener<ImageInfo>) controllerListener);
    }
}
