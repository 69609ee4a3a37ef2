/*
 * Draws a two-ring ripple pulse over its content: two full-size ImageViews share one background
 * and scale up while fading in and out. startSpread and stopSpread only post messages to a
 * main-looper Handler. On a start message the handler shows the view, starts both animator sets
 * and schedules a stop 1050 ms later. A running flag ignores further starts until the pulse is
 * stopped, and stopSpread or detaching from the window cancels the pulse and hides the view again.
 */
package com.calvevik.date.main.live.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvevik.date.R;

public class SpreadView extends FrameLayout {

    /**
     * Set when a pulse begins and cleared by stopAnimations. It is touched from handler callbacks
     * on the main looper and from onDetachedFromWindow.
     */
    private boolean      running;
    private View         innerRipple;
    private View         outerRipple;
    private AnimatorSet  innerAnimSet;
    private AnimatorSet  outerAnimSet;
    private SpreadHandler handler;
    private Runnable startRunnable;

    public SpreadView(Context context) {
        super(context);
        initView();
    }

    public SpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpreadView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setVisibility(GONE);

        // The handler is bound to the main looper, so startSpread and stopSpread may be called
        // from any thread and the animations still run on the UI thread.
        handler = new SpreadHandler(getContext().getMainLooper());
        startRunnable = new StartRunnable();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                               LayoutParams.MATCH_PARENT);
        outerRipple = new ImageView(getContext());
        innerRipple = new ImageView(getContext());

        // innerRipple is added first, so outerRipple is drawn above it.
        addView(innerRipple, params);
        addView(outerRipple, params);

        outerRipple.setBackgroundResource(R.drawable.shape_voice_room_seat_spread_bg);
        innerRipple.setBackgroundResource(R.drawable.shape_voice_room_seat_spread_bg);
        createOuterAnimator();
        createInnerAnimator();
    }

    private void createInnerAnimator() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(innerRipple,
                                                       "scaleX",
                                                       1.0f,
                                                       1.15f);
        scaleX.setDuration(1000);
        scaleX.setAutoCancel(true);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(innerRipple,
                                                       "scaleY",
                                                       1.0f,
                                                       1.15f);
        scaleY.setAutoCancel(true);
        scaleY.setDuration(1000);

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(innerRipple,
                                                       "alpha",
                                                       0.0f,
                                                       1.0f);
        alpha1.setAutoCancel(true);
        // The inner ring fades in over the first 125 ms, then fades out over the remaining 875 ms,
        // ending together with the 1000 ms scale.
        alpha1.setDuration(1000 / 8);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(innerRipple,
                                                       "alpha",
                                                       1f,
                                                       0f);
        alpha2.setAutoCancel(true);
        alpha2.setDuration(7 * 1000 / 8);
        alpha2.setStartDelay(1000 / 8);

        innerAnimSet = new AnimatorSet();
        // The interpolator is applied to every child animator, so scale and alpha change at
        // constant speed.
        innerAnimSet.setInterpolator(new LinearInterpolator());
        innerAnimSet.playTogether(scaleX, scaleY, alpha1, alpha2);
    }

    private void createOuterAnimator() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(outerRipple,
                                                       "scaleX",
                                                       1.0f,
                                                       1.3f);
        // The outer ring grows further, to 1.3, and lasts 1100 ms: a 125 ms fade-in plus a 975 ms
        // fade-out.
        scaleX.setDuration(1100);
        scaleX.setAutoCancel(true);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(outerRipple,
                                                       "scaleY",
                                                       1.0f,
                                                       1.3f);
        scaleY.setAutoCancel(true);
        scaleY.setDuration(1100);

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(outerRipple,
                                                       "alpha",
                                                       0.0f,
                                                       1.0f);
        alpha1.setAutoCancel(true);
        alpha1.setDuration(125);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(outerRipple,
                                                       "alpha",
                                                       1f,
                                                       0f);
        alpha2.setAutoCancel(true);
        alpha2.setDuration(975);
        alpha2.setStartDelay(125);

        outerAnimSet = new AnimatorSet();
        outerAnimSet.setInterpolator(new LinearInterpolator());
        outerAnimSet.playTogether(scaleX, scaleY, alpha1, alpha2);
    }

    public void startSpread() {
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    public void stopSpread() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.stopAnimations();
        // removeCallbacksAndMessages(null) drops every queued message and runnable, including a
        // pending delayed stop, after the animations have already been stopped.
        handler.removeCallbacksAndMessages(null);
    }

    private class SpreadHandler extends Handler {

        private final Runnable stopRunnable = this::stopAnimations;

        private SpreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A start while a pulse is active is dropped rather than restarting it.
                if (running) {
                    return;
                }
                running = true;
                // The stop at 1050 ms lets the 1000 ms inner set finish, but cancels the outer set
                // about 50 ms before its 1100 ms end, then hides the view.
                handler.post(startRunnable);
                handler.postDelayed(stopRunnable, 1050L);
            } else if (msg.what == 1) {
                cancelSpread();
            }
        }

        private void stopAnimations() {
            running = false;
            // Cancel leaves each ripple at whatever scale and alpha it had. The explicit start
            // values reset them when the sets start again.
            innerAnimSet.cancel();
            outerAnimSet.cancel();
            setVisibility(GONE);
        }

        private void cancelSpread() {
            stopAnimations();
            // The pending start and stop runnables are removed so that a queued pulse cannot
            // appear after stopSpread.
            handler.removeCallbacks(startRunnable);
            handler.removeCallbacks(stopRunnable);
        }
    }

    private class StartRunnable implements Runnable {

        @Override
        public void run() {
            // Visibility is set before starting so that the first frames of the fade-in are seen.
            setVisibility(VISIBLE);
            innerAnimSet.start();
            outerAnimSet.start();
        }
    }
}
