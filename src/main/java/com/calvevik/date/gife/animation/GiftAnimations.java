/*
 * Loads the gift entry and exit view animations from the `live_gift_in` and `live_gift_out`
 * resources, so callers need only a Context.
 */
package com.calvevik.date.gife.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.calvevik.date.R;

/**
 * 送礼动画
 */
public class GiftAnimations {

    /**
     * 加载进场动画
     */
    public static Animation loadEnterAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.live_gift_in);
    }

    /**
     * 加载出场动画
     */
    public static AnimationSet loadExitAnimation(Context context) {
        // The cast only succeeds when the `live_gift_out` resource's root element is a set; any
        // other root type throws ClassCastException here.
        return (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.live_gift_out);
    }
}
