/*
 * Lets a scrollable first child sit inside a ViewPager2 by deciding, during touch interception,
 * whether the pager may take the gesture. Each intercepted event walks up to the nearest
 * ViewPager2 ancestor, checks whether the child can scroll either way along the pager's axis, and
 * only then manages the disallow-intercept flag. On down the host blocks interception, and on a
 * move past the touch slop it gives the gesture back to the ancestors when the drag runs across
 * the pager axis or the child cannot move further that way. The host never intercepts itself.
 */
package com.calvevik.date.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.sign

/**
 * Layout to wrap a scrollable component inside a ViewPager2.
 */
class NestedScrollableHost : FrameLayout {
    /**
     * Both constructors read the scaled touch slop, which later decides when a move counts as a
     * drag.
     */
    constructor(context: Context) : super(context) {
        val viewConfiguration = ViewConfiguration.get(context);
        touchSlop=viewConfiguration.scaledTouchSlop;
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val viewConfiguration = ViewConfiguration.get(context);
        touchSlop=viewConfiguration.scaledTouchSlop;
    }

    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f

    /**
     * Recomputed on every access by walking ancestors, so it returns null when no ViewPager2
     * encloses this view and touch handling is skipped.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    /**
     * 获取当前布局的孩子节点
     */
    private val child: View?
        get() = if (childCount > 0) {
            getChildAt(0)
        } else {
            null
        }

    /**
     * 判断孩子节点在给定方向上是否可以滑动
     */
    private fun canScroll(orientation: Int, delta: Float): Boolean {
        // A positive delta (finger moving right or down) maps to direction -1, asking whether
        // content can still reveal what lies before it; only 0 and 1 are ever passed as
        // orientation.
        val direction = -sign(delta).toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Only adjusts the ancestors' disallow flag; the returned value still comes from FrameLayout.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }

    private fun handleTouchEvent(event: MotionEvent) {
        val parentViewPager = parentViewPager ?: return
        val isVpHorizontal =
            parentViewPager.orientation == RecyclerView.HORIZONTAL
        // Delta -1f checks direction 1 and 1f checks direction -1, so this is true when the child
        // can scroll either way along the pager axis.
        val intParent: Boolean = if (isVpHorizontal) {
            canScroll(ViewPager2.ORIENTATION_HORIZONTAL, -1f) || canScroll(
                0,
                1f
            )
        } else {
            canScroll(ViewPager2.ORIENTATION_VERTICAL, -1f) || canScroll(
                1,
                1f
            )
        }
        // A child that cannot scroll along the pager axis leaves every event to the pager
        // untouched.
        if (!intParent) {
            return
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            // Blocks interception from the start, since the pager could otherwise take the gesture
            // before a move shows its direction.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val distanceX = event.x - downX
            val distanceY = event.y - downY
            // Movement along the pager axis is halved, which favours the child. With a horizontal
            // pager, dx 20 and dy 15 give scaledDx 10 and scaledDy 15; past the slop this counts
            // as perpendicular.
            val scaledDx = abs(distanceX) * if (isVpHorizontal) .5f else 1f
            val scaledDy = abs(distanceY) * if (isVpHorizontal) 1f else .5f
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // True when the dominant scaled movement lies across the pager axis.
                if (isVpHorizontal == scaledDy > scaledDx) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canScroll(if (isVpHorizontal) 0 else 1, if (isVpHorizontal) distanceX else distanceY)) {
                        // Child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Child cannot scroll, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}
