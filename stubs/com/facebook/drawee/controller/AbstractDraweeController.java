// Stand-in for Fresco AbstractDraweeController: on attach, asks the pipeline for its request's bitmap and shows it,
// telling the listener; a result that arrives after detach is dropped.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class AbstractDraweeController implements DraweeController {
    private static int sNextId;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String id = "controller_" + (++sNextId);
    private final ImagePipeline pipeline;
    private final ImageRequest request;
    private final ControllerListener<ImageInfo> listener;
    private ImageView view;
    private DataSource<Bitmap> dataSource;

    protected AbstractDraweeController(ImagePipeline pipeline, ImageRequest request, ControllerListener<ImageInfo> listener) {
        this.pipeline = pipeline;
        this.request = request;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public ImageRequest getImageRequest() {
        return request;
    }

    @Override
    public void onAttach(ImageView target) {
        view = target;
        if (request == null) {
            return;
        }
        if (listener != null) {
            listener.onSubmit(id, null);
        }
        final DataSource<Bitmap> source = pipeline.fetchDecodedImage(request, null);
        dataSource = source;
        poll(source);
    }

    // Checks the data source on the main thread until it finishes or is replaced
    private void poll(final DataSource<Bitmap> source) {
        if (source != dataSource || view == null) {
            return;
        }
        if (!source.isFinished()) {
            MAIN.postDelayed(() -> poll(source), 16);
            return;
        }
        if (source.hasFailed()) {
            if (listener != null) {
                listener.onFailure(id, source.getFailureCause());
            }
            return;
        }
        final Bitmap bitmap = source.getResult();
        view.setImageBitmap(bitmap);
        if (listener != null && bitmap != null) {
            listener.onFinalImageSet(id, new ImageInfo() {
                @Override
                public int getWidth() {
                    return bitmap.getWidth();
                }

                @Override
                public int getHeight() {
                    return bitmap.getHeight();
                }
            }, null);
        }
    }

    @Override
    public void onDetach() {
        if (dataSource != null) {
            dataSource.close();
        }
        dataSource = null;
        view = null;
        if (listener != null) {
            listener.onRelease(id);
        }
    }
}
