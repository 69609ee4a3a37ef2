/*
 * Shows an overlay on an activity's decor view: a tinted mask with a hole cut over the builder's
 * target view, with each builder page inflated and positioned relative to that hole. show()
 * computes the hole from window locations, adds the page views, attaches the mask and then calls
 * onShown. dismiss() detaches the mask and calls onDismiss. The showing flag gates both calls, so
 * repeats do nothing. Page positions are set in posted tasks because they depend on each page's
 * measured size, and a tap on the mask calls dismiss() from inside its touch handler.
 */
package com.calvevik.date.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide overlay over the whole activity: a translucent mask with a hole around the target view and
 * the builder's pages placed beside the hole. A tap dismisses it.
 */
public class Guide {

    /**
     * The builder is read live on every show, draw and touch. Its setters throw after createGuide,
     * but its listener can still be replaced.
     */
    private final GuideBuilder builder;
    /**
     * Non-null only between a successful show() and the next dismiss().
     */
    private MaskView maskView;
    private boolean showing;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(Activity activity) {
        // Does nothing while already showing, for a null activity, or for one that is finishing,
        // so no second mask is stacked.
        if (showing || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        // The hole is computed before any page is placed, because every posted placement reads
        // this same RectF.
        RectF target = targetRect(content);
        maskView.setHighlight(target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        for (GuidePage page : builder.pages) {
            View view = page.createView(inflater);
            // WRAP_CONTENT lets each page size itself. Its position comes later from setX/setY in
            // place(), not from gravity or margins.
            maskView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            maskView.place(view, page, target, density);
        }
        content.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Set after attaching and before the listener runs, so a listener that calls dismiss()
        // from onShown finds the guide showing and removes it.
        showing = true;
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Cleared first, so a dismiss() reached again, from the listener or a second tap, returns
        // at once.
        showing = false;
        // The parent is null if the overlay was already detached elsewhere. Then only the state
        // reset and the listener call run.
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        maskView = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    /** The target's bounds in the overlay's coordinates, grown by the highlight padding. */
    private RectF targetRect(ViewGroup overlayParent) {
        // Both locations are in window coordinates, so subtracting the parent's removes its
        // offset. Example: target at (100, 300), parent at (0, 0), padding 8 and size 200x50 give
        // RectF(92, 292, 308, 358).
        int[] target = new int[2];
        int[] parent = new int[2];
        builder.targetView.getLocationInWindow(target);
        overlayParent.getLocationInWindow(parent);
        float left = target[0] - parent[0] - builder.highlightPadding;
        float top = target[1] - parent[1] - builder.highlightPadding;
        return new RectF(left, top,
                left + builder.targetView.getWidth() + 2 * builder.highlightPadding,
                top + builder.targetView.getHeight() + 2 * builder.highlightPadding);
    }

    private class MaskView extends FrameLayout {
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF highlight = new RectF();

        MaskView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default. Without this call neither the mask nor the hole
            // would be painted.
            setWillNotDraw(false);
            // The software layer gives the view its own offscreen bitmap, so the CLEAR paint makes
            // the hole transparent there and the activity shows through.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(0xFF000000);
            maskPaint.setAlpha(builder.alpha);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setClickable(true);
        }

        void setHighlight(RectF rect) {
            highlight = rect;
        }

        void place(final View view, final GuidePage page, final RectF target, final float density) {
            // Posted because the page's width and height are still 0 here. By the time the task
            // runs, the page has been attached and laid out inside the overlay.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int w = view.getWidth();
                    int h = view.getHeight();
                    float x;
                    float y;
                    // LEFT and RIGHT put the page's right or left edge on the hole's edge and
                    // align it vertically. TOP ends the page at the hole's top and OVER starts it
                    // there, both aligned horizontally. BOTTOM and any unknown value place it just
                    // under the hole.
                    switch (page.getColumnCount()) {
                        case GuidePage.ANCHOR_LEFT:
                            x = target.left - w;
                            y = fit(page.getTopMargin(), target.top, target.bottom, h);
                            break;
                        case GuidePage.ANCHOR_RIGHT:
                            x = target.right;
                            y = fit(page.getTopMargin(), target.top, target.bottom, h);
                            break;
                        case GuidePage.ANCHOR_TOP:
                            x = fit(page.getTopMargin(), target.left, target.right, w);
                            y = target.top - h;
                            break;
                        case GuidePage.ANCHOR_OVER:
                            x = fit(page.getTopMargin(), target.left, target.right, w);
                            y = target.top;
                            break;
                        case GuidePage.ANCHOR_BOTTOM:
                        default:
                            x = fit(page.getTopMargin(), target.left, target.right, w);
                            y = target.bottom;
                            break;
                    }
                    // Offsets are in dp and scaled to pixels: an offset of 10 at density 3 moves
                    // the page 30 px.
                    view.setX(x + page.getHorizontalOffset() * density);
                    view.setY(y + page.getSlideOffset() * density);
                }
            });
        }

        /**
         * Aligns a span of the given size between start and end. With start 92, end 308 and size
         * 100: FIT_END gives 208, FIT_CENTER gives 92 + (216 - 100) / 2 = 150, and FIT_START or
         * any other value gives 92.
         */
        private float fit(int fit, float start, float end, int size) {
            if (fit == GuidePage.FIT_END) {
                return end - size;
            }
            if (fit == GuidePage.FIT_CENTER) {
                return start + (end - start - size) / 2f;
            }
            return start;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (builder.highlightStyle == GuideBuilder.STYLE_CIRCLE) {
                // The diameter is the longer side, so a 216x66 hole gets radius 108: wider than
                // the rect vertically, while its corners fall just outside the circle.
                float radius = Math.max(highlight.width(), highlight.height()) / 2f;
                canvas.drawCircle(highlight.centerX(), highlight.centerY(), radius, clearPaint);
            } else {
                canvas.drawRoundRect(highlight, builder.highlightCorner, builder.highlightCorner, clearPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Acts when the finger lifts, not on press. With outsideTouchable false, a lift
            // outside the hole does nothing. Event coordinates are the overlay's own, the same
            // space targetRect uses.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (builder.outsideTouchable || highlight.contains(event.getX(), event.getY())) {
                    dismiss();
                }
            }
            // Returns true for every event, including ignored ones, so no touch passes through the
            // overlay to the views beneath.
            return true;
        }
    }
}
