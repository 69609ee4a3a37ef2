/*
 * Draws four thin rounded bars on the bottom edge whose tops jump to random heights every 350 ms
 * while playing. setPlaying stores a state (1 stopped, 2 playing, 3 paused), and when the view is
 * attached updateAnimation posts or removes RandomHeightRunnable on the view's handler. The
 * runnable writes new tops and reschedules itself only in the playing state. onDraw builds one
 * path from the four rects, which onSizeChanged creates and which both the runnable and onDraw
 * use.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;

import java.util.Random;

public class MusicPlayView extends View {

    private RectF bar1, bar2, bar3, bar4;
    private Path path;
    // 1 = stopped, 2 = playing, 3 = paused
    private int playState = 1;
    private RandomHeightRunnable runnable;
    private Paint paint;
    private Random random;
    /**
     * Exclusive upper bound for random tops, about three quarters of the height, so a bar's height
     * ranges from just over a quarter of the view to its full height.
     */
    private int maxHeight;
    /**
     * The bottom edge; a top here means an empty bar.
     */
    private int baseTop;
    private boolean detached = true;
    /**
     * Set once the self-rescheduling runnable has been posted for a play request; detaching does
     * not clear it.
     */
    private boolean started;
    private int barWidth;

    public MusicPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MusicPlayView(Context context) {
        this(context, null);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setColor(getResources().getColor(R.color.red_rose));
        runnable = new RandomHeightRunnable();
        random = new Random();
        path = new Path();

    }

    public void setPlaying(int playing) {
        playState = playing;
        if (!detached) {
            updateAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs while detached is still true, so an already started view in the playing state
        // removes and reposts the runnable, restarting the 350 ms loop after reattachment.
        updateAnimation();
        detached = false;
    }


    private void updateAnimation() {
        switch (playState) {
            case 1: // stopped
                if (started) {
                    started = false;
                    if (getHandler() != null) {
                        resetBars();
                        getHandler().removeCallbacks(runnable);
                    }
                }
                break;
            case 2: // playing
                // The first play request posts the loop; a repeat request while attached does
                // nothing, since the loop already reschedules itself.
                if (!started) {
                    postAnimation();
                    started = true;
                } else {
                    if (detached) {
                        if (getHandler() != null) {
                            getHandler().removeCallbacks(runnable);
                            getHandler().post(runnable);
                        }
                    }
                }
                break;
            case 3: // paused
                // Posts one run in the paused state; it never reschedules, so the bars keep their
                // current heights unless all are empty.
                if (getHandler() != null) {
                    getHandler().removeCallbacks(runnable);
                    getHandler().post(runnable);
                }
                break;
        }
    }

    private void resetBars() {
        if (bar1 != null) {
            bar1.top = baseTop;
            bar2.top = baseTop;
            bar3.top = baseTop;
            bar4.top = baseTop;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Only records the detach; a pending runnable is not removed, but it skips its work once
     * getHandler returns null.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    private void postAnimation() {
        if (getHandler() != null) {
            getHandler().post(runnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        path.reset();
        // A corner radius of half the bar width gives fully rounded ends.
        float innerRadius = barWidth / 2f;
        path.addRoundRect(bar1, innerRadius, innerRadius, Path.Direction.CW);
        path.addRoundRect(bar2, innerRadius, innerRadius, Path.Direction.CW);
        path.addRoundRect(bar3, innerRadius, innerRadius, Path.Direction.CW);
        path.addRoundRect(bar4, innerRadius, innerRadius, Path.Direction.CW);
        canvas.drawPath(path, paint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        baseTop = h;
        // Bar width is fixed at 1.5 dp here, with no attribute involved.
        barWidth = AppUtils.dpToPx(getContext(), 1.5f);
        // With w = 40, barWidth = 4 and h = 20, gap = round(24 / 2.5) = 10, so the bars start at
        // 0, 10, 20 and 30, and maxHeight = round(20 - 5) = 15.
        int gapValue = Math.round((w - (barWidth * 4)) / 2.5f);
        maxHeight = Math.round(h - h / 4.0f);
        bar1 = new RectF();
        bar1.left = 0;
        bar1.top = h;
        bar1.right = barWidth;
        bar1.bottom = h;


        /**
         * 2
         */
        bar2 = new RectF();
        bar2.left = bar1.left + gapValue;
        bar2.top = h;
        bar2.right = bar1.right + gapValue;
        bar2.bottom = h;


        /**
         * 3
         */
        bar3 = new RectF();
        bar3.left = bar2.left + gapValue;
        bar3.top = h;
        bar3.right = bar2.right + gapValue;
        bar3.bottom = h;


        /**
         * 4
         */
        bar4 = new RectF();
        bar4.left = bar3.left + gapValue;
        bar4.top = h;
        bar4.right = bar3.right + gapValue;
        bar4.bottom = h;
    }

    private final class RandomHeightRunnable implements Runnable {


        @Override
        public void run() {

            if (getHandler() != null) {

                // when paused, only animate once the bars are back at the base line
                if (playState == 3) {
                    if (bar1.top != baseTop || bar2.top != baseTop || bar3.top != baseTop || bar4.top != baseTop) {
                        return;
                    }
                }


                bar1.top = random.nextInt(maxHeight);
                bar2.top = random.nextInt(maxHeight);
                bar3.top = random.nextInt(maxHeight);
                bar4.top = random.nextInt(maxHeight);
                ViewCompat.postInvalidateOnAnimation(MusicPlayView.this);
                // Only the playing state keeps the loop alive; runs in the stopped and paused
                // states end here.
                if (playState == 2) {
                    getHandler().postDelayed(runnable, 350);
                }
            }
        }
    }

}
