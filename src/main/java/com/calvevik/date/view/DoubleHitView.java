/*
 * Tap-and-hold area that counts combo hits and runs a countdown. A short tap that stays within the
 * touch slop counts one hit. Holding for 500 ms hits at once and then every 300 ms, driven by
 * handler messages, until release. Each hit vibrates, spins the background, pulses the scale and
 * animates the countdown text back to 15. The countdown then falls from 15 to 0 over 3 s; if it
 * finishes with no touch in progress, the count is zeroed, the listener gets onCountdownEnd and
 * everything is reset. countdownValue is shared by textNumProperty and both countdown animators.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;

/**
 * <b>@description</b>：
 * 底部点击区域（触发连击）
 */
public class DoubleHitView extends FrameLayout {
    /**
     * Countdown length in ms. Counting 15 down to 0 over 3000 ms gives about 200 ms per step;
     * TIMER_MILL_SECOND is the delay before a countdown starts.
     */
    private static final int END_MILL_SECOND = 3000;
    private static final int TIMER_MILL_SECOND = 200;
    private static final int DEFAULT_COUNT_VALUE = 15;

    private int countdownValue = DEFAULT_COUNT_VALUE; // 倒计时
    private int hitCount;
    private TextView countdownTv; // 倒计时数字
    private ImageView bgIv;

    private float downX;
    private float downY;
    private boolean tapPending;
    private boolean longPressed;
    /**
     * Compared against the squared move distance, so no square root is needed; a slop of 8 px
     * gives 64.
     */
    private int touchSlopSquared; // 触摸误差的平方

    private Vibrator vibrator;
    /**
     * Assigned in onSizeChanged and read by both touch handlers.
     */
    private RectF hitArea;
    private ObjectAnimator resetAnimator;
    private ObjectAnimator countdownAnimator;
    private ObjectAnimator scaleAnimator; // 缩放动画
    private ObjectAnimator rotateAnimator; // 旋转动画
    private DoubleHitViewListener hitListener;

    public DoubleHitView(@NonNull Context context) {
        super(context);
        init();
    }

