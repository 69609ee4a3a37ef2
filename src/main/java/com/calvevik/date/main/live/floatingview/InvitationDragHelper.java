/*
 * Turns touches on a floating view into drags and into collapse and expand animations at the right
 * screen edge, all expressed as the view's translationX and translationY. onTouch sends taps and
 * long presses to a gesture detector, moves the view through clampAndMove while a finger drags,
 * and calls collapse on release. Two animator listeners share the boolean state fields. The helper
 * itself finishes a collapse: it sets collapsed and reports the position through
 * DragCallback.onPositionChanged. animatorListener finishes an expand: it clears collapsed, sets
 * settling and calls DragCallback.onAnimationFinished. attachTouchListener and setEnabled(true)
 * are both needed before any touch is handled.
 */
package com.calvevik.date.main.live.floatingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.utils.StatusBarUtils;

/**
 * Extends AnimatorListenerAdapter so the helper itself can be passed as the listener of the
 * collapse animation.
 */
class InvitationDragHelper extends AnimatorListenerAdapter implements View.OnTouchListener {

    private final GestureDetectorCompat gestureDetector;
    /**
     * Half the platform's scaled touch slop; a move shorter than this on both axes does not drag
     * the view unless it is sticky or attached.
     */
    private final int touchSlop;
    private View targetView;
    private float touchDownX;
    private float touchDownY;
    private int screenWidth;
    /**
     * Smallest allowed translationY, the status bar height, so a drag cannot place the view under
     * the status bar.
     */
    private int topBound;
    private final int navBarHeight;
    /**
     * Both sizes are measured once in the constructor and are final, so later size changes of the
     * view are not reflected here.
     */
    private final int viewHeight;
    private final int viewWidth;

    /**
     * True while the view rests at the edge; set by resetState and by the end of a collapse,
     * cleared by a long press, the first drag move, or the end of an expand.
     */
    private boolean collapsed;
    /**
     * 是否被粘住了
     */
    private boolean sticky;
    private final DragCallback callback;
    private float bottomMargin;
    /**
     * Distance of the collapsed view from the right edge, since a collapse targets screenWidth -
     * edgeOffset; onTouch resets it to 0 on every touch while attached.
     */
    private float edgeOffset;
    /**
     * Set while expanding and kept after an expand ends; onTouch collapses on release whenever it
     * is true, whatever the position.
     */
    private boolean settling;
    private final InvitationLayout layout;
    private boolean dragging;
    /**
     * Starts true; while true, collapse targets screenWidth - viewWidth like expand does, and a
     * drag skips the slop check.
     */
    private boolean attached = true;
    /**
     * While true, touches are kept from the gesture detector and moves do not reposition the view.
     */
    private boolean animating;
    private boolean enabled;
    private int containerHeight;

