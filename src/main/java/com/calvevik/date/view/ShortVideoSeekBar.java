/*
 * Draws a thin video progress bar that the user can drag to seek. It has two looks: collapsed, a
 * thin track along the bottom edge with the played part, and expanded, a thicker track with a
 * white progress path, a round thumb and an optional black band. onDraw picks the look from the
 * isActive, progressEnabled and isLoading flags. Touch events and pauseAndShow set those flags,
 * and the player's setCurrentProgress calls clear them. After a drag, hideProgressRunnable
 * collapses the bar again unless it is paused. All drawing sizes come from onSizeChanged, so
 * onDraw assumes a layout pass has already run.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.FeatureFlags;

public class ShortVideoSeekBar extends View {

    //view控件宽度
    private int viewWidth;
    // 最大值 默认100
    private float maxValue = 100;
    // 手滑动的起始x坐标
    private float touchStartX;
    // 当前进度
    private float currentProgress;
    //是否进度条是否需要激活  用于滑动的时把控件铺满
    private boolean isActive;
    // 记录暂停状态
    private boolean isPaused;
    //阴影块
    private boolean drawBackBg;

    /**
     * 控件轨迹
     */
    // 滑竿Y轴坐标
    private float trackY;
    // 滑竿画笔
    private Paint trackPaint;
    //滑竿阴影底色块
    private Paint backgroundPaint;
    /**
     * Band behind the expanded bar, rebuilt in onSizeChanged to run from just below the thick
     * track down to the view's bottom edge.
     */
    private RectF backgroundRect;

    //进度条右侧小球半径
    private float thumbRadius;
    //激活状态下进度条左右内缩距离
    private float trackInset;

    //并且支持动态设置加载状态
    private boolean isLoading;
    /**
     * Paint for the played part in the collapsed look, the same stroke width as the idle track but
     * more opaque.
     */
    private Paint progressPaint;
    /**
     * White round-capped stroke for the played part in the expanded look; it is drawn through
     * progressPath.
     */
    private Paint progressPathPaint;
    private Paint thumbPaint;
    private Paint linePaint;
    /**
     * Reused and reset on every expanded frame, so no Path is allocated per draw.
     */
    private Path progressPath;

    //是否正在滑动
    private boolean isDragging;
    /**
     * Receives touch and seek callbacks; every call site checks it for null, so it can stay unset.
     */
    private SeekBarListener listener;
    /**
     * 控制seekBar是否显示进度及响应拖动
     */
    private boolean progressEnabled = true;

    /**
     * 延时隐藏拖动状态下的进度条
     */
    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // A paused bar stays expanded even when a hide was already scheduled; only resume()
            // collapses it.
            if (isPaused) {
                return;
            }
            isActive = false;
            invalidate();
        }
    };

    public ShortVideoSeekBar(Context context) {
        this(context, null);
    }

    public ShortVideoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setLoadingState(boolean isLoading) {
        this.isLoading = isLoading;
        invalidate();
    }

    public void setEnableProgress(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    private void initPaints() {
        // 静止状态画笔
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int trackColor = Color.parseColor("#33ffffff"); // 设置轨道颜色
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);


        //激活状态轨道画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int linePaintColor = Color.parseColor("#33ffffff"); // 设置轨道颜色
        linePaint.setColor(linePaintColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);


        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int progressPaintColor = Color.parseColor("#80ffffff");
        progressPaint.setColor(progressPaintColor);
        progressPaint.setStyle(Paint.Style.STROKE);


        //  轨迹画笔
        progressPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPathPaint.setColor(Color.WHITE);
        progressPathPaint.setStyle(Paint.Style.STROKE);
        progressPathPaint.setStrokeJoin(Paint.Join.ROUND);   // 拐角效果
        progressPathPaint.setStrokeCap(Paint.Cap.ROUND);   // 端点效果
        progressPath = new Path();

        //右端小球
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);

        //阴影块 用于播放时的背景色
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.BLACK);
        backgroundRect = new RectF();
    }

    /**
     * 设置是否绘制进度条背景
     */
    public void setEnableDrawBackBg(boolean drawBackBg) {
        this.drawBackBg = drawBackBg;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Loading takes priority over isActive, so a bar that is being touched still shows the
        // collapsed look while loading.
        if (!isActive || !progressEnabled || isLoading) {
            // 画轨道
            canvas.drawLine(0, trackY + thumbRadius, viewWidth, trackY + thumbRadius, trackPaint);
            //否则不进行绘制
            if (progressEnabled && !isLoading) {
                // 画已播放进度轨道
                canvas.drawLine(0, trackY + thumbRadius, (viewWidth) * (currentProgress / maxValue), trackY + thumbRadius, progressPaint);
            }
        } else {
            // The black band needs both conditions: not in test mode, and enabled through
            // setEnableDrawBackBg.
            if (!FeatureFlags.isTestMode) {
                if (drawBackBg) {
                    //testMode 进行测试时屏蔽背景色块
                    canvas.drawRect(backgroundRect, backgroundPaint);
                }
            }

            // 画轨道
            canvas.drawLine(trackInset, trackY, viewWidth - trackInset, trackY, linePaint);

            // 画进度轨道
            progressPath.reset();
            progressPath.moveTo(trackInset, trackY);
            // The path starts at trackInset but ends at (viewWidth - trackInset) * fraction. With
            // width 1000, inset 4.37 and progress 50 of 100, it ends at about 497.8.
            progressPath.lineTo((viewWidth - trackInset) * (currentProgress / maxValue), trackY);
            canvas.drawPath(progressPath, progressPathPaint);

            // 画拖动小球
            float cx = (viewWidth - trackInset) * (currentProgress / maxValue) + thumbRadius;
            // Clamps cx to viewWidth - thumbRadius, which is 991.26 in the example, so the circle
            // never crosses the right edge near full progress.
            cx = cx >= (viewWidth - thumbRadius) ? (viewWidth - thumbRadius) : cx;
            canvas.drawCircle(cx, trackY, thumbRadius, thumbPaint);
        }
        canvas.restore();
    }

    /**
     * Keeps the bar expanded, and the paused flag stops hideProgressRunnable from collapsing it.
     */
    public void pauseAndShow() {
        setPauseState(true);
        isActive = true;
        invalidate();
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPauseState(boolean paused) {
        isPaused = paused;
    }

    /**
     * Called by setCurrentProgress when new playback progress arrives, so a paused bar collapses
     * once the player reports progress again.
     */
    public void resume() {
        setPauseState(false);
        isActive = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets both flags so a reattached view starts collapsed and unpaused.
        isPaused = false;
        isActive = false;
    }

    /**
     * 设置当前进度 用于外部
     */
    public void setCurrentProgress(float progress) {
        //正在拖动或未开启进度时不处理
        if (isDragging || !progressEnabled) {
            // While the finger is dragging, playback updates are dropped so they cannot pull the
            // thumb away from the finger.
            return;
        }
        if (isPaused) {
            resume();
        }
        // The listener hears playback progress only while the bar is expanded, for example during
        // the 1.5 s after a drag.
        if (isActive && listener != null) {
            listener.onProgressChanged(progress);
        }
        currentProgress = progress;
        // postInvalidate can be called from a thread other than the UI thread.
        postInvalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }


    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!progressEnabled) {
            // With progress disabled, the view does not consume touches, so they fall through to
            // the default View handling.
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //不允许父布局拦截触摸时间
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!isLoading) {
                    if (listener != null) {
                        listener.onTouchDown();
                    }
                    //移除进度条隐藏消息
                    removeCallbacks(hideProgressRunnable);
                    isActive = true;
                    touchStartX = event.getX();
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float offFsetX = event.getX() - touchStartX;
                // A move with no horizontal offset still counts as a drag when the bar is paused.
                // onSeekStart fires on every qualifying move, not just the first.
                if ((offFsetX != 0 || isPaused) && !isLoading) {
                    isDragging = true;

                    if (listener != null) {
                        listener.onSeekStart();
                    }

                    // Progress comes from the absolute touch x, not from the offset. For example,
                    // x 300 on a 1000 px view with max 100 gives 30.
                    currentProgress = (event.getX() / viewWidth) * maxValue;
                    invalidate();
                    //回调当前进度
                    if (listener != null) {
                        listener.onProgressChanged(currentProgress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp();
                }
                // Lets the parent intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                //没有滑动过
                if (!isDragging) {
                    // A tap without any drag collapses the bar at once.
                    isActive = false;
                    invalidate();
                } else {
                    if (listener != null) {
                        listener.onSeekStop();
                    }
                    // Removing the callback before posting keeps at most one pending hide. While
                    // loading, the delay is 0, so the bar collapses on the next message.
                    removeCallbacks(hideProgressRunnable);
                    postDelayed(hideProgressRunnable, isLoading ? 0 : 1500);
                }
                //重置拖动标记
                isDragging = false;
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture once progress is
        // enabled.
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at 10 dp whatever the height spec is; the width follows the parent's
        // spec size.
        int height = AppUtils.dpToPx(getContext(), 10f);
        setMeasuredDimension(width, height);
    }

    /**
     * 尺寸变化时重新计算绘制参数
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;

        // Every dimension is derived from this 1.15 dp unit. The thumb radius is 3.8 units, the
        // inset is half the radius, and strokes are 1 unit collapsed and 1.8 units expanded.
        float space = AppUtils.dpToPx(getContext(), 1.15f);

        // 滑竿Y坐标
        float radius = space * 3.8f;
        thumbRadius = radius;
        // Putting trackY one radius above the bottom makes the thumb's bottom touch the view's
        // bottom. The collapsed line is drawn at trackY + radius, which is the bottom edge itself.
        trackY = h - radius;

        trackInset = radius * 0.5f;//进度条与小圆球重叠量

        trackPaint.setStrokeWidth(space);

        progressPaint.setStrokeWidth(space);

        progressPathPaint.setStrokeWidth(space * 1.8f);

        linePaint.setStrokeWidth(space * 1.8f);

        backgroundRect = new RectF(0, trackY + space * 1.8f, w, h);
    }

    public float getMaxValue() {
        return maxValue;
    }


    public void setVideoSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Call order during a drag: onTouchDown on press, then onSeekStart and onProgressChanged on
     * each move, then onTouchUp followed by onSeekStop on release.
     */
    public interface SeekBarListener {
        void onTouchDown();

        void onProgressChanged(float progress);

        void onTouchUp();

        void onSeekStop();

        void onSeekStart();
    }
}
