/*
 * Wraps video content so that taps are reported to a listener and quick repeated taps add floating
 * hearts drawn over the children. Every touch goes to a GestureDetector, which reports confirmed
 * single taps and double taps, while onTouchEvent separately times consecutive downs to add
 * hearts. A double tap sets ignoreTap, and a runnable posted 500 ms after each up or cancel clears
 * it, so single-tap reports are held back during a tap burst and shortly after it.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calvevik.common.log.Logger;

/**
 * des video view fl container
 */
public class VideoFrameLayout extends FrameLayout {

    private GestureDetector gestureDetector;
    private HeartFloatView heartEffect;
    private boolean ignoreTap;
    /**
     * Wall-clock time of the previous down, compared with the next down to detect a quick repeat
     * tap.
     */
    private long lastTapTime;
    private boolean heartEnabled = true;
    private ViewEventListener listener;

    public VideoFrameLayout(Context context) {
        this(context, null);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }


    public void setEnabledHeartEvent(boolean heartEvent) {
        heartEnabled = heartEvent;
    }

    public void setOnViewEventListener(ViewEventListener listener) {
        this.listener = listener;
    }

    private void initGesture() {
        heartEffect = new HeartFloatView(this,getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {//双击事件 忽略副作用
                ignoreTap = true;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (ignoreTap) {
                    return false;
                }
                Logger.log("onSingleTapConfirmed");
                if (listener!=null){
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Logger.log("onDoubleTap");
                // With hearts disabled the double tap is not passed to the listener either.
                if (!heartEnabled) {
                    return false;
                }
                if (listener!=null){
                    listener.onDoubleTap2();
                }
                return true;
            }
        });

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (heartEnabled) {//适用于可点赞  不可点赞的逻辑
            // Hearts are drawn after the children, so they appear on top of the video.
            heartEffect.drawHearts(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long endTime = System.currentTimeMillis();
                // A down within 350 ms of the previous one counts as a repeat: downs at 1000 and
                // 1300 ms add a heart, downs at 1000 and 1400 ms do not. Each further quick down
                // adds another heart.
                if (endTime - lastTapTime < 350 && heartEnabled) {
                    //阻止父容器拦截后续事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    //视频界面点赞
                    heartEffect.addHeart(event);
                }
                lastTapTime = endTime;
                // A new down cancels the pending reset, so ignoreTap stays set for the whole
                // burst.
                getHandler().removeCallbacks(clearIgnoreTap);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //延迟重置忽略副作用
                getHandler().postDelayed(clearIgnoreTap, 500);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always consuming the event keeps the down and the rest of the gesture coming to this
        // view, which the GestureDetector needs in order to recognise taps.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The heart effect is only released or reset while hearts are enabled.
        if (heartEffect != null&&heartEnabled) {
            heartEffect.release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (heartEffect != null&&heartEnabled) {
            heartEffect.reset();
        }
    }

    private final Runnable clearIgnoreTap = new Runnable() {
        @Override
        public void run() {
            ignoreTap = false;
        }
    };

    public interface ViewEventListener {
        void onSingleTap();
        void onDoubleTap2();
    }
}
