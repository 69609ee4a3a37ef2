/*
 * A circular record button draws an icon, a progress arc that starts at the top and runs
 * clockwise, and a dot at the arc's end. Taps drive one integer state (0 idle, 2 starting, 3
 * recording, 4 stopping). The tap handler moves it from idle to starting and then, through the
 * callback or directly, into recording. Recording starts a one-second countdown timer that reports
 * elapsed seconds, and a 60-second animator that grows the arc. releasePress cancels both and
 * reports a stop through the callback, or falls back to idle when no callback is set.
 */
package com.calvevik.date.main.dynamic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;

public class RecordVoiceView extends View {

    /**
     * Host hooks. When a callback is set, onRecordStart must lead to startRecording, and
     * onStopRecord must lead to setIdle; otherwise the state never reaches recording or idle.
     */
    public interface RecordVoiceCallback {
        void onRecordStart();

        void onTimeTick(long seconds);

        void onStopRecord(boolean force);

        void onPlayToggle(boolean play);
    }

    /**
     * maxSeconds is the end value of the progress animator. maxDurationMs sets the timer length
     * and the seconds base in onTick; keep the two in step.
     */
    private long maxSeconds = 60;
    private long maxDurationMs = 60 * 1000;

    private float strokeWidth;

    private float padding;

    private float maxRadius;

    private float baseRadius;

    private float pulseRadius;

    private float sweepAngle;

    private float currentRadius;

    private Paint dotPaint;

    /**
     * State code: 0 idle, 2 waiting to start, 3 recording (see isRecording), 4 stop in progress.
     */
    private int state;

    private Paint strokePaint;
    private Paint fillPaint;

    private Drawable initIcon, stopIcon, pauseIcon, playIcon;

    private Drawable currentIcon;

    private Paint gradientPaint;

    private ValueAnimator pulseAnimator;
    private ValueAnimator secondaryAnimator;
    private ValueAnimator progressAnimator;

    private PathMeasure arcMeasure;
    private Path arcPath;
    /**
     * End point and tangent of the arc, filled by PathMeasure each frame; -1 marks them as not yet
     * set.
     */
    private float[] position;
    private float[] tangent;
    private RectF arcBounds;

    /**
     * Square around the centre with side 2 × baseRadius, rebuilt in onSizeChanged and used to
     * hit-test long presses.
     */
    private Region touchRegion;

    private GestureDetectorCompat gestureDetector;
    private boolean longPressing;

    /**
     * Cleared on every down event and tap; startRecording, the timer and the pulse end all back
     * off while it is true.
     */
    private boolean released;
    private boolean playing;
    private boolean hasRecording;

    private RecordTimer timer;
    private long elapsedSeconds;

    private RecordVoiceCallback callback;

    private int width;
    private int height;
    private boolean touchInside;

    public void setCallback(RecordVoiceCallback callback) {
        this.callback = callback;
    }