    public DoubleHitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoubleHitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setHitEvent(DoubleHitViewListener hitListener) {
        this.hitListener = hitListener;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    private void init() {
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A press inside the area asks the ancestors not to intercept, so a scrolling parent
        // cannot take over a hold; up and cancel give that back. Returning super leaves the normal
        // interception in place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hitArea.contains(event.getX(), event.getY())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                tapPending = true;

                // 按住500ms后激活长按
                handler.removeMessages(HANDLER_LONG_PRESS);
                // Scheduled against the event's down time on the uptime clock, so the long press
                // fires 500 ms after the finger actually went down.
                handler.sendEmptyMessageAtTime(HANDLER_LONG_PRESS,
                        event.getDownTime() + 500L);
                break;
            case MotionEvent.ACTION_MOVE:
                if (hitArea.contains(event.getX(), event.getY())) {
                    int deltaX = (int) (event.getX() - downX);
                    int deltaY = (int) (event.getY() - downY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    // Moving past the slop cancels both the pending tap and the not-yet-fired long
                    // press. Repeats that have already started keep going until the touch ends.
                    if (distance > (touchSlopSquared)) {
                        tapPending = false;
                        handler.removeMessages(HANDLER_LONG_PRESS);
                    }
                } else {
                    // Leaving the area ends the gesture as if the finger had lifted.
                    handleTouchEnd();
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleTouchEnd();
                break;
            default:
                break;
        }
        // Claims the gesture so that MOVE and UP keep arriving here.
        return true;
    }

    private void handleTouchEnd() {
        // After a hold, release starts the countdown 100 ms later; a plain tap counts one hit
        // instead. Removing both messages stops the repeats and any pending long press in either
        // case.
        if (longPressed) {
            longPressed = false;
            tapPending = false;
            // 触发
            Logger.log("actionCancel startExitAnim==>");
            // 100ms后开始倒计时
            startCountdown(100);
        } else if (tapPending) {
            // 触发
            hit();
            tapPending = false;
        }

        // 取消操作定时器
        handler.removeMessages(HANDLER_DEL_REPEATCNT);
        handler.removeMessages(HANDLER_LONG_PRESS);
    }

    /**
     * 连击事件（执行连击，增加连击数，重置倒计时，振动）
     */
    public void hit() {
        onHit(true);
    }

    /**
     * With isCountHit false (as called from show()), there is no increment and no listener call,
     * and the countdown restarts from 15 after 200 ms. With true, the count is incremented and
     * animateCountReset restarts the countdown when it ends. While held, neither branch starts a
     * countdown; release does that.
     */
    public void onHit(boolean isCountHit) {
        // 执行连击数
        if (isCountHit) {
            hitCount++;

            if (hitListener != null) hitListener.onHit(hitCount);
        }
        // 1.取消倒计时动画
        cancelAnimator(countdownAnimator);

        // 2.振动
        vibrate();

        // 3.开始Imageview旋转 + 连点放大动画
        if (bgIv != null) {
            // Restarting the spin is skipped if it is already running, while the scale pulse
            // restarts on every hit.
            startRotation();
            animateScale();
        }

        // 4.倒计时进度条重置动画
        if (!longPressed) {
            if (isCountHit) {
                animateCountReset();
            } else {
                if (countdownValue != DEFAULT_COUNT_VALUE) {
                    countdownValue = DEFAULT_COUNT_VALUE;
                }
                startCountdown(TIMER_MILL_SECOND);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the view.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // longPressed is set before hit(), so onHit skips its countdown branch and the
                // reset animation's end callback does not start a countdown. The first repeat
                // follows 300 ms later.
                case HANDLER_LONG_PRESS:
                    longPressed = true;
                    // 执行连续计时
                    hit();
                    // 更新倒计时动画
                    animateCountReset();
                    // 长按手势执行连续点击操作
                    handler.sendEmptyMessageDelayed(HANDLER_DEL_REPEATCNT, 300);
                    break;

                // Each tick checks longPressed again, so clearing it in handleTouchEnd or reset
                // breaks the chain even if one message is still queued.
                case HANDLER_DEL_REPEATCNT:
                    if (longPressed) {
                        hit();
                        handler.sendEmptyMessageDelayed(HANDLER_DEL_REPEATCNT, 300);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static final int HANDLER_LONG_PRESS = 2;
    private static final int HANDLER_DEL_REPEATCNT = 0x03;

    // 更新倒计时文字
    private void updateCountText() {
        countdownTv.setText(String.valueOf(countdownValue));
    }

    public void animateCountReset() {
        // 倒计时已是初始值时无需过渡
        int duration = countdownValue == DEFAULT_COUNT_VALUE ? 0 : 150;

        cancelAnimator(resetAnimator);

        // Writes through textNumProperty, so countdownValue and the text change together on every
        // frame.
        ObjectAnimator animator = ObjectAnimator.ofInt(countdownTv, textNumProperty, countdownValue, DEFAULT_COUNT_VALUE);
        resetAnimator = animator;
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束时修改倒计时数量
                countdownValue = DEFAULT_COUNT_VALUE;
                // cancelAnimator removes this listener first, so a cancelled reset never starts a
                // countdown; only one that finishes does.
                if (!longPressed) {
                    startCountdown(TIMER_MILL_SECOND);
                }
            }
        });
        animator.start();
    }

    // 倒计时动画
    public void startCountdown(int startDelay) {

        cancelAnimator(countdownAnimator);

        // Linear from 15 to 0 over 3000 ms: about 200 ms per step, starting after startDelay.
        ObjectAnimator animator = ObjectAnimator.ofInt(countdownTv, textNumProperty, DEFAULT_COUNT_VALUE, 0);
        countdownAnimator = animator;
        animator.setStartDelay(startDelay);
        animator.setDuration(END_MILL_SECOND);
        animator.setInterpolator(new LinearInterpolator());
        animator.setAutoCancel(true);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs once the start delay has elapsed: the spin stops and the background goes
                // back to its -90 degree resting angle.
                if (rotateAnimator != null) {
                    cancelAnimator(rotateAnimator);
                    bgIv.setRotation(-90f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A touch still in progress keeps the combo alive; only an idle finish ends it and
                // resets the view.
                if (!longPressed && !tapPending) {
                    // 倒计时结束
                    hitCount = 0;
                    if (hitListener != null) hitListener.onCountdownEnd();
                    reset();
                }
            }
        });
        animator.start();
    }

    // 震动效果
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One 60 ms pulse at amplitude 30 on the 1–255 scale; older platforms get the
            // duration-only call.
            VibrationEffect mEffect = VibrationEffect.createOneShot(60, 30);
            vibrator.vibrate(mEffect);
        } else {
            vibrator.vibrate(60);
        }
    }

