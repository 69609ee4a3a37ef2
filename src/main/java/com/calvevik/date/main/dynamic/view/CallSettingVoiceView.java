/*
 * Circular record button that runs a voice-recording flow as a small state machine: idle, start,
 * recording, stop. A permitted tap on an empty button enters the start state. It then either asks
 * the listener to start or calls beginRecording directly. Recording runs a countdown timer that
 * reports elapsed seconds, and a linear animator that sweeps an arc clockwise from the top with a
 * dot at its tip. A later tap or a multi-finger release stops it through releasePress, and once
 * the host calls onRecordFinished, taps toggle play and pause instead.
 */
package com.calvevik.date.main.dynamic.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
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

public class CallSettingVoiceView extends View {

  /**
   * Default recording limit of 8000 ms, which also seeds maxSeconds as 8.
   */
  private static final long SWEEP_DURATION = 8 * 1000L;
  private static final int STATE_IDLE = 0;
  private static final int STATE_START = 2;
  private static final int STATE_RECORDING = 3;
  private static final int STATE_STOP = 4;
  /**
   * State
   */
  private int state = STATE_IDLE;
  private long maxRecordTimeMillis = SWEEP_DURATION;
  /**
   * Whole seconds by integer division, so 2500 ms gives 2 and 999 ms gives 0.
   */
  private long maxSeconds = SWEEP_DURATION / 1000;
  private int viewWidth;
  private int viewHeight;
  private Path arcPath;
  private PathMeasure arcMeasure;
  private float dotRadius;
  private Paint dotPaint = new Paint();
  /**
   * Output buffers for PathMeasure.getPosTan; the -1 values written by resetArcPoints mark them as
   * not filled for the current frame.
   */
  private float[] arcPosition;
  private float[] arcTangent;
  private Drawable recordIcon;
  private Drawable stopIcon;
  private Drawable pauseIcon;
  private Drawable playIcon;
  private Drawable currentIcon;
  private RecordCountdownTimer countdownTimer;

  /**
   * baseRadius is width / 3.5; pulseRadius and ringRadius are animated from it and from
   * expandedRadius (1.3 times base) during the press animation.
   */
  private float baseRadius;
  private float pulseRadius;
  private float expandedRadius;
  /**
   * Animators
   */
  private ValueAnimator expandAnimator;
  private ValueAnimator releaseAnimator;
  private ValueAnimator progressAnimator;
  private float sweepAngle;
  private long elapsedSeconds;
  private Paint backgroundPaint;
  private Paint ringPaint;
  private Paint gradientPaint;
  private GestureDetectorCompat gestureDetector;
  private RectF bounds;
  private float ringRadius;
  private Region touchRegion;
  private VoiceRecordListener listener;

  /**
   * hasRecording switches taps from recording to playback, playing tracks whether the pause or
   * play icon shows, and released suppresses the press-animation end, beginRecording and timer
   * ticks.
   */
  private boolean hasRecording;
  private boolean playing;
  private boolean released;
  private boolean pressStarted;
  private boolean touchInside;

