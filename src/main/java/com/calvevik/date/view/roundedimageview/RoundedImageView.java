/*
 * Draws the image inside a rounded-rect or oval shape and can stroke a border along that shape.
 * The shape is applied twice: an outline provider with clipToOutline clips the view, and onDraw
 * clips the canvas with a matching path before drawing the image, then draws the border on top
 * outside that clip. Each setter updates its field and invalidates the drawing, and the shape
 * setters also invalidate the outline, so both clips stay in step.
 */
package com.calvevik.date.view.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvevik.date.R;

/**
 * ImageView clipped to rounded corners (or an oval), with an optional border.
 * XML: riv_corner_radius, riv_oval, riv_border_width, riv_border_color.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * Radius in pixels, used for the outline, the clip path and the border; it has no effect while
     * oval is true.
     */
    private float cornerRadius;
    private boolean oval;
    private float borderWidth;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        if (attrs != null) {
            // Attributes are read only when inflated from XML. A view built in code starts with
            // radius 0 and border width 0, so no border is drawn until setBorderWidth.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
            oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
            borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0f);
            // When the XML gives no border color, opaque white is used.
            borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, 0xFFFFFFFF));
            a.recycle();
        }
        borderPaint.setStrokeWidth(borderWidth);
        // The provider reads oval and cornerRadius each time it is asked, so calling
        // invalidateOutline after changing them is enough to reshape the view.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (oval) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            }
        });
        setClipToOutline(true);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateOutline();
        invalidate();
    }

    public boolean isOval() {
        return oval;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateOutline();
        invalidate();
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // rect is shared by the clip and the border and is reset every frame, because the border
        // step below insets it.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(rect, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save/restoreToCount confines the path clip to the image, so the border drawn afterwards
        // is not clipped by that path.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // A stroke is centered on its path. Insetting by half the width keeps the whole stroke
            // inside the view: width 4 insets by 2, so the stroke spans 0 to 4 px from the edge.
            float half = borderWidth / 2f;
            rect.inset(half, half);
            if (oval) {
                canvas.drawOval(rect, borderPaint);
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }
}
