/*
 * Moves a set of registered views past the right edge by setting their horizontal translation, and
 * moves them back to zero. At the same time a second set of views is hidden and later given back
 * its earlier visibility. A horizontal drag decides the state: onInterceptTouchEvent takes the
 * gesture from children once the drag is clearly horizontal, onTouchEvent tracks it, and on lift
 * finishSlide clears for a rightward drag or restores for a leftward one. Every path shares the
 * cleared flag, so views added while cleared are moved or hidden at once to match.
 */
package com.calvevik.date.main.live.clearscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's "clear screen" layer: a horizontal swipe to the right slides the registered views out
 * (the chat, bars, banners...), a swipe to the left brings them back. {@link #clear()} and {@link #restore()}
 * do the same from code.
 */
public class ClearScreenLayout extends FrameLayout {

    /** Gesture callbacks (start, end, cancel of a horizontal slide). */
    public interface OnSlideListener {
        void onSlideStart();

        void onSlideEnd();

        void onSlideCancel();
    }

    /** State callbacks: the views were cleared / restored; a slide ended. */
    public interface SlideListener {
        /**
         * onCleared and onRestored fire only when the state really changes, while onSlideEnd fires
         * after every finished slide, right after OnSlideListener.onSlideEnd.
         */
        void onCleared();

        void onRestored();

        void onSlideEnd();
    }

    /**
     * Views moved sideways on clear, in the order they were added; addClearableView keeps nulls
     * and duplicates out.
     */
    private final List<View> clearViews = new ArrayList<>();
    /** Views that are hidden while the screen is clear, with the visibility they had before. */
    private final Map<View, Integer> hiddenViews = new LinkedHashMap<>();
    private OnSlideListener onSlideListener;
    private SlideListener slideListener;
    /**
     * True between clear() and restore(). Both methods return early when the state already
     * matches, so their listener callbacks fire only on a real change.
     */
    private boolean cleared;
    /**
     * Only stored and read back through isAnchor; nothing in this class acts on it.
     */
    private boolean anchor;
    /**
     * Minimum horizontal travel in pixels before a drag counts as a slide, taken from the device's
     * ViewConfiguration.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once a drag passes the slop and reset on lift or cancel; only a gesture with it set ends
     * in finishSlide or onSlideCancel.
     */
    private boolean sliding;

    public ClearScreenLayout(Context context) {
        this(context, null);
    }

    public ClearScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Adds the room's own views to those a slide clears (the bars register theirs before the room does). */
    public void setClearViews(View... views) {
        addClearViews(views);
    }

    public void addClearViews(View... views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            addClearableView(v);
        }
    }

    public void addClearableView(View view) {
        if (view != null && !clearViews.contains(view)) {
            clearViews.add(view);
            // A view added while cleared is pushed out right away by the layout's current width,
            // so it matches the views already moved.
            if (cleared) {
                view.setTranslationX(getWidth());
            }
        }
    }

    public void registerViews(View... views) {
        addClearViews(views);
    }

    public void bindViews(View... views) {
        addClearViews(views);
    }

    /** Views hidden (GONE) while the screen is clear, shown as before on restore. */
    public void registerHiddenViews(View... views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null && !hiddenViews.containsKey(v)) {
                // The stored visibility is the one at registration; clear() later overwrites it
                // with the visibility current at that moment.
                hiddenViews.put(v, v.getVisibility());
                // A view registered while cleared is hidden at once, and restore() later gives
                // back the visibility recorded just above.
                if (cleared) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    public boolean isAnchor() {
        return anchor;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public void setOnSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    public boolean isCleared() {
        return cleared;
    }

    public List<View> getClearViews() {
        // Returns a copy, so callers can add or remove views only through the register methods.
        return new ArrayList<>(clearViews);
    }

    /** Slides the registered views out of the screen. */
    public void clear() {
        if (cleared) {
            return;
        }
        cleared = true;
        // Falls back to the display width when the layout has no width yet, so the views still
        // leave the screen; e.g. a width of 1080 moves each view 1080px to the right.
        float dx = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (View v : clearViews) {
            v.setTranslationX(dx);
        }
        for (Map.Entry<View, Integer> e : hiddenViews.entrySet()) {
            // Records the visibility each view has right now, so a view shown or hidden since
            // registration comes back in that state on restore().
            e.setValue(e.getKey().getVisibility());
            e.getKey().setVisibility(View.GONE);
        }
        if (slideListener != null) {
            slideListener.onCleared();
        }
    }

    /** Brings the cleared views back. */
    public void restore() {
        if (!cleared) {
            return;
        }
        cleared = false;
        // Translation 0 puts each view back at its laid-out position.
        for (View v : clearViews) {
            v.setTranslationX(0f);
        }
        for (Map.Entry<View, Integer> e : hiddenViews.entrySet()) {
            e.getKey().setVisibility(e.getValue());
        }
        if (slideListener != null) {
            slideListener.onRestored();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only decides whether to take the gesture; returning true sends the rest of it to
        // onTouchEvent and gives the child that had it an ACTION_CANCEL.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each new gesture starts as not sliding, so a flag from an earlier gesture can't
                // carry over.
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Takes the gesture only when enabled, past the slop and at least twice as
                // horizontal as vertical. With a slop of 24, dx 30 and dy 10 gives 30>24 and
                // 30>20, so the gesture is intercepted; dy 20 gives 30>40, false, so the child
                // keeps it.
                if (isEnabled() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    sliding = true;
                    if (onSlideListener != null) {
                        onSlideListener.onSlideStart();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Reached only when no child consumed the down; returning true keeps the rest of the
            // gesture coming here.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here only the slop is checked, not the two-to-one ratio, and onSlideStart fires
                // once per gesture because sliding is set right after.
                if (!sliding && isEnabled() && Math.abs(event.getX() - downX) > touchSlop) {
                    sliding = true;
                    if (onSlideListener != null) {
                        onSlideListener.onSlideStart();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (sliding) {
                    sliding = false;
                    // The direction comes from the total travel since the down: a positive dx such
                    // as +150 clears, while zero or a negative dx restores.
                    finishSlide(event.getX() - downX > 0 ? SlideDirection.RIGHT : SlideDirection.LEFT);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled slide changes no state and only reports onSlideCancel.
                if (sliding) {
                    sliding = false;
                    if (onSlideListener != null) {
                        onSlideListener.onSlideCancel();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A finished slide: to the right clears, to the left restores. */
    public void finishSlide(SlideDirection direction) {
        // clear() and restore() return early when already in that state, yet both onSlideEnd
        // callbacks still fire, OnSlideListener's first.
        if (direction == SlideDirection.RIGHT) {
            clear();
        } else {
            restore();
        }
        if (onSlideListener != null) {
            onSlideListener.onSlideEnd();
        }
        if (slideListener != null) {
            slideListener.onSlideEnd();
        }
    }
}
