/*
 * Horizontal banner that advances to the next item every three seconds by smooth-scrolling through
 * SpeedLinearLayoutManager. Once scrolling settles, a listener stores the first visible item plus
 * one as the next target, and a main-thread Handler created on attach reposts the same runnable
 * after every step. Touch handling, active only when loopEnabled is set, pauses the cycle on down
 * and move, then resumes it on up or cancel without resetting the target. It also blocks parent
 * interception once a horizontal drag passes half the system touch slop.
 */
package com.calvevik.date.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * 轮播banner
 */
class UserInfoBannerRecyclerView : UserDetailHorizontalRecyclerView {
    /**
     * 设置是否允许轮播
     */
    var loopEnabled = false
    private val autoScrollDelay = 3000L
    private var currentPosition = 0
    private var autoScrolling = false
    /**
     * Stays null until attached, so starting before then only sets autoScrolling and the first
     * post waits for onAttachedToWindow.
     */
    private var handler: Handler? = null
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop / 2
    private var touchDownX = 0
    private var touchDownY = 0
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val position =
                            layoutManager.findFirstVisibleItemPosition()
                        if (position != RecyclerView.NO_POSITION) {
                            // Points at the item after the one now showing. With three items and
                            // item 2 first visible, this gives 3, which the runnable wraps to 0.
                            currentPosition = position + 1
                        }
                    }
                }
            }
        })
        val speedLinearLayoutManager = SpeedLinearLayoutManager(context)
        speedLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager = speedLinearLayoutManager
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh Handler is made on each attach, and a pending cycle is resumed when
        // autoScrolling is still set.
        val h = Handler(Looper.getMainLooper())
        handler = h
        if (autoScrolling) {
            h.postDelayed(autoScrollRunnable, autoScrollDelay)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (handler != null) {
            // Only the pending post is removed; autoScrolling stays unchanged, so a later attach
            // resumes the cycle.
            handler?.removeCallbacks(autoScrollRunnable)
        }
    }

    fun updateAutoScroll(start: Boolean, reset: Boolean = true) {
        // Repeated calls with the same state return here, so the many move events do no extra
        // work.
        if (autoScrolling == start) {
            return
        }
        if (start) {
            val itemCount = adapter?.itemCount ?: 0
            // With one item or none, autoScrolling stays false and nothing is posted.
            if (itemCount > 1) {
                autoScrolling = true
                handler?.removeCallbacks(autoScrollRunnable)
                if (reset) {
                    // Restarting from 1 makes the first tick move to the second item.
                    currentPosition = 1
                }
                handler?.postDelayed(autoScrollRunnable, autoScrollDelay)
            }
        } else {
            autoScrolling = false
            handler?.removeCallbacks(autoScrollRunnable)
        }
    }
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (loopEnabled) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = ev.x.toInt()
                    touchDownY = ev.y.toInt()
                    updateAutoScroll(false)
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = ev.x.toInt()
                    val y = ev.y.toInt()
                    val moveX = x - touchDownX
                    val moveY = y - touchDownY
                    // Only a mostly horizontal drag past the halved slop keeps parents from
                    // intercepting.
                    if (abs(moveX) > touchSlop && abs(moveX) > abs(moveY)) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    updateAutoScroll(false)
                }
                MotionEvent.ACTION_UP -> {
                    // Passes reset false so the cycle continues from the position stored after the
                    // drag settled.
                    updateAutoScroll(true, false)
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_CANCEL -> {
                    updateAutoScroll(true, false)
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            val adapter = adapter
            // An empty or missing adapter returns without reposting, which ends the cycle.
            if (adapter == null || adapter.itemCount == 0) {
                return
            }
            // An out-of-range target, such as one past the last item, wraps back to the first
            // item.
            if (currentPosition < 0
                || currentPosition >= adapter.itemCount
            ) {
                currentPosition = 0
            }
            smoothScrollToPosition(currentPosition)
            if (handler != null) {
                handler?.postDelayed(this, autoScrollDelay)
            }
        }
    }
    /**
     * 外部设置是否允许自动滚动
     */
    fun setAutoScroll(start: Boolean) {
        updateAutoScroll(start)
    }
}
