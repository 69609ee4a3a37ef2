// Stand-in for Fresco SimpleDraweeView: an ImageView whose controller loads its image while it is attached.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;
    private boolean attached;
    private float aspectRatio;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Width / height; when set, the height follows the measured width
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0 && getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
        }
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController newController) {
        if (controller != null && attached) {
            controller.onDetach();
        }
        controller = newController;
        if (controller == null) {
            setImageDrawable(null);
        } else if (attached) {
            controller.onAttach(this);
        }
    }

    public void setImageURI(Uri uri) {
        setController(uri == null ? null : Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(uri)).setOldController(controller).build());
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (controller != null) {
            controller.onAttach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (controller != null) {
            controller.onDetach();
        }
        super.onDetachedFromWindow();
    }
}
