/*
 * Linear layout manager whose smooth scrolls settle on the target using a fixed deceleration time.
 */
package com.calvevik.date.view

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * <pre>
 * 描述：滑动速度慢
 * </pre>
 */
class SpeedLinearLayoutManager(
    context: Context,
    private val duration: Int = 500
) : LinearLayoutManager(context) {
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        val linearSmoothScroller = object : LinearSmoothScroller(recyclerView?.context) {
            // Only the final deceleration phase is overridden, so it takes duration milliseconds
            // (500 by default) however far the target is; the per-pixel scrolling time is left
            // unchanged.
            override fun calculateTimeForDeceleration(dx: Int): Int {
                return duration
            }
        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }
}
