/*
 * Combo-gift widget: it wraps a DoubleHitView tap area and two count labels, and animates each
 * reported hit as the new count rising into place while the previous count shrinks away. show()
 * makes the widget visible, measures the labels, seeds the count at 1 and restarts the tap area's
 * countdown without counting a hit. When the countdown ends, or hide() is called, the labels are
 * reset, the widget goes GONE and the listener gets onHitEnd. The fromGiftBox flag is captured in
 * show() and passed along with every hit. The current AnimatorSet and the two per-label animators
 * are cancelled before each is rebuilt.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;

/**
 *
 * <b>@description</b>：
 * 连点礼物挂件
 *
 */
public class DoubleHitLayout extends ConstraintLayout {

    /**
     * Shows the current count and is animated in by createHitAnimator; hitCountView2 shows the
     * previous count and is animated out by createCountAnimator.
     */
    private TextView hitCountView; // 连击数
    private TextView hitCountView2;

    private AnimatorSet animatorSet; // 动画集合
    /**
     * Set once the labels have been measured and offset in show(), and cleared by hide() and
     * onCountdownEnd, so the next show() measures them again.
     */
    private boolean started;
    private ObjectAnimator hitAnimator;
    private ObjectAnimator countAnimator;

    /**
     * The current label slides from 0.39 to 0.33 of its measured height; for a 100 px label that
     * is 39 px down to 33 px. bottomRatio is also the resting offset given to the second label in
     * show().
     */
    private final float topRatio = 0.390f; // Y轴位移相对高度的比例
    private final float bottomRatio = 0.330f; // Y轴位移相对高度的比例
    private int countValue;
    private DoubleHitView hitView;

    private DoubleHitLayoutListener hitListener;

    /**
     * from礼物栏显示出来的挂件，或者是连点出来的挂件
     */
    private boolean fromGiftBox = true;

    public DoubleHitLayout(Context context) {
        super(context);
        initView();
    }

    public DoubleHitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DoubleHitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public boolean isShowing() {
        return this.getVisibility() == VISIBLE;
    }

    public void setDoubleHitEvent(DoubleHitLayoutListener hitListener) {
        this.hitListener = hitListener;
    }

    private void initView() {
        // Inflates with attachToRoot true, so the children exist in this layout before the
        // findViewById calls below.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_gift_double_hit, this, true);

        hitCountView = findViewById(R.id.hit_count_tv);
        hitCountView2 = findViewById(R.id.hit_count_tv2);
        // Both labels start hidden with the text 1.
        resetCounters(hitCountView2, hitCountView);

        hitView = findViewById(R.id.gift_double_hit_view);
        hitView.setHitEvent(new DoubleHitView.DoubleHitViewListener() {
            @Override
            public void onHit(int hitCount) {
                // Receives the tap area's running count, animates it, then forwards it together
                // with the gift-box flag.
                setHitCount(hitCount);

                if (hitListener != null) {
                    hitListener.onHit(hitCount, fromGiftBox);
                }
            }

            @Override
            public void onCountdownEnd() {
                // Clearing started lets the next show() measure the labels and set their offsets
                // again.
                started = false;
                resetCounters(hitCountView, hitCountView2);
                setVisibility(GONE);
                if (hitListener != null) hitListener.onHitEnd();
            }
        });
    }

    /**
     * The parameters shadow the fields: the text is set through the parameters and the visibility
     * through the fields. Both labels get the same text and both end INVISIBLE, so the argument
     * order has no effect.
     */
    private void resetCounters(TextView hitCountView, TextView hitCountView2) {
        setCountText(hitCountView, 1);
        setCountText(hitCountView2, 1);
        this.hitCountView2.setVisibility(INVISIBLE);
        this.hitCountView.setVisibility(INVISIBLE);
    }

    // 显示连击效果
    private void setHitCount(int hitCount) {
        // Listeners are removed before cancel so that stopping the old set runs no end callbacks;
        // the set is then rebuilt from scratch.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;

        }

        // topCount is the previous count, clamped at 0. For hitCount 5, label two shows 4 and
        // shrinks while label one grows in with 5. For hitCount 1, topCount is 0, so no count
        // animator is built and label two is hidden.
        int topCount = hitCount > 0 ? hitCount - 1 : 0;

        ObjectAnimator hitAnimator = createHitAnimator(hitCount);
        ObjectAnimator countAnimator = topCount > 0 ? createCountAnimator(topCount) : null;

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        // Runs both animations together when there is a previous count to fade out; otherwise only
        // the incoming label animates.
        if (countAnimator != null) {
            hitCountView2.setVisibility(View.VISIBLE);
            animatorSet.playTogether(countAnimator, hitAnimator);
        } else {
            hitCountView2.setVisibility(INVISIBLE);
            setCountText(hitCountView2, hitCount);
            animatorSet.play(hitAnimator);
        }
        hitCountView.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    private ObjectAnimator createHitAnimator(int count) {
        if (hitAnimator != null) {
            hitAnimator.removeAllListeners();
            hitAnimator.cancel();
        }

        // Reads the measured size, which show() fills in through measure(0, 0) before any layout
        // pass, so the offsets are not zero on first display.
        int transHeight = hitCountView.getMeasuredHeight();

        // A pivot at the bottom centre makes the label grow upward from its base as it scales from
        // 0.5 to 1.
        hitCountView.setPivotX(hitCountView.getMeasuredWidth() / 2f);
        hitCountView.setPivotY(transHeight);

        PropertyValuesHolder paramsY = PropertyValuesHolder.ofFloat("translationY", transHeight * topRatio, transHeight * bottomRatio);
        PropertyValuesHolder paramsScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder paramsScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        PropertyValuesHolder paramsAlpha = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f);

