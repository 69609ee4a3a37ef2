package com.calvevik.date.main.plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a floating view be dragged around the screen; on release it slides to the nearer left or
 * right edge and reports the settled position. A touch that moves less than the touch slop is a
 * tap. While locked, touches are ignored.
 */
public class EdgeSwipeTouchHandler implements View.OnTouchListener {

    private static final long SNAP_DURATION = 200L;

    private final View view;
    private final TouchEventListener listener;
    private final int touchSlop;
    private final int screenWidth;
    private final int screenHeight;

    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;
    private boolean locked;
    private ValueAnimator animator;

    public EdgeSwipeTouchHandler(View view, Activity activity, TouchEventListener listener) {
        this.view = view;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        view.setOnTouchListener(this);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Puts the view at (x, y), kept inside the screen; with animate it slides there. */
    public void moveTo(float x, float y, boolean animate) {
        float targetX = clamp(x, 0, screenWidth - view.getWidth());
        float targetY = clamp(y, 0, screenHeight - view.getHeight());
        cancelAnimation();
        if (!animate) {
            view.setX(targetX);
            view.setY(targetY);
            return;
        }
        final float fromX = view.getX();
        final float fromY = view.getY();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SNAP_DURATION);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            view.setX(fromX + (targetX - fromX) * f);
            view.setY(fromY + (targetY - fromY) * f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onPositionChanged(view.getX(), view.getY());
            }
        });
        animator.start();
    }

    /** Moves the view to the nearer side edge at its current height. */
    public void snapToEdge(boolean immediately) {
        float center = view.getX() + view.getWidth() / 2f;
        float targetX = center < screenWidth / 2f ? 0 : screenWidth - view.getWidth();
        if (immediately) {
            cancelAnimation();
            view.setX(clamp(targetX, 0, screenWidth - view.getWidth()));
            listener.onPositionChanged(view.getX(), view.getY());
        } else {
            moveTo(targetX, view.getY(), true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = view.getX();
                startY = view.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    view.setX(clamp(startX + dx, 0, screenWidth - view.getWidth()));
                    view.setY(clamp(startY + dy, 0, screenHeight - view.getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snapToEdge(false);
                } else {
                    listener.onSingleTap(event);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapToEdge(false);
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private static float clamp(float value, float min, float max) {
        if (max < min) {
            max = min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
