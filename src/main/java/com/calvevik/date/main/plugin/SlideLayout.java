/*
 * Detects a mostly vertical single-finger drag over its child views, takes over the touch stream
 * once the drag qualifies, and reports the vertical distance to a listener. onInterceptTouchEvent
 * watches the gesture while children still receive it; once a move is vertical enough and past a
 * small threshold, it returns true so later events go to onTouchEvent. onTouchEvent keeps
 * reporting the offset and signals the end on up or cancel. Both methods share the start point and
 * the dragging and blocked flags, which resetDrag clears.
 */
package com.calvevik.date.main.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.calvevik.common.log.Logger;

/**
 * 滑动布局，滑动是指用手指在屏幕画布上滑动
 */
public class SlideLayout extends FrameLayout {

    /**
     * Raw screen coordinates of the ACTION_DOWN point; both handlers measure every move from here.
     */
    private int startX, startY;
    /**
     * Set once a move passes the slop without being vertical enough; the rest of that gesture is
     * then left to children until up or cancel.
     */
    private boolean gestureBlocked;
    /**
     * True once a vertical drag is recognised; only then are moves reported and onSlideEnd called.
     */
    private boolean dragging;
    private final int edgeSlop;
    private SlideEventListener slideListener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Half of the system's scaled edge slop, in pixels; a move must exceed this before it
        // counts as either a drag or a blocked gesture.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop() / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                resetDrag();
                return false;
            }
            if (gestureBlocked) {
                return false;
            }
            // Multi-finger events fall back to the default FrameLayout handling.
            if (ev.getPointerCount() != 1) {
                return super.onInterceptTouchEvent(ev);
            }

            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    gestureBlocked = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = startX - x;
                    int dy = startY - y;
                    Logger.debug("intercept diffX=" + dx + ": diffY=" + dy);
                    // A move with no change on either axis is never intercepted, even one that is
                    // purely vertical.
                    if (dx == 0 || dy == 0) {
                        return false;
                    }
                    // Vertical test: with dx = 10 and dy = 40, 10 < 20 holds, so the drag is
                    // intercepted if 40 also exceeds edgeSlop; with dx = 30 and dy = 40, 30 ≥ 20
                    // fails, so the else branch blocks the gesture once it passes the slop.
                    // Returning true sends the following events to onTouchEvent, and the parent is
                    // told not to intercept so it cannot take the drag away.
                    if (Math.abs(dx) < Math.abs(dy) * .5f
                            && Math.abs(dy) > edgeSlop
                            && getY() < startY) {
                        Logger.debug("intercept==============>");
                        dragging = true;
                        requestParentDisallowIntercept(true);
                        if (slideListener != null) {
                            slideListener.onSlideMove(dy);
                        }
                        return true;
                    } else if (Math.abs(dx) > edgeSlop || Math.abs(dy) > edgeSlop) {
                        //交给子控件滑动，此次操作忽略所有滑动
                        gestureBlocked = true;
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event with edge flags is not consumed, so no further events of that gesture
        // arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        int pointCount = event.getPointerCount();

        int action = event.getAction();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                try {
                    startX = x;
                    startY = y;
                } catch (Exception ignored) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    // A second finger ends the drag without calling onSlideEnd, and the event is
                    // still consumed.
                    if (pointCount > 1) {
                        //多指操作
                        resetDrag();
                        return true;
                    }
                    int dx = startX - x;
                    int dy = startY - y;
                    // This test is looser than the one in interception (no slop, ratio 1), so it
                    // covers gestures that reach this method directly, for example when no child
                    // consumed the down event.
                    if (!dragging // 还没有开始滑动
                            && Math.abs(dx) < Math.abs(dy) // 竖直滑动
                                && getY() < startY) {
                        dragging = true;
                        requestParentDisallowIntercept(true);
                    }
                    if (dragging && slideListener != null) {
                        slideListener.onSlideMove(dy);
                    }
                } catch (Exception ignored) {
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                try {
                    // onSlideEnd fires only for an active drag, but the flags are reset in every
                    // case.
                    if (dragging && slideListener != null) {
                        slideListener.onSlideEnd();
                    }
                    resetDrag();
                } catch (Exception ignored) {
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture's events.
        return true;
    }

    private void resetDrag() {
        dragging = false;
        gestureBlocked = false;
    }

    /**
     * 设置滑动监听
     */
    public void setOnSlideEvent(SlideEventListener listener) {
        this.slideListener = listener;
    }

    /**
     * The listener is dropped on detach so that no callbacks reach it after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        slideListener = null;
    }

    /**
     * dy passed to onSlideMove is the raw start Y minus the current raw Y, so it is positive when
     * the finger has moved up.
     */
    public interface SlideEventListener {
        void onSlideEnd();

        void onSlideMove(int dy);
    }
}