        hitAnimator = ObjectAnimator.ofPropertyValuesHolder(hitCountView, paramsY, paramsScaleX, paramsScaleY, paramsAlpha);
        hitAnimator.setDuration(300);
        // With auto-cancel, starting another ObjectAnimator on the same target and properties
        // cancels this one.
        hitAnimator.setAutoCancel(true);
        hitAnimator.setInterpolator(new LinearInterpolator());
        // The new count is written when the animation starts rather than when the animator is
        // built, so the old text stays until the motion begins.
        hitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 动画开始时设置连击数
                setCountText(hitCountView, count);
            }
        });
        return hitAnimator;
    }

    private ObjectAnimator createCountAnimator(int count) {
        if (countAnimator != null) {
            countAnimator.removeAllListeners();
            countAnimator.cancel();
        }

        // Label two takes the previous count at once, then shrinks to zero size and alpha around a
        // pivot 20% down from its top.
        setCountText(hitCountView2, count);

        countValue = count;

        int transHeight = hitCountView2.getMeasuredHeight();

        int width = hitCountView2.getMeasuredWidth();
        hitCountView2.setPivotX(width / 2f);
        hitCountView2.setPivotY(transHeight * 0.20f);

        // Start and end translation are equal, so this only pins the label 34% of its height down
        // (34 px for 100 px) while it shrinks.
        float transYRadio = transHeight * 0.34f; // Y轴移动距离

        PropertyValuesHolder paramsSpread = PropertyValuesHolder.ofFloat("translationY",
                transYRadio, transYRadio);
        PropertyValuesHolder paramsScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f);
        PropertyValuesHolder paramsScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f);
        PropertyValuesHolder paramsAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0);

        countAnimator = ObjectAnimator.ofPropertyValuesHolder(hitCountView2, paramsSpread, paramsScaleX, paramsScaleY, paramsAlpha);
        countAnimator.setDuration(260);
        countAnimator.setAutoCancel(true);
        countAnimator.setInterpolator(new LinearInterpolator());
        return countAnimator;
    }

    private void setCountText(TextView textView, int count) {
        // Pads the number with one space on each side, so 5 becomes " 5 ".
        textView.setText(" " + count + " ");
    }

    /**
     * @param isFromGiftBox 是否是from礼物栏显示出来的挂件，否则是连点出来的挂件
     */
    public void show(boolean isFromGiftBox) {
        // Acts only when GONE. A call while visible or INVISIBLE does nothing, so it cannot
        // restart a running combo.
        if (getVisibility() == GONE) {
            fromGiftBox = isFromGiftBox;
            setVisibility(VISIBLE);

            if (!started) {
                started = true;
                // measure(0, 0) is an UNSPECIFIED measure spec, giving wrap-content sizes before
                // layout for the translation and pivot maths.
                hitCountView.measure(0, 0);
                hitCountView2.measure(0, 0);
                hitCountView.setTranslationY(hitCountView.getMeasuredHeight() * topRatio);
                hitCountView2.setTranslationY(hitCountView2.getMeasuredHeight() * bottomRatio);
            }

            if (hitView != null) {
                // Seeds the tap area at 1 so the next tap reports 2. onHit(false) then restarts
                // its countdown without incrementing or notifying the listener.
                hitView.setHitCount(1);
                setHitCount(1);
                Logger.log("DoubleHitView start isFromGiftBox=" + isFromGiftBox);
                hitView.onHit(false); // 第一次显示出来时，倒计时重新开始
            }
        }
    }

    public void hide() {
        // Only a visible widget is torn down. It resets the tap area, which cancels that view's
        // animators and queued messages, then notifies onHitEnd just as a finished countdown does.
        if (getVisibility() == VISIBLE) {
            Logger.log("DoubleHitView stop ====>" + getVisibility());
            started = false;
            resetCounters(hitCountView2, hitCountView);
            setVisibility(GONE);
            if (hitView != null) {
                hitView.reset();
            }
            if (hitListener != null) hitListener.onHitEnd();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the per-label animators when the view leaves the window.
        if (hitAnimator != null) {
            hitAnimator.cancel();
        }
        if (countAnimator != null) {
            countAnimator.cancel();
        }
    }

    /**
     * onHit gets the running count and the flag captured by show(); onHitEnd fires after the
     * countdown ends or after hide().
     */
    public interface DoubleHitLayoutListener {
        void onHit(int count, boolean isFromGiftBox);

        void onHitEnd();
    }
}
