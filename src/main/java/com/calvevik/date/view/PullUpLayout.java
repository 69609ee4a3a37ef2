/*
 * Lets the user pull its content upward by a damped amount and springs it back to the top when the
 * finger lifts. onInterceptTouchEvent watches moves and takes the gesture once it is a clear
 * upward drag that no child under the finger can scroll. onTouchEvent then carries the drag on,
 * and both share the pointer, last-touch and dragging fields. dragContent shifts the scroll offset
 * by a fraction of the finger's travel within limits, while flingTo and computeScroll animate the
 * offset back to zero through the Scroller. The listener hears onPullStart once per drag gesture.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

public class PullUpLayout extends LinearLayout {

    private final Scroller scroller;
    private final int maxFlingVelocity;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastTouchX;
    private float lastTouchY;
    private PullUpListener listener;
    private int activePointerId = -1;
    private boolean touchEnabled = true;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private boolean horizontalScroll;
    private boolean useCurrentY;
    private boolean listenerNotified;

    public PullUpLayout(Context context) {
        this(context, null);
    }

    public PullUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化 Scroller，使用自定义的插值器使动画更自然
        scroller = new Scroller(context, new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        });
        // 获取 ViewConfiguration 以获取滑动相关配置
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // 获取最大 Fling 速度
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // 获取最小滑动距离
        touchSlop = configuration.getScaledPagingTouchSlop();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setListener(PullUpListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 获取触摸事件的动作
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // 如果触摸事件被取消、抬起或触摸未启用，则不拦截事件
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || !touchEnabled) {
            // An ending or disabled gesture resets the drag state and recycles the velocity
            // tracker here, so the next gesture starts fresh.
            cancelDrag();
            return false;
        }
        // 非按下事件时，正在拖动则拦截，子视图在滚动则不拦截
        if (action != MotionEvent.ACTION_DOWN) {
            if (dragging) return true;
            if (horizontalScroll) return false;
        }
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = downX = ev.getX();
                    lastTouchY = downY = ev.getY();
                    // Only the first pointer is tracked at the start; other pointers matter only
                    // through handlePointerUp.
                    activePointerId = ev.getPointerId(0);
                    horizontalScroll = false;
                    useCurrentY = true;
                    // Advancing the scroller updates its current Y, which flingTo reads because
                    // useCurrentY was just set, so an interrupted snap-back restarts from where it
                    // actually is.
                    scroller.computeScrollOffset();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (activePointerId != -1) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(pointerIndex);
                        // Horizontal travel is measured from the down point, but vertical travel
                        // is measured from the last recorded point.
                        final float xDiff = x - downX;
                        final float absXDiff = Math.abs(xDiff);
                        final float y = ev.getY(pointerIndex);
                        final float yDiff = y - lastTouchY;
                        final float absYDiff = Math.abs(yDiff);
                        // 如果子视图可以滚动，则不拦截事件
                        if (xDiff != 0 && canChildScroll(this, false, (int) yDiff, (int) x, (int) y)) {
                            lastTouchX = x;
                            lastTouchY = y;
                            // Once the gesture is marked this way, every later move in it skips
                            // interception through the early return above.
                            horizontalScroll = true;
                            return false;
                        } else if (absYDiff > touchSlop && absYDiff * 0.5f > absXDiff && yDiff < 0) {
                            dragging = true;
                            requestParentDisallowIntercept(true);
                            lastTouchX = x;
                            // yDiff is negative here, so this gives downY minus slop and the slop
                            // distance is not turned into drag; with downY 500, slop 16 and y 470,
                            // the first dragContent sees 14 px of travel.
                            lastTouchY = yDiff > 0 ? downY + touchSlop : downY - touchSlop;
                        } else if (absXDiff > touchSlop) {
                            // A sideways move past slop also hands the rest of the gesture to the
                            // children.
                            horizontalScroll = true;
                        }
                        if (dragging) {
                            dragContent(y);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    handlePointerUp(ev);
                }
            }
        } catch (Exception e) {
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Returning true once dragging takes the rest of the gesture away from the children and
        // sends it to onTouchEvent.
        return dragging;
    }

    /**
     * 请求父组件是否拦截触摸事件
     */
    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 检查给定的子视图是否可以滚动
     */
    protected boolean canChildScroll(View v, boolean checkV, int dy, int x, int y) {
        // Hit-tests children from the topmost drawn one down and recurses, moving the point into
        // each child's coordinates by adding this view's scroll and subtracting the child's left
        // and top. A view counts only when checkV is true and it can scroll vertically opposite to
        // dy, so the root call with checkV false never counts this layout itself. A negative dy
        // from an upward finger asks whether the content can still scroll further down.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (y + scrollY >= child.getTop() && y + scrollY < child.getBottom() && x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && canChildScroll(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }

    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // When the tracked pointer lifts, the other of the first two pointers takes over, and
            // the velocity history is cleared so the fling speed does not mix fingers.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        int pointerIndex;
        // Downs that start at a screen edge are left unconsumed.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getEdgeFlags() != 0)) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A new touch halts any snap-back in progress so the finger holds the content
                    // where it is.
                    scroller.abortAnimation();
                    lastTouchX = downX = event.getX();
                    lastTouchY = downY = event.getY();
                    activePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!dragging) {
                        pointerIndex = event.findPointerIndex(activePointerId);
                        if (pointerIndex == -1) {
                            cancelDrag();
                            return true;
                        }
                        final float x = event.getX(pointerIndex);
                        final float xDiff = Math.abs(x - lastTouchX);
                        final float y = event.getY(pointerIndex);
                        final float yDiff = y - lastTouchY;
                        final float absDiff = Math.abs(yDiff);
                        // Here a vertical move need only exceed the horizontal one, measured from
                        // the last point, which is looser than the two-to-one test used during
                        // interception.
                        if (absDiff > touchSlop && absDiff > xDiff && yDiff < 0) {
                            dragging = true;
                            lastTouchX = x;
                            lastTouchY = (y - downY > 0) ? downY + touchSlop : downY - touchSlop;
                            requestParentDisallowIntercept(true);
                        }
                    }
                    if (dragging) {
                        pointerIndex = event.findPointerIndex(activePointerId);
                        float y = event.getY(pointerIndex);
                        dragContent(y);
                        // listenerNotified limits onPullStart to once per gesture until cancelDrag
                        // clears it.
                        if (listener != null && !listenerNotified) {
                            listenerNotified = true;
                            listener.onPullStart();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (dragging) {
                        // A cancelled gesture springs back with zero velocity, so the duration
                        // depends on distance only.
                        flingTo(0, 0, 0);
                        cancelDrag();
                    } else if (getScrollY() != 0) {
                        flingTo(0, 0, 0);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    if (dragging) {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocity is measured in pixels per second and capped at the system
                        // maximum; it only sets the animation's duration, because every flingTo
                        // call here targets offset 0.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityY = (int) velocityTracker.getYVelocity(activePointerId);
                        flingTo(0, 0, velocityY);
                        cancelDrag();
                    } else if (getScrollY() != 0) {
                        flingTo(0, 0, 0);
                    }
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    handlePointerUp(event);
                    pointerIndex = event.findPointerIndex(activePointerId);
                    lastTouchY = event.getY(pointerIndex);
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A newly pressed finger becomes the active pointer, and its position becomes
                    // the reference so the drag continues from it without a jump.
                    pointerIndex = event.getActionIndex();
                    lastTouchY = event.getY(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 拖动内容
     */
    private void dragContent(float y) {
        // Upward finger travel gives a positive yDiff, which is damped to 13 percent, added to the
        // current offset and clamped between 0 and 30 percent of the height. The fraction lost by
        // truncating to whole pixels is turned back into finger distance and added to lastTouchY,
        // so the next move counts it. For example, at offset 10 a 20 px upward move gives 12.6,
        // scrolls to 12 and carries about 4.6 px.
        final float yDiff = lastTouchY - y;
        lastTouchY = y;
        final float maxPx = getHeight() * 0.3f;
        final float ratio = 0.13f;
        float scrollValueY = yDiff * ratio;
        scrollValueY = scrollValueY + getScrollY();
        float newYValue = scrollValueY;
        int scrollY = (int) newYValue;
        lastTouchY += (newYValue - scrollY) / ratio;
        // Pulling back down to the top ends the drag, so a further upward move has to pass the
        // start test again.
        if (newYValue <= 0) {
            dragging = false;
            newYValue = 0;
        } else if (newYValue >= maxPx) {
            newYValue = maxPx;
        }
        scrollTo(getScrollX(), (int) newYValue);
    }

    /**
     * 滚动动画效果
     */
    private void flingTo(int destX, int destY, int velocityY) {
        final int oldX = getScrollX();
        int oldY;
        // An unfinished scroll is aborted. The new one starts from its current Y if computeScroll
        // or a new touch has run since the last start, otherwise from its start Y.
        final boolean mScrollStarted = scroller != null && !scroller.isFinished();
        if (mScrollStarted) {
            oldY = useCurrentY ? scroller.getCurrY() : scroller.getStartY();
            scroller.abortAnimation();
        } else {
            oldY = getScrollY();
        }
        final int deltaX = destX - oldX;
        final int deltaY = destY - oldY;
        int height = getHeight();
        int halfHeight = height / 2;
        // distanceRatio is the travel as a share of the height, at most 1; the distorted value
        // stays within about ±0.233, so distance lies between about 0.77 and 1.23 half-heights.
        float distanceRatio = Math.min(1f, 1.0f * Math.abs(deltaY) / height);
        float distance = halfHeight + halfHeight * distortInterpolation(distanceRatio);
        int velocity = Math.abs(velocityY);
        int duration;
        // With velocity, the duration is four times the time needed to cover distance at that
        // speed; without it, the duration is 100 ms plus 100 ms per full height travelled, and
        // either way it is capped at 500 ms. For a 1000 px view pulled 300 px, a 2000 px/s fling
        // gives a distance of about 453 and 4 × 226 = 904 ms, capped to 500, while zero velocity
        // gives 130 ms.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            float pageDelta = (float) Math.abs(deltaY) / height;
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, 500);

        // 执行滚动动画
        useCurrentY = false;
        if (scroller != null) {
            scroller.startScroll(oldX, oldY, deltaX, deltaY, duration);
        }
        // Posting a frame makes computeScroll run and step the Scroller.
        ViewCompat.postInvalidateOnAnimation(PullUpLayout.this);
    }

    /**
     * 插值器
     */
    float distortInterpolation(float t) {
        return (float) Math.sin((t - 0.5f) * 0.47123894f);
    }

    /**
     * 取消滑动状态
     */
    private void cancelDrag() {
        resetDragState();
        listenerNotified = false;
        activePointerId = -1;
    }

    private void resetDragState() {
        dragging = false;
        horizontalScroll = false;
        // 回收 VelocityTracker
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Marks that a frame has run, so flingTo may take the scroller's current Y from now on.
        useCurrentY = true;
        if (!scroller.isFinished()) {
            // 更新滚动位置
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }
                // 请求重绘，触发下一次滚动动画帧
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 监听
     */
    public interface PullUpListener {

        void onPullStart();
    }
}