    /**
     * Clears the queued messages, the flags and both counters, then cancels all four animators.
     * Their listeners are removed, so nothing chains on from the cancellation. Scale, the
     * countdown text (15) and the background angle are put back to rest.
     */
    public void reset() {
        handler.removeMessages(HANDLER_DEL_REPEATCNT);
        handler.removeMessages(HANDLER_LONG_PRESS);
        longPressed = false;
        tapPending = false;
        hitCount = 0;
        countdownValue = DEFAULT_COUNT_VALUE;

        cancelAnimator(rotateAnimator);
        cancelAnimator(scaleAnimator);
        cancelAnimator(resetAnimator);
        cancelAnimator(countdownAnimator);

        setScaleY(1);
        setScaleX(1);
        updateCountText();

        bgIv.setRotation(-90f);
    }

    /**
     * Listeners are removed before cancel because cancelling also delivers onAnimationEnd. Without
     * this, a stale animator could start a countdown or end the combo.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (vibrator != null) vibrator.cancel();

        cancelAnimator(rotateAnimator);
        cancelAnimator(resetAnimator);
        cancelAnimator(scaleAnimator);
        cancelAnimator(countdownAnimator);

        // A null token removes every pending long-press and repeat message.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        countdownTv = findViewById(R.id.double_hit_countdown_tv);
        bgIv = findViewById(R.id.double_hit_bg_iv);

        // -90 degrees matches the start angle used by startRotation.
        bgIv.setRotation(-90f);
    }

    /**
     * get ignores the TextView and returns countdownValue, so animators take their start value
     * from the field; set updates the field and the text together.
     */
    private final Property<TextView, Integer> textNumProperty = new Property<TextView, Integer>(Integer.class, "text_num") {
        @Override
        public Integer get(TextView object) {
            return countdownValue;
        }

        @Override
        public void set(TextView object, Integer value) {
            countdownValue = value;
            object.setText(String.valueOf(countdownValue));
        }
    };

    /**
     * Scales X and Y together from one value and reads it back from X.
     */
    private final Property<DoubleHitView, Float> scaleProperty = new Property<DoubleHitView, Float>(Float.class, "scale_property") {
        @Override
        public Float get(DoubleHitView object) {
            return object.getScaleX();
        }

        @Override
        public void set(DoubleHitView object, Float value) {
            object.setScaleX(value);
            object.setScaleY(value);
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        hitArea = new RectF(0, 0, w, h);
    }

    // 缩放属性动画
    private void animateScale() {
        cancelAnimator(scaleAnimator);

        // Pulses from 1.2 to 1.0 over 500 ms; each hit cancels and restarts the pulse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, scaleProperty, 1.2F, 1.0F);
        scaleAnimator = animator;
        animator.setAutoCancel(true);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());// 匀速
        animator.start();
    }

    // 循环旋转背景
    private void startRotation() {
        // An already-running spin is left alone, so quick repeated hits do not jerk it back to the
        // start angle.
        if (rotateAnimator != null && rotateAnimator.isRunning()) return;

        cancelAnimator(rotateAnimator);

        // Spins from -90 to 359.9, a sweep of 449.9 degrees every 100 ms, restarting at -90 on
        // each repeat until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgIv, "rotation", -90, 359.9F);
        rotateAnimator = animator;
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setAutoCancel(true);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(100);
        animator.start();
    }

    public interface DoubleHitViewListener {
        void onHit(int hitCount);

        void onCountdownEnd();
    }
}