    InvitationDragHelper(View view, InvitationLayout clickLayout, int height, DragCallback dragCallback) {
        targetView = view;
        callback = dragCallback;
        layout = clickLayout;
        Context context = view.getContext();
        topBound = StatusBarUtils.getStatusBarHeight(context);
        screenWidth = AppUtils.getScreenWidth(context);
        navBarHeight = StatusBarUtils.getNavigationBarHeight(context);
        containerHeight = height;
        // A spec of 0 is UNSPECIFIED with size 0, so the view reports the size it wants even
        // before it is laid out.
        targetView.measure(0, 0);
        viewHeight = targetView.getMeasuredHeight();
        viewWidth = targetView.getMeasuredWidth();
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                layout.notifySelected();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on a collapsed view only switches it to expanded: when attached it
                // runs the expand end handler without moving, otherwise it animates out with
                // expand().
                if (collapsed) {
                    collapsed = false;
                    if (attached) {
                        animatorListener.onAnimationEnd(null);
                    } else {
                        expand();
                    }
                }
            }
        });
        // Example: a scaled slop of 16 px gives an 8 px threshold.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
    }

    /**
     * 是否贴在屏幕边缘
     */
    boolean isAttached() {
        return attached;
    }

    /**
     * 设置是否粘贴到屏幕边上
     */
    void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * 悬浮窗到边缘的偏移量
     */
    void setEdgeOffset(float offset) {
        this.edgeOffset = offset;
    }

    /**
     * 设置收缩状态
     */
    void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * 设置是否能拖动
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 是否能拖动
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 底部安全距离
     */
    void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * 绑定触摸事件处理监听
     */
    public void attachTouchListener() {
        targetView.setOnTouchListener(this);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while disabled lets the touch reach other handlers.
        if (!enabled) {
            dragging = false;
            return false;
        }
        if (attached) {
            edgeOffset = 0;
        }
        if (!animating) {
            // Taps and long presses are ignored while an animation runs, so they cannot start
            // another one.
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Example: screenWidth 1080 and edgeOffset 40 give a threshold of 1040; a release
                // left of x 1040, or any release while settling, animates back to the edge.
                if (targetView.getTranslationX() < (screenWidth - edgeOffset) || settling) {
                    collapse();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Keeps a scrolling parent from taking over the gesture once the finger is down.
                targetView.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                if ((Math.abs(event.getX() - touchDownX) >= touchSlop || Math.abs(event.getY() - touchDownY) >= touchSlop || sticky || attached) && !animating) {
                    float xOffset;
                    if (sticky || attached) {
                        xOffset = event.getRawX() - touchDownX;
                    } else {
                        // When neither sticky nor attached, the visible width is also subtracted:
                        // raw x 900, down x 50, width 200 and offset 40 give 900 - 50 - 160 = 690.
                        xOffset = event.getRawX() - touchDownX - (viewWidth - edgeOffset);
                    }
                    float yOffset = event.getRawY() - touchDownY;
                    // The first qualifying move on a collapsed view only flips it to expanded
                    // state; the view follows the finger from the next move on.
                    if (collapsed) {
                        collapsed = false;
                        animatorListener.onAnimationEnd(null);
                    } else {
                        clampAndMove(xOffset, yOffset);
                    }
                }
                break;
        }
        return true;
    }

    private void clampAndMove(float xOffset, float yOffset) {
        // x is kept in [0, screenWidth - viewWidth], e.g. [0, 880] for a 1080 px screen and a 200
        // px view, so the view stays fully on screen.
        if (xOffset < 0) {
            xOffset = 0;
        } else if (xOffset > (screenWidth - viewWidth)) {
            xOffset = screenWidth - viewWidth;
        }
        // Example: container 1920, bottomMargin 100 and viewHeight 300 give a lowest y of 1520, or
        // 1400 with a 120 px navigation bar.
        float maxYValue = (containerHeight - bottomMargin) - viewHeight;
        if (FeatureFlags.hasNavigationBar) {
            maxYValue -= navBarHeight;
        }
        if (yOffset < topBound) {
            yOffset = topBound;
        } else if(yOffset > maxYValue) {
            yOffset = maxYValue;
        }
        setPosition(xOffset, yOffset);
    }

    boolean isHiddenAtEdge() {
        // True once the view's left edge is at or past the screen width, so it lies wholly off
        // screen to the right.
        return targetView.getTranslationX() >= screenWidth;
    }

    /**
     * Jumps to the expanded x without animating, then calls the expand end handler directly, which
     * clears animating again and notifies the callback.
     */
    void expandInstantly() {
        settling = true;
        if (targetView.getTranslationX() != screenWidth - viewWidth) {
            animating = true;
            targetView.setTranslationX(screenWidth - viewWidth);
        }
        animatorListener.onAnimationEnd(null);
    }

    /**
     * Returns true when an animation was started and false when the view already sat at
     * screenWidth - viewWidth; the false case finishes the expand state at once.
     */
    boolean expand() {
        boolean flag = true;
        settling = true;
        if (targetView.getTranslationX() != screenWidth - viewWidth) {
            animating = true;
            targetView.animate()
                    .translationX(screenWidth - viewWidth)
                    .setDuration(300)
                    .setListener(animatorListener)
                    .start();
        } else {
            flag = false;
            Logger.debug("已扩展====>");
            animatorListener.onAnimationEnd(null);
        }
        return flag;
    }

    /**
     * Puts the view at its collapsed x without animating and without calling the callback; when
     * attached that x is screenWidth, fully off screen.
     */
    void resetState() {
        float to;

        if (attached) {
            to = screenWidth;
        } else {
            to = screenWidth - edgeOffset;
        }
        targetView.setTranslationX(to);
        settling = false;
        animating = false;
        collapsed = true;
    }

    /**
     * Idle means no drag since the last release or cancel and no running animation.
     */
    boolean isIdle() {
        Logger.debug("InvitationLayout ==" + isDragging() + ": mIsAnimStart=" + animating);
        return !isDragging() && !animating;
    }

    private boolean isDragging() {
        return dragging;
    }

    void collapse() {
        // Clearing sticky means it no longer lets a drag skip the slop check.
        sticky = false;
        animating = true;
        float currentX = targetView.getTranslationX();
        float to = screenWidth - edgeOffset;
        if (attached) {
            to = screenWidth - viewWidth;
        }

        // Already in place: the end handler runs directly so state and callback update as if the
        // animation had finished.
        if (currentX != to) {
            targetView.animate()
                    .translationX(to)
                    .setDuration(500)
                    .setListener(this)
                    .start();
        } else {
            Logger.debug("已折叠====>");
            onAnimationEnd(null);
        }
    }

    /**
     * End of a collapse: marks the view collapsed and reports its final translation to the
     * callback.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        animating = false;
        collapsed = true;
        settling = false;
        if (callback != null) {
            callback.onPositionChanged(targetView.getTranslationX(), targetView.getTranslationY());
        }
    }

    /**
     * A cancelled collapse only clears animating here and leaves collapsed and settling as they
     * were.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        animating = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animating = true;
    }

    void setPosition(float targetX, float targetY) {
        // Writes only the axes whose value changed.
        float currentX = targetView.getTranslationX();
        float currentY = targetView.getTranslationY();
        if (currentX != targetX) {
            targetView.setTranslationX(targetX);
        }
        if (currentY != targetY) {
            targetView.setTranslationY(targetY);
        }
    }

    // Listener for the expand animation; marks the view as settled and expanded when done
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // settling stays true after an expand, so the next release collapses the view again.
            settling = true;
            collapsed = false;
            animating = false;
            if (callback != null) {
                callback.onAnimationFinished();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled expand updates the state and calls the callback exactly like a finished
            // one.
            settling = true;
            collapsed = false;
            animating = false;
            if (callback != null) {
                callback.onAnimationFinished();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
    };

    /**
     * Implemented by the owner to learn when an expand ends and where the view rests after a
     * collapse.
     */
    public interface DragCallback {

        void onAnimationFinished();

        void onPositionChanged(float targetX, float targetY);
    }
}
