// Stand-in for Fresco ImageRequestBuilder.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
    Uri sourceUri;
    ResizeOptions resizeOptions;
    ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.defaults();
    boolean progressiveRenderingEnabled;

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        ImageRequestBuilder b = new ImageRequestBuilder();
        b.sourceUri = uri;
        return b;
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequestBuilder setImageDecodeOptions(ImageDecodeOptions options) {
        imageDecodeOptions = options;
        return this;
    }

    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        progressiveRenderingEnabled = enabled;
        return this;
    }

    public ImageRequest build() {
        // A null source throws IllegalArgumentException here, while Fresco's builder throws its
        // own BuilderException with the same message.
        if (sourceUri == null) {
            throw new IllegalArgumentException("Source must be set!");
        }
        return new ImageRequest(this);
    }
}
