// Stand-in for AVLoadingIndicatorView (com.wang.avi): a row of bars that bounce while running;
// resume/pause/stop/show/hide drive the animation.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final int BARS = 4;
    private static final long FRAME_MS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int frame;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                frame++;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void resume() {
        if (!running) {
            running = true;
            postDelayed(tick, FRAME_MS);
        }
    }

    public void pause() {
        running = false;
        removeCallbacks(tick);
    }

    public void stop() {
        pause();
        frame = 0;
        invalidate();
    }

    public void show() {
        // This shows the view at once, unlike the library, which delays showing briefly and keeps
        // a shown view up for a minimum time before hide takes effect.
        setVisibility(VISIBLE);
        resume();
    }

    public void hide() {
        stop();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        // This is the same as show here, with no fade animation as the library has, and
        // smoothToHide likewise skips the fade-out.
        show();
    }

    public void smoothToHide() {
        hide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            double phase = (frame + i * 3) / 6.0;
            float scale = running || frame > 0 ? (float) (0.4 + 0.6 * Math.abs(Math.sin(phase))) : 1f;
            float h = getHeight() * scale;
            float left = i * barWidth * 2;
            canvas.drawRect(left, (getHeight() - h) / 2, left + barWidth, (getHeight() + h) / 2, paint);
        }
    }
}
