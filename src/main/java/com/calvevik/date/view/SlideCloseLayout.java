/*
 * Lets a full-screen container be dragged up or down and either flung off screen or sprung back.
 * onInterceptTouchEvent steals the gesture once movement is clearly vertical. onTouchEvent then
 * moves the view with setTranslationY and fades the optional background drawable by how far it has
 * moved. On release, animateClose or animateBack finishes the motion and reports through
 * SlideCloseListener. The isIntercepted and isDragging fields carry state from the move events to
 * the release.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlideCloseLayout extends FrameLayout {

    private int downX;
    private int downY;

    /**
     * Set on each move from the sign of the drag, so the close animation leaves in the same
     * direction; it is cleared when an animation ends.
     */
    private boolean closeUpward;
    private boolean isDragging;

    /**
     * Once set during a move, this makes the rest of the gesture ignored until release clears it.
     */
    private boolean isIntercepted;
    private SlideCloseListener closeListener;
    private Drawable backgroundDrawable;
    private boolean sliding;
    // 为true时不响应滑动手势
    private boolean gestureDisabled;

    public SlideCloseLayout(Context context) {
        this(context, null);
    }

    public SlideCloseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideCloseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置随滑动渐变透明的背景
     */
    public void setGradualBackground(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * 是否正在被竖滑
     */
    public boolean isSliding() {
        return sliding;
    }

    /**
     * 设置当前view是否不响应手势
     */
    public void setGestureDisabled(boolean gestureDisabled) {
        this.gestureDisabled = gestureDisabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi-touch or disabled gestures are never stolen from children.
        if (ev.getPointerCount() > 1 || gestureDisabled) {
            return false;
        }

        // Raw screen coordinates are used, so the deltas do not change as the view's own
        // translation moves.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        boolean isIntercepted = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                int deltaX = x - downX;
                int deltaY = y - downY;
                // Vertical movement must beat horizontal movement by more than 50 px. For example,
                // dx 20 and dy 80 is intercepted, but dx 40 and dy 80 is not.
                if (Math.abs(deltaX) + 50 < Math.abs(deltaY)) {
                    //说明纵向的滑动 进行拦截
                    isIntercepted = true;
                }
                break;
        }
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A second finger or disabling mid-gesture freezes the drag at its current
                // position for the rest of the gesture.
                if (pointerCount > 1 || gestureDisabled) {
                    isIntercepted = true;
                }
                if (isIntercepted) {
                    break;
                }
                sliding = true;
                //说明纵向的滑动才被接受
                isDragging = true;
                int deltaY = y - downY;
                closeUpward = deltaY <= 0;
                setTranslationY(deltaY);
                if (backgroundDrawable != null) {
                    // Alpha drops in proportion to the drag. With height 1000 and deltaY 400, the
                    // offset is 102, the alpha becomes 153 and the listener receives 0.4.
                    int offset = (int) (Math.abs(deltaY * 1f) * 255) / getHeight();
                    backgroundDrawable.setAlpha(255 - offset);

                    if (closeListener != null) {
                        closeListener.onSlideOffset(offset / 255f);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isIntercepted && isDragging) {
                    float height = getHeight();
                    // The decision uses the absolute translation in pixels, not a fraction of the
                    // height. More than 200 px closes; anything else springs back.
                    if (Math.abs(getMoveY()) > 200) {
                        animateClose();
                    } else {
                        animateBack();
                    }
                }
                isIntercepted = false;
                sliding = false;
                isDragging = false;
                break;
        }
        return true;
    }

    private float getMoveY() {
        return getTranslationY();
    }

    /**
     * Springs back in 300 ms. Background alpha follows the animated translation, continuing from
     * the alpha the drag left up to 255.
     */
    private void animateBack() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
        objectAnimator.setDuration(300);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeUpward = false;
                if (closeListener != null) {
                    closeListener.onRestored();
                }
            }
        });
        objectAnimator.addUpdateListener(this::onRestoreUpdate);
        objectAnimator.start();
    }

    private void onRestoreUpdate(ValueAnimator animation) {
        float animatedFraction = animation.getAnimatedFraction();
        if (backgroundDrawable != null) {
            // The alpha is recomputed from the animated translation with the same formula as
            // during the drag, so the fade-in continues smoothly.
            int offset = (int) (Math.abs((float) animation.getAnimatedValue()) * 255) / getHeight();
            backgroundDrawable.setAlpha(255 - offset);
        }
        if (closeListener != null) {
            // The listener receives the animation's own progress from 0 to 1, not the drag offset.
            closeListener.onRestoreOffset(animatedFraction);
        }
    }

    private void animateClose() {
        // The target is one full height off screen, upward when the last drag delta was zero or
        // negative.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getMoveY(), closeUpward ? -getHeight() : getHeight());

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (backgroundDrawable != null) {
                    // Forces full transparency at the end, since the last update frame may not
                    // land exactly on the final translation.
                    backgroundDrawable.setAlpha(0);
                }
                closeUpward = false;
                if (closeListener != null) {
                    closeListener.onClosed();
                }
            }
        });

        objectAnimator.addUpdateListener(this::onCloseUpdate);

        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    private void onCloseUpdate(ValueAnimator animation) {
        if (backgroundDrawable != null) {
            // Reads the current translation rather than the animated value. During the update
            // callback, the property has already been set.
            int alpha = (int) (Math.abs(getMoveY() * 1f) * 255) / getHeight();
            backgroundDrawable.setAlpha(255 - alpha);
        }
    }


    public void setListener(SlideCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface SlideCloseListener {
        void onClosed();

        void onSlideOffset(float offset);

        void onRestored();

        void onRestoreOffset(float restoreOffset);
    }

}