  // Shrinks the inner circle while growing the ring, then starts recording when done
  private final Runnable pressRunnable = new Runnable() {
    @Override
    public void run() {
      // Once started, or after the finger is up, the press animation does not run again.
      if (pressStarted || released) {
        return;
      }
      pressStarted = true;
      // The ring grows by 30% of expandedRadius: with a 300 px wide view, base is 85.7, expanded
      // is 111.4, so delta is about 33.4 px.
      float total = expandedRadius * 1.3f;
      float delta = total - expandedRadius;
      if (expandAnimator != null) {
        expandAnimator.cancel();
        // A reused animator keeps its listeners and the delta captured by its first lambda; only
        // the value range is set again.
        expandAnimator.setFloatValues(baseRadius, baseRadius / 1.3f);
      } else {
        expandAnimator = ValueAnimator.ofFloat(baseRadius, baseRadius / 1.3f);
        expandAnimator.addUpdateListener(animator -> updateRingAnimation(delta, animator));
        expandAnimator.setDuration(300L);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            Logger.log("longPressRunning onAnimationEnd ==" + released);
            if (!released) {
              onPressAnimationEnd();
            }
          }

          @Override
          public void onAnimationStart(Animator animation) {
            // START is set as the animation begins, so onPressAnimationEnd finds it at the end.
            setState(STATE_START);

          }
        });
      }
      expandAnimator.start();
    }

    private void updateRingAnimation(float dynamicFactor, ValueAnimator animator) {
      pulseRadius = (float) animator.getAnimatedValue();
      // The ring radius follows the animated fraction linearly, from expandedRadius at 0 to
      // expandedRadius plus delta at 1.
      ringRadius = expandedRadius + animator.getAnimatedFraction() * dynamicFactor;
      postInvalidate();
    }
  };

  public CallSettingVoiceView(Context context) {
    this(context, null);
  }

  public CallSettingVoiceView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CallSettingVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public void setCallback(VoiceRecordListener listener) {
    this.listener = listener;
  }

  /**
   * The timer and progress animator read these values when they are built, so set them before
   * recording starts.
   */
  public void setMaxRecordTime(long recordTimeMillis) {
    maxRecordTimeMillis = recordTimeMillis;
    maxSeconds = maxRecordTimeMillis / 1000;
  }

  private void initViews() {

    recordIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_record_voice_init);
    stopIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_stop_voice);
    pauseIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_pause_voice);
    playIcon = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_play_voice);

    gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    currentIcon = recordIcon;
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(AppUtils.getColorRes(getContext(), R.color.color_f2f3f6));
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
    backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
    backgroundPaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 1.0F));

    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_fb));
    ringPaint.setStrokeJoin(Paint.Join.ROUND);
    ringPaint.setStrokeCap(Paint.Cap.ROUND);
    ringPaint.setStyle(Paint.Style.STROKE);

    // The ring stroke is the sw_dp_1 dimension in pixels, also kept in ringStrokeWidth.
    float rawRingWidth = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_1);
    ringStrokeWidth = rawRingWidth;
    ringPaint.setStrokeWidth(rawRingWidth);

    arcPath = new Path();
    arcMeasure = new PathMeasure();
    arcPosition = new float[2];
    arcTangent = new float[2];
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setAntiAlias(true);
    dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_fb));
    // The dot radius also insets the arc and icon bounds in onSizeChanged, so the dot at the arc
    // tip is not clipped.
    float rawDotRadius = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_2);
    dotRadius = rawDotRadius;

    gestureDetector = new GestureDetectorCompat(getContext(),
        new GestureDetector.SimpleOnGestureListener() {

          @Override
          public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the tap or long press.
            released = false;
            Logger.log("onDown===");
            return true;
          }

          @Override
          public void onLongPress(MotionEvent e) {
            Logger.log("onLongPress===");
            if(hasRecording) {
              return;
            }
            // Hit test against the square of side 2 * baseRadius around the centre, built in
            // onSizeChanged.
            touchInside = touchRegion.contains((int) e.getX(), (int) e.getY());
            if (touchInside) {
              if (state == STATE_IDLE) {

              }
            }
          }

          @Override
          public boolean onSingleTapUp(MotionEvent event) {
            handleSingleTap();
            return true;
          }
        });
  }

  /**
   * The steps run in order, each seeing the state the previous one left: play toggle, then start
   * from idle, then stop while recording. Without RECORD_AUDIO and with a listener, only
   * onPermissionDenied runs; with no listener nothing happens. Neither caller uses the return
   * value.
   */
  private boolean handleSingleTap() {
    released = false;
    Logger.log("onSingleTapUp===");
    boolean hasPermission = getContext().getPackageManager()
        .checkPermission(Manifest.permission.RECORD_AUDIO, getContext().getPackageName())
        == PackageManager.PERMISSION_GRANTED;
    if (!hasPermission) {
      if (listener != null) {
        listener.onPermissionDenied();
        return true;
      }
    } else {
      if(hasRecording) {
        boolean nextPlay = !playing;
        Logger.log("onSingleTapUp=== play:" + nextPlay);
        setPlayStatus(nextPlay);
        if(listener != null) {
          listener.onPlayToggled(nextPlay);
        }
      }
      // Starting from a tap skips the press animation: START is set by hand and
      // onPressAnimationEnd runs at once.
      if (state == STATE_IDLE) {
        if(!hasRecording) {
          Logger.log("onSingleTapUp===start");
          setState(STATE_START);
          onPressAnimationEnd();
        }
      }
      // The first timer tick sets elapsedSeconds to 0, so a tap before the next tick leaves
      // recording running.
      if (state == STATE_RECORDING) {
        if (elapsedSeconds > 0) {
          Logger.log("onSingleTapUp releasePressAnim==false");
          releasePress(false);
        }
      }
    }
    return false;
  }

  private void resetArcPoints() {
    arcPosition[0] = -1f;
    arcPosition[1] = -1f;
    arcTangent[0] = -1f;
    arcTangent[1] = -1f;
  }

  /**
   * The host calls this once a recording exists; from then on taps toggle playback, starting from
   * the play icon.
   */
  public void onRecordFinished() {
    hasRecording = true;
    setPlayStatus(false);
  }

  public void handleTap() {
    handleSingleTap();
  }

  /**
   * Returns to record mode, so the next permitted tap in idle starts a new recording.
   */
  public void clearRecording() {
    hasRecording = false;
    playing = false;
    currentIcon = recordIcon;
    invalidate();
  }

  public void setPlayStatus(boolean isPlaying) {
    playing = isPlaying;
    if(isPlaying) {
      currentIcon = pauseIcon;
    } else {
      currentIcon = playIcon;
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    currentIcon.draw(canvas);
    arcPath.reset();
    // Reset before measuring, so a frame where getPosTan fills nothing keeps the -1 marker and
    // draws no dot.
    resetArcPoints();
    arcPath.addArc(bounds, 270, sweepAngle);
    arcMeasure.setPath(arcPath, false);
    arcMeasure.getPosTan(arcMeasure.getLength(), arcPosition, arcTangent);
    canvas.drawPath(arcPath, ringPaint);
    // No dot is drawn in idle, whatever sweepAngle holds.
    if (state != STATE_IDLE) {
      if (arcPosition[0] != -1) {
        canvas.drawCircle(arcPosition[0], arcPosition[1], dotRadius, dotPaint);
      }
    }
    canvas.restore();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    int count = event.getPointerCount();
    if (count >= 2) {
      if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
          || action == MotionEvent.ACTION_CANCEL) {
        releasePress(false);
      }
      return true;
    }
    gestureDetector.onTouchEvent(event);
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      if(touchInside) {
        if(hasRecording) {

        }
      }
    }
    return true;
  }

  /**
   * Ignored in idle and stop. Otherwise it moves RECORDING to STOP, clears the arc, stops the
   * press animation, timer and progress animator, then reports the cancelled flag through
   * finishRecord.
   */
  public void releasePress(boolean cancelled) {
    Logger.log("releasePressAnim ==" + cancelled + ": state==" + state);
    if (state == STATE_IDLE || state == STATE_STOP) {
      return;
    }
    if (state == STATE_RECORDING) {
      setState(STATE_STOP);
    }
    sweepAngle = 0;
    if (expandAnimator != null) {
      expandAnimator.cancel();
    }
    cancelTimer();
    cancelAnimator(progressAnimator);
    if (state == STATE_START || state == STATE_STOP) {
      Logger.log("releasePressAnim stop(force)==" + cancelled + ": state==" + state);
      finishRecord(cancelled);
    } else {
      setIdleState();
    }
  }

  /**
   * Acts only in START: with a listener only onRecordStart is called and beginRecording is not,
   * and without one recording begins at once.
   */
  private void onPressAnimationEnd() {

    if (state == STATE_START) {
      if (listener != null) {
        listener.onRecordStart();
      } else {
        beginRecording();
      }
    }
  }

  public boolean isReleased() {
    return released;
  }

  /**
   * The timer runs one extra second, so its immediate first tick reports 0 elapsed; the icon
   * switches to stop.
   */
  public void beginRecording() {
    if (isReleased()) {
      return;
    }
    setState(STATE_RECORDING);
    countdownTimer = new RecordCountdownTimer(maxRecordTimeMillis + 1000L, 1000L);
    countdownTimer.start();
    currentIcon = stopIcon;
    startProgressAnimation();
  }

  public void resetToIdle() {
    setIdleState();
  }

  /**
   * Without a listener the view returns to idle itself; with one the listener gets onRecordStop
   * and the state is left as it is.
   */
  private void finishRecord(boolean cancelled) {
    if (listener != null) {
      listener.onRecordStop(cancelled);
    } else {
      setIdleState();
    }
  }

  private void cancelTimer() {
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }


  /**
   * Only one progress animator exists at a time; end and cancel both clear the field, so the next
   * recording builds a fresh one with the current limits.
   */
  private void startProgressAnimation() {
    if (progressAnimator == null) {
      progressAnimator = ValueAnimator.ofFloat(0, maxSeconds);
      progressAnimator.setDuration(maxRecordTimeMillis);
      progressAnimator.setInterpolator(new LinearInterpolator());
      progressAnimator.addUpdateListener(this::onProgressUpdate);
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

  private void onProgressUpdate(ValueAnimator animator) {
    // Seconds map to degrees: with an 8 s limit, 4 s gives 4 / 8 * 359.9 = 179.95; the 359.9 scale
    // keeps the arc just short of a closed circle.
    sweepAngle = ((float) animator.getAnimatedValue()) / maxSeconds * 359.9f;
    postInvalidate();
  }


  private void cancelAnimator(ValueAnimator animator) {
    if (animator != null) {
      // cancel runs first, so the cancel and end listeners still clear progressAnimator before
      // they are removed.
      animator.cancel();
      animator.removeAllUpdateListeners();
      animator.removeAllListeners();
    }
  }

  private void setState(int state) {
    this.state = state;
    Logger.log("setState ==" + state);
  }

  public boolean isRecording() {
    return state == STATE_RECORDING;
  }

  /**
   * Only the state changes; the icon and sweep angle stay as they are.
   */
  public void setIdleState() {
    this.state = STATE_IDLE;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The size is fixed at 100 dp square whatever the parent asks, which the square icon bounds in
    // onSizeChanged match.
    setMeasuredDimension(AppUtils.dpToPx(getContext(), 100.0F), AppUtils.dpToPx(getContext(), 100.0F));
  }

  @Override
  protected void onDetachedFromWindow() {
    cancelAnimator(expandAnimator);
    cancelAnimator(releaseAnimator);
    cancelAnimator(progressAnimator);
    cancelTimer();
    super.onDetachedFromWindow();
  }

  private void updateGradient() {
    int[] colors = new int[]{
        Color.parseColor("#FFBE33"),
        Color.parseColor("#FF8A17")
    };
    // Two-colour gradient from the top-left to the bottom-right corner, then rotated 45 degrees
    // about the view centre.
    LinearGradient gradient = new LinearGradient(0, 0, viewWidth, viewHeight, colors, null,
        Shader.TileMode.REPEAT);
    Matrix matrix = new Matrix();
    matrix.setRotate(45f, (float) viewWidth / 2, (float) viewHeight / 2);
    gradient.setLocalMatrix(matrix);
    gradientPaint.setShader(gradient);
  }


  private float ringStrokeWidth;

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    updateGradient();
    // With a 300 px width, baseRadius is about 85.7 px and expandedRadius and ringRadius about
    // 111.4 px.
    baseRadius = (float) viewWidth / 3.5f;
    pulseRadius = baseRadius;

    expandedRadius = ringRadius = baseRadius * 1.3f;

    bounds = new RectF();
    bounds.left = dotRadius;
    bounds.right = viewWidth - dotRadius;
    bounds.top = dotRadius;
    bounds.bottom = viewHeight - dotRadius;

    // The local holds half the width, the horizontal centre of the square touch area.
    int viewWidth = w / 2;
    Rect touchBounds = new Rect(
        (int) (viewWidth - baseRadius),
        (int) (h / 2 - baseRadius),
        (int) (viewWidth + baseRadius),
        (int) (h / 2 + baseRadius)
    );
    touchRegion = new Region(touchBounds);
    // Icon bounds use the width for both sides, inset by the dot radius like the arc.
    recordIcon.setBounds((int) dotRadius, (int) dotRadius, (int) (w - dotRadius),
        (int) (w - dotRadius));
    stopIcon.setBounds((int) dotRadius, (int) dotRadius, (int) (w - dotRadius),
        (int) (w - dotRadius));
    pauseIcon.setBounds((int) dotRadius, (int) dotRadius, (int) (w - dotRadius),
        (int) (w - dotRadius));
    playIcon.setBounds((int) dotRadius, (int) dotRadius, (int) (w - dotRadius),
        (int) (w - dotRadius));
  }

  /**
   * onRecordStart comes when the start state is reached, onCountdownTick about once a second with
   * elapsed seconds, onRecordStop with releasePress's cancelled flag, onPermissionDenied on a tap
   * without RECORD_AUDIO, and onPlayToggled with the new playing value.
   */
  public interface VoiceRecordListener {

    void onRecordStart();

    void onCountdownTick(long elapsedSeconds);

    void onRecordStop(boolean cancelled);

    void onPermissionDenied();

    void onPlayToggled(boolean playing);
  }

  private final class RecordCountdownTimer extends CountDownTimer {

    RecordCountdownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Rounding absorbs timer drift. With the 8 s limit the timer runs 9000 ms: the first tick
      // gives 9 and elapsed 8 - 9 + 1 = 0, a second later 8 and 1, up to 1 and 8; a rounded 0 is
      // ignored.
      long value = Math.round(millisUntilFinished / 1000.0);
      Logger.log("onTick--------" + value + " ;  isUp=" + released + ";state=" + state);
      if (value == 0) {
        return;
      }
      // A released press stops the timer from within its own tick.
      if (released) {
        cancelTimer();
        return;
      }
      elapsedSeconds = maxRecordTimeMillis / 1000 - value + 1;
      if (listener != null) {
        listener.onCountdownTick(elapsedSeconds);
      }
    }

    @Override
    public void onFinish() {
      Logger.log("onFinish--------");
    }
  }


}
