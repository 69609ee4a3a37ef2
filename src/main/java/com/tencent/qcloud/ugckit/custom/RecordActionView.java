/*
 * Draws a circular record button and turns touches into start, stop and cancel events for a
 * RecordActionListener. Taps and long presses pass through a GestureDetector into toggleRecording.
 * That method either reports a countdown cancel, or runs the expand animation, which ends in
 * onStart, or the reset animation, which ends in onStop. Both animators push arcBounds outward by
 * up to slideDistance from the resting bounds that onSizeChanged computes, and onDraw renders
 * progress as currDuration/maxDuration. The flags clickEnabled, expanding, recording and
 * releasePending are shared between touch handling and animator callbacks, and they lock input
 * while an animation runs.
 */
package com.tencent.qcloud.ugckit.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class RecordActionView extends FrameLayout {
    /**
     * Tap mode starts and stops on separate taps; press mode records while the finger is held.
     * Long press and animation ends switch between them.
     */
    private static final int RECORD_MODE_TAP = 2;
    private static final int RECORD_MODE_PRESS = 3;

    // 动画时长
    private int animDuration = 350;
    private Paint backgroundPaint;
    /**
     * bottomY, left, right and topY are the resting ring edges set by onSizeChanged; animations
     * offset from them and stopRecording restores them.
     */
    private float bottomY;
    /**
     * Outer ring bounds drawn each frame; both animators rewrite it on every update.
     */
    private RectF arcBounds = new RectF();
    /**
     * Cleared while an animation runs and restored by its end or cancel callback, so taps during
     * an animation are ignored.
     */
    private boolean clickEnabled = true;
    // 倒计时mode
    private boolean countDownMode;
    private float currDuration = 0;
    private ValueAnimator expandAnimator;
    /**
     * True from startExpandAnimation until the expand animation ends or is cancelled; ACTION_UP
     * checks it to defer a stop.
     */
    private boolean expanding;
    private Paint gradientPaint;
    private int[] gradientColors;
    private float[] gradientPositions = {0F, 0.61F, 1.0F};
    // 触摸事件监控
    private GestureDetector gestureDetector;
    private RectF ringBounds = new RectF();
    /**
     * When set, onTouchEvent swallows every event without acting.
     */
    private boolean disabledAction;
    private Paint iconPaint;
    /**
     * Gap between the outer ring and the inner progress ring; it also sizes the cancel cross.
     */
    private int insetPx;
    private boolean drawCancelLine;
    // 最大时长15秒
    private int maxDuration = 15 * 1000;
    private RecordActionListener listener;
    private float left;
    private ValueAnimator pendingAnimator;
    private Paint progressPaint;
    private boolean recording;
    /**
     * Set when the finger lifts in press mode before expansion finishes; the expand end callback
     * then stops at once.
     */
    private boolean releasePending;
    private float right;
    private ValueAnimator resetAnimator;
    // 录制模式 RECORD_MODE_PRESS: 按住开始长按录制, RECORD_MODE_TAP: 单击模式，点击开始，再点结束模式
    private int recordMode = RECORD_MODE_TAP;
    private RectF tmpBounds = new RectF();
    private float topY;
    /**
     * True from ACTION_DOWN until a cancel event, a countdown cancel or an animation callback
     * clears it.
     */
    private boolean touchActive;
    /**
     * View width, used as the centre on both axes because onMeasure makes the view square.
     */
    private int viewSize;
    private int strokeWidth;
    /**
     * How far the ring grows outward while recording; set in onSizeChanged.
     */
    private int slideDistance;
    /**
     * Set before animations are cancelled on detach, so expand callbacks fired by the cancel
     * return early.
     */
    private boolean windowDetached;

    public RecordActionView(Context context) {
        this(context, null);
    }

    public RecordActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * When true and not recording, a tap reports onCancel instead of starting the expand
     * animation.
     */
    public void setCountDownMode(boolean countDownMode) {
        this.countDownMode = countDownMode;
    }

    private void initPaints(Context context) {
        gradientColors = new int[]{Color.parseColor("#FFC68B"), Color.parseColor("#FF71B0"), Color.parseColor("#FFC68B")};
        this.insetPx = UiUtils.dipToPx(context, 8f);
        // draw gradient circle;
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setColor(Color.WHITE);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        strokeWidth = UiUtils.dipToPx(context, 4f);
        gradientPaint.setStrokeWidth(strokeWidth);
        gradientPaint.setStyle(Paint.Style.STROKE);

        // draw progress;
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(UiUtils.dipToPx(context, 2f));
        progressPaint.setStyle(Paint.Style.STROKE);

        // draw background;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#1CFFFFFF"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        // 画X
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(Color.parseColor("#ffffff"));
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);
        iconPaint.setStrokeWidth(UiUtils.dipToPx(context, 2f));

        // Taps and long presses are both routed to toggleRecording; release handling stays in
        // onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            // 单击
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleRecording();
                return true;
            }

            // 长按
            public void onLongPress(MotionEvent e) {
                // Switching to press mode here makes the ACTION_UP that ends this long press stop
                // the recording.
                if (recordMode == RECORD_MODE_TAP) {
                    recordMode = RECORD_MODE_PRESS;
                }
                toggleRecording();
            }
        });
    }

    /**
     * Sweep gradient around the view centre, rotated 180 degrees so it starts on the left instead
     * of the right. The first and last stops share one colour, so no seam shows.
     */
    private void updateShader() {
        SweepGradient shader = new SweepGradient(viewSize >> 1, viewSize >> 1, gradientColors, gradientPositions);
        Matrix matrix = new Matrix();
        matrix.setRotate(180f, (float) (viewSize >> 1), (float) (viewSize >> 1));
        shader.setLocalMatrix(matrix);
        gradientPaint.setShader(shader);
    }

    public boolean isTouchActive() {
        return this.touchActive;
    }

    /**
     * Always consumes the event. Consuming ACTION_DOWN is what delivers the later MOVE and UP
     * events to this view.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (disabledAction) {
            touchActive = false;
            Log.e("sws", "RecordActionView isDisabledAction=true");
            return true;
        }

        int e = motionEvent.getAction();
        if (e == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        }

        // Fed before the ACTION_UP check below, so a long press has already set press mode when
        // the release is handled.
        gestureDetector.onTouchEvent(motionEvent);

        if (e == MotionEvent.ACTION_UP) {
            if (recordMode == RECORD_MODE_PRESS) {
                // 长按模式中，手指松开时开始停止录制
                if (expanding) {
                    releasePending = true;
                } else {
                    toggleRecording();
                }
            }
        } else if (e == MotionEvent.ACTION_CANCEL) {
            touchActive = false;
        }
        return true;
    }

    /**
     * Layers are drawn in this order: background disc, optional cancel cross, inner progress arc,
     * then outer gradient ring.
     */
    protected void onDraw(Canvas canvas) {
        canvas.save();

        tmpBounds.set(arcBounds);
        tmpBounds.inset((float) strokeWidth / 2.0F, (float) strokeWidth / 2.0F);

        // 画默认的背景
        canvas.drawArc(arcBounds, 270.0F, 359.9F, false, backgroundPaint);

        if (countDownMode && drawCancelLine) {
            // 画X
            float xie_length = (float) this.insetPx / 1.8F;
            canvas.drawLine(viewSize / 2.0F - xie_length, viewSize / 2.0F - xie_length, viewSize / 2.0F + xie_length, viewSize / 2.0F + xie_length, iconPaint);
            canvas.drawLine(viewSize / 2.0F + xie_length, viewSize / 2.0F - xie_length, viewSize / 2.0F - xie_length, viewSize / 2.0F + xie_length, iconPaint);
        }

        // 画录制动画
        ringBounds.set(arcBounds);
        ringBounds.inset(this.insetPx, this.insetPx);
        // Clockwise from twelve o'clock. For example, currDuration 7500 over maxDuration 15000
        // gives 0.5, so the sweep is 179.95 degrees.
        canvas.drawArc(ringBounds, 270.0F, (this.currDuration / (float) this.maxDuration) * 359.9F, false, this.progressPaint);
        // The sweep is negative, so this draws counter-clockwise over the part not yet recorded.
        // At the same 0.5 it is -179.95 degrees, and at full duration it vanishes.
        canvas.drawArc(arcBounds, 270.0F, -359.9F + (this.currDuration / (float) this.maxDuration) * 359.9F, false, gradientPaint);

        canvas.restore();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and forces a square of screen width / 3.5; a 1080 px screen
        // gives 308.57, rounded to 309.
        int sideLength = Math.round((float) UiUtils.getScreenWidth(getContext()) / 3.5F);
        setMeasuredDimension(sideLength, sideLength);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 半径以宽为准，取宽的三分之一
        int radius = Math.round((float) w / 3.0f);
        // Distance the expand animation pushes each edge out. For w = 309 the radius is 103 and
        // this gives 134 - 103 = 31, so the ring grows to radius 134.
        slideDistance = Math.round((float) w / 2.3f) - radius;
        left = (float) w / 2.0F - (float) radius;
        topY = (float) h / 2.0F - (float) radius;
        right = (float) w / 2.0F + (float) radius;
        bottomY = (float) h / 2.0F + (float) radius;

        arcBounds.set(left, topY, right, bottomY);
        viewSize = w;
        // Must follow the viewSize assignment, since the shader is centred on it.
        updateShader();
    }

    /**
     * Uses postInvalidate, so it can be called from any thread; the cross shows only in countdown
     * mode.
     */
    public void setDrawCancelLine(boolean drawCancelLine) {
        this.drawCancelLine = drawCancelLine;
        postInvalidate();
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Decides the next step from countDownMode and recording: a countdown cancel, start via
     * expand, or stop via reset.
     */
    private void toggleRecording() {

        if (!clickEnabled) {
            Log.e("sws", "VideoRecordLayout == toggle isClickEnabled = false");
            return;
        }

        if (countDownMode && !recording) {
            // 倒计时模式， 点击停止是取消动作
            clickEnabled = false;
            if (listener != null) {
                listener.onCancel();
            }
            clickEnabled = true;
            touchActive = false;
        } else {
            // Stays false until the chosen animator's end or cancel callback restores it.
            clickEnabled = false;
            // 进度模式
            if (!recording) {
                startExpandAnimation();
            } else {
                startResetAnimation();
            }
        }
    }

    private void cancelResetAnimation() {
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
    }

    /**
     * The animator is built once and reused, so it keeps the slideDistance of its first run even
     * if the size changes later.
     */
    private void startResetAnimation() {
        // 取消其他动画
        cancelPendingAnimation();
        if (resetAnimator == null) {
            resetAnimator = ValueAnimator.ofInt(this.slideDistance, 0);
            resetAnimator.setDuration((long) animDuration);
            resetAnimator.setInterpolator(new AnticipateOvershootInterpolator(3.5F));
            resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    // The value runs from slideDistance to 0. The anticipate-overshoot
                    // interpolator briefly goes past both ends, so the ring can dip below resting
                    // size.
                    float newLeft = left - (int) valueAnimator.getAnimatedValue();
                    float newRight = right + (int) valueAnimator.getAnimatedValue();
                    float newTop = topY - (int) valueAnimator.getAnimatedValue();
                    float newBottom = bottomY + (int) valueAnimator.getAnimatedValue();
                    arcBounds.set(newLeft, newTop, newRight, newBottom);
                    postInvalidate();
                }
            });
            resetAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // Animator cancel also fires onAnimationEnd, so this guard prevents a second
                    // onStop after stopRecording.
                    if (!recording) {
                        // already stopped by stopRecording
                        return;
                    }
                    recording = false;
                    clickEnabled = true;
                    recordMode = RECORD_MODE_TAP;
                    if (listener != null) {
                        listener.onStop();
                    }
                    touchActive = false;
                }

                // Unlocks input without touching recording; the end callback or stopRecording
                // handles the stop.
                public void onAnimationCancel(Animator animation) {
                    clickEnabled = true;
                    touchActive = false;
                    recordMode = RECORD_MODE_TAP;
                }
            });
        }
        resetAnimator.start();
    }

    /**
     * Replaces the progress value and redraws; the units must match maxDuration.
     */
    public void setCurrDuration(float second) {
        currDuration = second;
        postInvalidate();
    }

    private void cancelExpandAnimation() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
    }

    public boolean isExpanding() {
        return expanding;
    }

    public boolean isRecording() {
        return recording;
    }

    // 放大录制按钮，并最终开始录制
    public void startExpandAnimation() {
        // Set before start so that a release arriving during the animation is deferred via
        // releasePending.
        expanding = true;
        if (expandAnimator == null) {
            // Built lazily once. The overshoot interpolator makes the ring briefly exceed
            // slideDistance before settling.
            expandAnimator = ValueAnimator.ofInt(0, this.slideDistance);
            expandAnimator.setDuration((long) this.animDuration);
            expandAnimator.setInterpolator(new OvershootInterpolator(3.5F));
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newLeft = left - (int) animation.getAnimatedValue();
                    float newRight = right + (int) animation.getAnimatedValue();
                    float newTop = topY - (int) animation.getAnimatedValue();
                    float newBottom = bottomY + (int) animation.getAnimatedValue();
                    arcBounds.set(newLeft, newTop, newRight, newBottom);
                    postInvalidate();
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    if (windowDetached) {
                        // window is already detached, keep everything the same
                        return;
                    }
                    // Hides the countdown cancel cross once recording begins.
                    setDrawCancelLine(false);
                }

                public void onAnimationEnd(Animator animation) {

                    if (windowDetached) {
                        // window is already detached, keep everything the same
                        return;
                    }
                    // clickEnabled is restored before the deferred check below, so the
                    // toggleRecording call passes its gate and starts the reset animation.
                    recording = true;
                    expanding = false;
                    clickEnabled = true;
                    if (listener != null) {
                        listener.onStart();
                    }
                    touchActive = false;
                    if (releasePending) {
                        releasePending = false;
                        if (recording) {
                            toggleRecording();
                        }
                    }
                }

                // Clears a pending release so a later expansion does not stop immediately;
                // recording stays false.
                public void onAnimationCancel(Animator animator) {
                    releasePending = false;
                    expanding = false;
                    touchActive = false;
                    clickEnabled = true;
                }
            });
        }
        expandAnimator.start();
    }

    /**
     * Sets the flag directly, with no animation or callback; it decides which branch
     * toggleRecording takes next.
     */
    public void setStartRecording(boolean recording) {
        this.recording = recording;
    }

    private void cancelPendingAnimation() {
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
        }
    }

    // 设置总录制时长
    public void setMaxDuration(int second) {
        // Same units as currDuration; it must be non-zero, since onDraw divides by it.
        this.maxDuration = second;
    }

    // 增加时长
    public boolean addDuration(float sec) {
        // Checks the previous currDuration, not sec. With maxDuration 15000 and currDuration
        // 15000.4, round(-0.4) is 0, so the call is still accepted.
        if (Math.round(maxDuration - currDuration) < 0) {
            // 设置了最大时长， 不可再添加
            return false;
        }
        // Replaces the value instead of adding to it.
        this.currDuration = sec;

        if (currDuration > 0 && recording) {
            // 只有大于0才重绘
            postInvalidate();
        }

        return true;
    }

    public float getCurrDuration() {
        return currDuration;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.windowDetached = false;
    }

    protected void onDetachedFromWindow() {
        // Set before cancelling, because the expand cancel also runs onAnimationEnd, which must
        // not mark recording or call onStart.
        windowDetached = true;
        super.onDetachedFromWindow();
        cancelAllAnimations();
        // Listeners are removed after cancelling, so the cancel callbacks still unlock input. The
        // animator objects are dropped, so after a reattach they are built again with their
        // listeners.
        removeAnimatorListeners(expandAnimator);
        removeAnimatorListeners(resetAnimator);
        removeAnimatorListeners(pendingAnimator);
        // Dropped so a reattach builds them again; the listener is cleared too and must be set
        // again after reattaching.
        expandAnimator = null;
        resetAnimator = null;
        this.listener = null;
    }

    private void removeAnimatorListeners(ValueAnimator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
        }
    }

    private void cancelAllAnimations() {
        cancelPendingAnimation();
        cancelExpandAnimation();
        cancelResetAnimation();
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * Immediate stop with no shrink animation. It snaps arcBounds to the resting edges and reports
     * onStop only when recording.
     */
    public void stopRecording() {
        if (recording) {
            cancelPendingAnimation();
            cancelExpandAnimation();
            this.arcBounds.set(this.left, this.topY, this.right, this.bottomY);
            postInvalidate();
            if (listener != null) {
                listener.onStop();
            }
            this.recordMode = RECORD_MODE_TAP;
            // recording is cleared before cancelResetAnimation, so the reset end callback sees
            // false and skips a second onStop.
            recording = false;
            cancelResetAnimation();
        }
    }

    /**
     * While true, all touches are swallowed and touchActive is kept false.
     */
    public void setDisabledAction(boolean disabledAction) {
        this.disabledAction = disabledAction;
    }

    /**
     * Receives onStart after expansion, onStop after reset or stopRecording, and onCancel for a
     * countdown-mode tap.
     */
    public interface RecordActionListener {
        void onStart();

        void onStop();

        void onCancel();
    }
}
