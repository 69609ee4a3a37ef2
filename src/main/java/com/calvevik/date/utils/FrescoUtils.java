/*
 * Sets up the Fresco image pipeline once and builds image requests with a size cap and progressive
 * rendering off. Both setup and request building check whether the device runs API 22
 * (LOLLIPOP_MR1) or lower. On those devices setup switches the pipeline's bitmaps to RGB_565, and
 * requests get the smaller resize bound.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtils {

    public static void initFresco(Context context) {
        // Fresco.hasBeenInitialized makes every call after the first initialization do nothing, so
        // the first configuration stays in place.
        if (!isFrescoInitialized()) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
            if (isLowApiDevice()) {
                builder.setBitmapsConfig(Bitmap.Config.RGB_565);
            }
            Fresco.initialize(context, builder.build());
        }
    }

    public static boolean isLowApiDevice() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isFrescoInitialized() {
        return Fresco.hasBeenInitialized();
    }

    public static ImageRequest buildImageRequest(String url) {
        return buildImageRequestFromUri(Uri.parse(url));
    }

    public static ImageRequest buildImageRequestFromUri(Uri uri) {
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false);
        // The branches differ only in the resize bound, 1024x768 versus 1920x1080. Both decode to
        // RGB_565, which uses two bytes per pixel and has no alpha.
        if (isLowApiDevice()) {
            builder.setResizeOptions(new ResizeOptions(1024, 768))
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.RGB_565).build());
        } else {
            builder.setResizeOptions(new ResizeOptions(1920, 1080))
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.RGB_565).build());
        }
        return builder.build();
    }
}
