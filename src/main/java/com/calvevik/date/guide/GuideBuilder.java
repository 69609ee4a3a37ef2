/*
 * Collects the settings a Guide reads: target view, clamped mask alpha, highlight padding and
 * corner, highlight style, touch rule, page list and listener. Setters return this for chaining.
 * createGuide requires a target, marks the builder built and passes the builder itself to the new
 * Guide. After that, every setter except the listener setters throws.
 */
package com.calvevik.date.guide;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Guide: the view to highlight, the mask alpha, the highlight shape and padding, the pages
 * shown beside it and a listener for shown/dismissed.
 */
public class GuideBuilder {

    public static final int STYLE_RECT = 0;
    public static final int STYLE_CIRCLE = 1;

    public interface GuideListener {
        void onShown();

        void onDismiss();
    }

    /**
     * Package-private so that Guide reads them directly. A Guide keeps this builder rather than a
     * copy of its values.
     */
    View targetView;
    int alpha = 150;
    int highlightPadding;
    int highlightCorner;
    int highlightStyle = STYLE_RECT;
    boolean outsideTouchable = true;
    final List<GuidePage> pages = new ArrayList<>();
    GuideListener listener;
    /**
     * Set by createGuide and never reset. createGuide may still run again, and every Guide it
     * returns shares these values.
     */
    private boolean built;

    public GuideBuilder setTargetView(View view) {
        checkNotBuilt();
        this.targetView = view;
        return this;
    }

    /** Mask alpha, 0..255. */
    public GuideBuilder setAlpha(int alpha) {
        checkNotBuilt();
        // Clamped to 0..255: 300 becomes 255 and -5 becomes 0.
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public GuideBuilder setHighlightPadding(int padding) {
        checkNotBuilt();
        this.highlightPadding = Math.max(0, padding);
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        return setHighlightPadding(padding);
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        checkNotBuilt();
        this.highlightCorner = Math.max(0, corner);
        return this;
    }

    /** STYLE_RECT (0) or STYLE_CIRCLE (1). */
    public GuideBuilder setHighlightStyle(int style) {
        checkNotBuilt();
        // Not validated. Guide draws any value other than STYLE_CIRCLE as a rectangle.
        this.highlightStyle = style;
        return this;
    }

    /** False: only a tap on the highlighted target closes the guide. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        checkNotBuilt();
        this.outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder addComponent(GuidePage page) {
        checkNotBuilt();
        pages.add(page);
        return this;
    }

    public GuideBuilder setGuideListener(GuideListener listener) {
        // There is no built check here, so the listener can be swapped after createGuide, and any
        // Guide from this builder calls the new one.
        this.listener = listener;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(GuideListener listener) {
        return setGuideListener(listener);
    }

    public GuideBuilder setListener(GuideListener listener) {
        return setGuideListener(listener);
    }

    public Guide createGuide() {
        if (targetView == null) {
            throw new IllegalStateException("GuideBuilder: no target view");
        }
        built = true;
        return new Guide(this);
    }

    private void checkNotBuilt() {
        if (built) {
            throw new IllegalStateException("GuideBuilder already built");
        }
    }
}