    public RecordVoiceView(Context context) {
        this(context, null);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loads the four icons and builds the fill, progress-stroke and dot paints, all sized from
     * dimension resources. It also wires a gesture detector so that a single tap ends up in
     * handleTap.
     */
    private void init() {
        dotPaint = new Paint();
        state = 0;
        initIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_record_voice_init);
        stopIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_stop_voice);
        pauseIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_pause_voice);
        playIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_play_voice);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentIcon = initIcon;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(AppUtils.getColorRes(getContext(), R.color.color_f2f3f6));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 1F));

        //进度
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_fb));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_1);
        strokePaint.setStrokeWidth(strokeWidth);
        // 路径、点的初始化
        arcPath = new Path();
        arcMeasure = new PathMeasure();
        position = new float[2];
        tangent = new float[2];
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_fb));
        padding = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_2);
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report taps and long
                // presses for this gesture.
                released = false;
                Logger.log("onDown===");
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Logger.log("onLongPress===");
                // Long presses are ignored once a recording exists, so the play/pause toggle keeps
                // working.
                if (hasRecording) {
                    return;
                }
                touchInside = touchRegion.contains((int) e.getX(), (int) e.getY());
                if (touchInside && state == 0) {
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap();
                return true;
            }
        });
    }

    /**
     * Three separate checks run in order, so a single call can both toggle playback and start a
     * recording. From idle with no recording, the state becomes 2 and then 3 if no callback is
     * set. If a recording is running and has counted at least one second, the tap stops it with
     * force false.
     */
    public void handleTap() {
        released = false;
        Logger.log("onSingleTapUp===");
        if (hasRecording) {
            boolean play = !playing;
            Logger.log("onSingleTapUp=== play:" + play);
            setPlayStatus(play);
            if (callback != null) {
                callback.onPlayToggle(play);
            }
        }
        if (state == 0 && !hasRecording) {
            Logger.log("onSingleTapUp===start");
            setState(2);
            tryStartRecording();
        }
        if (state == 3 && elapsedSeconds > 0) {
            Logger.log("onSingleTapUp releasePressAnim==false");
            releasePress(false);
        }
    }

    /**
     * Puts the -1 sentinel back so onDraw draws no dot from a previous frame's point if getPosTan
     * leaves the arrays unset.
     */
    private void resetPoints() {
        position[0] = -1;
        position[1] = -1;
        tangent[0] = -1;
        tangent[1] = -1;
    }

    /**
     * Switches to playback mode with the play icon shown, so later taps toggle play/pause instead
     * of recording.
     */
    public void markRecorded() {
        hasRecording = true;
        setPlayStatus(false);
    }

    /**
     * Clears playback mode and restores the initial icon; state is left unchanged.
     */
    public void reset() {
        hasRecording = false;
        playing = false;
        currentIcon = initIcon;
        invalidate();
    }

    /**
     * While playing, the pause icon is shown; otherwise the play icon.
     */
    public void setPlayStatus(boolean play) {
        playing = play;
        if (play) {
            currentIcon = pauseIcon;
        } else {
            currentIcon = playIcon;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the icon is drawn first so the arc and dot paint over it.
        canvas.save();
        //绘制内部图标
        currentIcon.draw(canvas);
        //绘制扇形进度
        arcPath.reset();
        resetPoints();
        // The arc starts at 270°, the top of the oval, and sweeps clockwise. At 30 s of 60 the
        // sweep is 30 / 60 × 359.9 ≈ 180°, reaching the bottom.
        arcPath.addArc(arcBounds, 270, sweepAngle);
        //点滑到最后面
        arcMeasure.setPath(arcPath, false);
        // Asking for the point at the full path length gives the arc's current end, where the dot
        // follows the progress.
        arcMeasure.getPosTan(arcMeasure.getLength(), position, tangent);
        canvas.drawPath(arcPath, strokePaint);
        // The dot shows only outside idle and only when getPosTan filled in a real position.
        if (state != 0 && position[0] != -1) {
            canvas.drawCircle(position[0], position[1], padding, dotPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // With two or more fingers, the gesture detector is skipped. Any release or cancel ends an
        // active recording unforced.
        if (event.getPointerCount() >= 2) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                releasePress(false);
            }
            return true;
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchInside && state == 0) {
                if (!hasRecording) {
                }
            }
        }
        // Always consumes the event so this view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Does nothing when idle or already stopping. From recording, it moves to 4 before cancelling
     * the timer and progress and clearing the sweep. States 2 and 4 then report the stop
     * (forwarding force); any other state goes straight to idle.
     */
    public void releasePress(boolean force) {
        Logger.log("releasePressAnim ==" + force + ": state==" + state);
        if (state == 0 || state == 4) {
            return;
        }
        if (state == 3) {
            setState(4);
        }
        sweepAngle = 0;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        cancelTimer();
        cancelAnimator(progressAnimator);
        if (state == 2 || state == 4) {
            Logger.log("releasePressAnim stop(force)==" + force + ": state==" + state);
            notifyStop(force);
        } else {
            setIdle();
        }
    }

    /**
     * Acts only in state 2. With a callback, the host decides when to call startRecording; without
     * one, recording starts at once.
     */
    private void tryStartRecording() {
        if (state == 2) {
            if (callback != null) {
                callback.onRecordStart();
            } else {
                startRecording();
            }
        }
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * The timer runs maxDurationMs + 800 ms, so its first tick rounds to 61 and later ticks count
     * down to 1 (see onTick). The stop icon replaces the initial one while recording.
     */
    public void startRecording() {
        if (isReleased()) {
            return;
        }
        setState(3);
        timer = new RecordTimer(maxDurationMs + 800, 1000);
        timer.start();
        currentIcon = stopIcon;
        startProgress();
    }

    public boolean isRecording() {
        return state == 3;
    }

    public void goIdle() {
        setIdle();
    }

    private void notifyStop(boolean force) {
        if (callback != null) {
            callback.onStopRecord(force);
        } else {
            setIdle();
        }
    }

    /**
     * Ticks once per second. onFinish only logs, so reaching the limit does not by itself stop the
     * recording.
     */
    private final class RecordTimer extends CountDownTimer {

        RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounding maps the remaining time to whole seconds. With 60 800 ms total, the first
            // tick at about 60 800 gives 61 and elapsed 60 − 61 + 1 = 0. About 59 800 gives 60 and
            // elapsed 1, and about 800 gives 1 and elapsed 60.
            long count = Math.round((double) millisUntilFinished / (double) 1000);
            Logger.log("onTick--------" + count + " ;  isUp=" + released + ";state=" + state);
            // A remaining time under 500 ms rounds to 0 and is skipped, so elapsed never reports
            // 61.
            if (count == 0) {
                return;
            }
            if (released) {
                cancelTimer();
                return;
            }
            elapsedSeconds = maxDurationMs / 1000 - count + 1;
            if (callback != null) {
                callback.onTimeTick(elapsedSeconds);
            }
        }

        @Override
        public void onFinish() {
            Logger.log("onFinish--------");
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shrinks the pulse radius from baseRadius to baseRadius / 1.3 over 300 ms while currentRadius
     * grows by slop. On start it sets state 2; on end it tries to start recording unless the
     * finger was lifted. longPressing keeps a second run from restarting the pulse.
     */
    private final Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (longPressing) {
                return;
            }
            if (released) {
                return;
            }
            longPressing = true;
            // slop is 0.3 × maxRadius. For maxRadius 111.4, currentRadius ends near 144.8.
            final float slop = maxRadius * 1.3f - maxRadius;
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                pulseAnimator.setFloatValues(baseRadius, baseRadius / 1.3f);
            } else {
                pulseAnimator = ValueAnimator.ofFloat(baseRadius, baseRadius / 1.3f);
                pulseAnimator.addUpdateListener(animation -> applyPulse(slop, animation));
                pulseAnimator.setDuration(300);
                pulseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger.log("longPressRunning onAnimationEnd ==" + released);
                        if (!released) {
                            tryStartRecording();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        setState(2);
                    }
                });
            }
            pulseAnimator.start();
        }

        private void applyPulse(float slop, ValueAnimator animation) {
            pulseRadius = (float) animation.getAnimatedValue();
            currentRadius = maxRadius + animation.getAnimatedFraction() * slop;
            postInvalidate();
        }
    };

    /**
     * Builds the animator only when none exists. Its cancel and end listeners null the field, so
     * after a stop the next recording gets a fresh 0→maxSeconds run lasting 60 s. It grows the
     * sweep linearly, about 6° per second.
     */
    private void startProgress() {
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0, maxSeconds);
            progressAnimator.setDuration(60000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(this::updateSweep);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    progressAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressAnimator = null;
                }
            });
            progressAnimator.start();
        }
    }

    private void updateSweep(ValueAnimator animation) {
        // The sweep stops at 359.9°, just short of a full circle.
        sweepAngle = (float) animation.getAnimatedValue() / maxSeconds * 359.9f;
        postInvalidate();
    }

    /**
     * cancel runs first, so listeners such as the progress animator's nulling still fire before
     * all listeners are removed.
     */
    private void cancelAnimator(ValueAnimator animator) {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    private void setState(int state) {
        this.state = state;
        Logger.log("setState ==" + state);
    }

    /**
     * Only resets the state code; icons, sweep and playback flags stay as they are.
     */
    public void setIdle() {
        state = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed at a 100 dp square regardless of what the parent offers.
        setMeasuredDimension(AppUtils.dpToPx(getContext(), 100F), AppUtils.dpToPx(getContext(), 100F));
    }

    /**
     * A two-colour linear gradient spans corner to corner, rotated 45° about the centre and set on
     * gradientPaint.
     */
    private void updateGradient() {
        int[] colors = {Color.parseColor("#FFBE33"), Color.parseColor("#FF8A17")};
        LinearGradient linearGradient = new LinearGradient(
                0, 0, width, height,
                colors, null, Shader.TileMode.REPEAT);
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setRotate(45, width / 2f, height / 2f);
        linearGradient.setLocalMatrix(gradientMatrix);
        gradientPaint.setShader(linearGradient);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        updateGradient();
        // Radii derive from width. At 300 px, baseRadius ≈ 85.7 and maxRadius ≈ 111.4, and the
        // touch region spans about 64 to 235 on each axis.
        baseRadius = (width / 3.5F);
        pulseRadius = baseRadius;
        maxRadius = baseRadius * 1.3f;
        currentRadius = maxRadius;
        // The arc is inset by padding on all sides so the stroke and the end dot (radius padding)
        // stay inside the view.
        arcBounds = new RectF();
        arcBounds.left = padding;
        arcBounds.right = width - padding;
        arcBounds.top = padding;
        arcBounds.bottom = height - padding;
        Rect bounds = new Rect(
                (int) (width / 2 - baseRadius), //left
                (int) (height / 2 - baseRadius), //top
                (int) (width / 2 + baseRadius), //right
                (int) (height / 2 + baseRadius));
        touchRegion = new Region(bounds);
        // All icons share one square box inset by padding. width is used for both axes, which fits
        // the square size set in onMeasure.
        initIcon.setBounds((int) padding, (int) padding, (int) (width - padding), (int) (width - padding));
        stopIcon.setBounds((int) padding, (int) padding, (int) (width - padding), (int) (width - padding));
        pauseIcon.setBounds((int) padding, (int) padding, (int) (width - padding), (int) (width - padding));
        playIcon.setBounds((int) padding, (int) padding, (int) (width - padding), (int) (width - padding));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops animators and the timer so no callbacks reach a detached view.
        cancelTimer();
        cancelAnimator(pulseAnimator);
        cancelAnimator(secondaryAnimator);
        cancelAnimator(progressAnimator);
        super.onDetachedFromWindow();
    }
}
