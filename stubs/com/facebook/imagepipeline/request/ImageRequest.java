// Stand-in for Fresco ImageRequest: what to load and how to decode it.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final ImageDecodeOptions imageDecodeOptions;
    private final boolean progressiveRenderingEnabled;

    ImageRequest(ImageRequestBuilder b) {
        sourceUri = b.sourceUri;
        resizeOptions = b.resizeOptions;
        imageDecodeOptions = b.imageDecodeOptions;
        progressiveRenderingEnabled = b.progressiveRenderingEnabled;
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public ImageDecodeOptions getImageDecodeOptions() {
        return imageDecodeOptions;
    }

    public boolean getProgressiveRenderingEnabled() {
        return progressiveRenderingEnabled;
    }

    // Cache key: the source plus the decode size
    public String getCacheKey() {
        return sourceUri + (resizeOptions == null ? "" : "@" + resizeOptions.width + "x" + resizeOptions.height);
    }
}
