/*
 * Plays a short overshooting scale-down from 1.6x to normal size on a view, and tracks the running
 * set so that back-to-back calls restart the bounce instead of stacking animations.
 */
package com.calvevik.date.gife.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 缩放动画
 */
public class GiftScaleAnimator {

    /**
     * Holds the last started set, or null before the first call; only one bounce is tracked per
     * instance.
     */
    private Animator currentAnimator = null;

    /**
     * 缩放动画
     */
    public void playScaleBounce(View view) {
        if (currentAnimator != null) {
            // Listeners are stripped first so that ending the old set does not fire its end
            // callbacks into the new run.
            currentAnimator.removeAllListeners();
            // end() jumps the previous view to its final 1.0 scale before the new set begins at
            // 1.6.
            currentAnimator.end();
            currentAnimator.cancel();
        }

        // 定义缩放动画，X 轴和 Y 轴的缩放因子从 1.6 缩放到 1.0
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.6f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.6f, 1.0f);

        // 创建 AnimatorSet 并设置动画
        AnimatorSet animatorSet = new AnimatorSet();
        currentAnimator = animatorSet; // 保存当前动画集合，下次调用时先结束它
        animatorSet.setDuration(400);  // 设置总动画时长为 400ms
        // The overshoot makes the scale dip briefly below 1.0 before it settles back.
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(scaleX, scaleY); // 一起执行 X 轴和 Y 轴的动画
        animatorSet.start();  // 开始动画
    }


}
