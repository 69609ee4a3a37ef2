/*
 * Draws tapped hearts onto a host view's canvas and animates them at about 60 frames per second.
 * addHeart records a particle at the touch point and starts a Handler loop when the list was
 * empty. On each tick updateHearts ages, scales and fades every particle and drops fully faded
 * ones, then the view is invalidated so its onDraw can call drawHearts. reset must load the bitmap
 * before anything is drawn, and release stops the loop and frees the bitmap.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.calvevik.date.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeartFloatView {
    private       int                   alpha          = 255;
    private       Context context;
    /**
     * Set when the list goes from empty to non-empty. While it is true, addHeart posts a frame
     * message and updateHearts keeps zero-alpha hearts; the first surviving heart updated clears
     * it.
     */
    private       boolean               restartRequired = true;
    private       Bitmap                heartBitmap;
    private       List<HeartParticle> hearts;
    /**
     * Integer division gives 16 ms between frames.
     */
    private       int                   frameDelay     = 1000 / 60;
    /**
     * Each new heart gets a random tilt between these two angles in degrees, both ends included.
     */
    private       int                   minAngle       = -30;
    private       int                   maxAngle       = 30;
    private       View view;
    private       AnimationHandler      handler        = new AnimationHandler();
    private       Matrix                matrix         = new Matrix();
    /**
     * When false, hearts skip the pop-in phase and start growing and fading on their first tick.
     */
    private       boolean               zoomEnabled    = true;

    public HeartFloatView(View view, Context context) {
        this.view = view;
        this.context = context;
        this.hearts = new ArrayList<>();
    }

    public void addHeart(MotionEvent event) {
        if (hearts == null) return;
        HeartParticle heart = new HeartParticle();
        heart.scale = 1f;
        heart.alpha = alpha;
        heart.x = (int) (event.getX());
        heart.y = (int) (event.getY());
        heart.paint = createPaint(heart.alpha);
        heart.rotation = randomInRange(minAngle, maxAngle);
        // An empty list means the frame loop has stopped, so this heart must restart it.
        if (hearts.size() == 0) {
            restartRequired = true;
        }
        hearts.add(heart);
        view.invalidate();
        if (restartRequired) {
            handler.sendEmptyMessage(0);
        }
    }

    private Paint createPaint(int alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        return paint;
    }

    private int randomInRange(int n, int m) {
        if (n > m) {
            int t = n;
            n = m;
            m = t;
        }
        int base = n;
        int range = m - n + 1;
        // Both ends are included: -30 and 30 give 61 possible values. Arguments in either order
        // work because they are swapped first.
        return base + new Random().nextInt(range);
    }

    public void drawHearts(Canvas canvas) {
        if (hearts == null) return;
        for (int i = 0; i < hearts.size(); i++) {
            HeartParticle heart = hearts.get(i);
            // A recycled bitmap is reloaded and this heart is not drawn this frame; later hearts
            // in the same loop use the new bitmap.
            if (heartBitmap.isRecycled()) {
                loadHeartBitmap();
            } else {
                matrix.reset();
                // Scale and rotation both pivot at the touch point shifted right and down by half
                // the bitmap's width and height.
                matrix.postScale(heart.scale, heart.scale, heart.x + (heartBitmap.getWidth() * 1.0f) / 2, heart.y + (heartBitmap.getHeight() * 1.0f) / 2);
                matrix.postRotate(heart.rotation, heart.x + (heartBitmap.getWidth() * 1.0f) / 2, heart.y + (heartBitmap.getHeight() * 1.0f) / 2);
                canvas.save();
                canvas.concat(matrix);
                // The top-left corner sits half the bitmap's size up and left of the touch point,
                // so the bitmap's centre lands on the touch point.
                canvas.drawBitmap(heartBitmap, heart.x - (heartBitmap.getWidth() * 1.0f) / 2, heart.y - (heartBitmap.getHeight() * 1.0f) / 2, heart.paint);
                canvas.restore();
            }
        }
    }

    /**
     * Per tick, a heart pops to 1.9x at age 1, shrinks by 0.2 through age 6 to about 0.9, and
     * holds at 1x through age 15. After that it grows by 0.1 and fades by 10 each tick, so from
     * alpha 255 it reaches 0 after 26 fading ticks.
     */
    private void updateHearts() {
        if (hearts == null) return;
        for (int i = 0; i < hearts.size(); i++) {
            HeartParticle heart = hearts.get(i);
            heart.age_ += 1;
            // Removal waits until restartRequired is cleared. Stepping i back keeps the element
            // that shifts into slot i from being skipped.
            if (!restartRequired && heart.alpha == 0) {
                HeartParticle heart1 = hearts.remove(i);
                heart1.paint = null;
                i--;
            } else {
                if (restartRequired) {
                    restartRequired = false;
                }
                if (heart.age_ <= 1 && zoomEnabled) {
                    heart.scale = 1.9f;
                } else if (heart.age_ <= 6 && zoomEnabled) {
                    heart.scale -= 0.2;
                } else if (heart.age_ <= 15 && zoomEnabled) {
                    heart.scale = 1f;
                } else {
                    heart.scale += 0.1;
                    heart.alpha = heart.alpha - 10;
                    if (heart.alpha < 0) {
                        heart.alpha = 0;
                    }
                }
                // drawBitmap reads alpha from the paint, so the particle's alpha only takes effect
                // once it is copied here.
                heart.paint.setAlpha(heart.alpha);
            }
        }
    }

    /**
     * Each message with what 0 advances one frame and schedules the next one frameDelay ms later.
     */
    private class AnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                updateHearts();
                view.invalidate();
                // The loop ends by not rescheduling once the list is empty; addHeart restarts it.
                if (hearts != null && hearts.size() > 0) {
                    sendEmptyMessageDelayed(0, frameDelay);
                }
            }
        }
    }

    /**
     * Loads the bitmap and a fresh matrix; this is needed before drawHearts, and again after
     * release, which nulls both.
     */
    public void reset() {
        loadHeartBitmap();
        matrix = new Matrix();
    }

    private void loadHeartBitmap() {
        heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_heart);
    }

    /**
     * Removing pending messages stops the frame loop. The list is cleared, not nulled, so addHeart
     * still accepts hearts afterwards, but drawHearts needs reset first.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (heartBitmap != null) heartBitmap.recycle();
        hearts.clear();
        heartBitmap = null;
        matrix = null;
    }

    /**
     * Mutable state of one heart: paint carries the alpha used for drawing, and age_ counts ticks
     * since the heart was added.
     */
    public static class HeartParticle {
        int   alpha;
        int   x;
        int   y;
        float scale;
        int rotation;
        Paint paint;
        int   age_     = 0;
    }
}
