// Stand-in for Fresco PipelineDraweeController: the controller the pipeline builder makes.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeController extends AbstractDraweeController {
    PipelineDraweeController(ImagePipeline pipeline, ImageRequest request, ControllerListener<ImageInfo> listener) {
        super(pipeline, request, listener);
    }
}
