/*
 * Falling-flower animation drawn on a SurfaceView kept above other windows, where tapping a flower
 * catches it. When the surface is created, a background thread loops: it locks the canvas, clears
 * it, draws each drop and moves it down, posts the frame, maybe spawns a drop, and caps the list
 * at 50. Touch-downs on the UI thread hit-test the same drop list. The render loop's synchronized
 * blocks and the synchronized handleTap and releaseResources share this object's monitor.
 * surfaceDestroyed stops the loop and joins the thread before it clears shared state.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvevik.date.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 花雨动画视图
 */
public class FlowerRainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Wall-clock time in ms of the last loop iteration, written at the end of every frame.
     */
    private int frameTimeMs;
    /**
     * Volatile because the UI thread writes it in surface callbacks while the render thread reads
     * it on every loop.
     */
    private volatile boolean running = true;
    private Thread renderThread;
    private SurfaceHolder surfaceHolder;
    /**
     * Zero means not yet measured; the first frame reads both canvas dimensions, and spawnDrop
     * depends on them.
     */
    private int canvasHeight;
    private int canvasWidth;
    private Paint paint;
    private Bitmap flowerBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private List<RainDrop> drops;
    private Random random = new Random();
    private int spawnIntervalMs = 3000;
    /**
     * Incremented once for each tap that hits a drop.
     */
    private int catchCount = 0;
    private Matrix transform;

    private int spawnRange = 200;
    /**
     * Frame counter; a drop is spawned only when it reaches a multiple of 10.
     */
    private int spawnTicks = 0;
    private int totalSpawned = 0;
    /**
     * Pixel gap wanted between a new drop and the previous one, used together with the bitmap
     * width.
     */
    private int dropGap = 20;
    /**
     * X of the most recently spawned drop, used to push the next one sideways.
     */
    private int lastSpawnX = 0;

    public FlowerRainView(Context context) {
        super(context);
        this.drops = new ArrayList<>();
        this.paint = new Paint();
        this.flowerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.flower_rain_flower);
        this.bitmapWidth = this.flowerBitmap.getWidth();
        this.bitmapHeight = this.flowerBitmap.getHeight();
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.setZOrderOnTop(true);
        this.surfaceHolder.setFormat(-3);
        this.transform = new Matrix();
    }

    public FlowerRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.drops = new ArrayList<>();
        this.paint = new Paint();
        this.flowerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.flower_rain_flower);
        this.bitmapWidth = this.flowerBitmap.getWidth();
        this.bitmapHeight = this.flowerBitmap.getHeight();
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.setZOrderOnTop(true);
        this.surfaceHolder.setFormat(-3);
        this.transform = new Matrix();
    }

    public FlowerRainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.drops = new ArrayList<>();
        this.paint = new Paint();
        this.flowerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.flower_rain_flower);
        this.bitmapWidth = this.flowerBitmap.getWidth();
        this.bitmapHeight = this.flowerBitmap.getHeight();
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.setZOrderOnTop(true);
        this.surfaceHolder.setFormat(-3);
        this.transform = new Matrix();
    }

    /**
     * Each surface creation starts a fresh render thread with running set to true again, matching
     * the stop in surfaceDestroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.initPaint();
        this.surfaceHolder = holder;
        this.running = true;
        this.renderThread = new Thread(this);
        this.renderThread.start();
    }

    private void initPaint() {
        this.paint.setAntiAlias(true);
    }

    /**
     * Called once per frame from the render loop after canvasWidth has been set. Example:
     * bitmapWidth 60, dropGap 20, lastSpawnX 100, canvasWidth 1080, random newX 150. The distance
     * 50 is under 80, so it relocates. leftSpace is 100-60-20=20 and rightSpace is
     * 1080-100-120-20=840, so newX becomes 160 plus a random value below 840.
     */
    private void spawnDrop() {
        ++this.spawnTicks;
        if (this.spawnTicks % 10 == 0) {
            RainDrop drop = new RainDrop();
            // The bound canvasWidth minus bitmapWidth keeps the whole bitmap inside the canvas
            // horizontally.
            int newX = this.random.nextInt(this.canvasWidth - this.bitmapWidth);
            int distance = Math.abs(this.lastSpawnX - newX);
            if (distance < this.dropGap + this.bitmapWidth || newX + this.bitmapWidth > this.canvasWidth) {
                int leftSpace = this.lastSpawnX - this.bitmapWidth - this.dropGap;
                int rightSpace = this.canvasWidth - this.lastSpawnX - this.bitmapWidth * 2 - this.dropGap;
                if (leftSpace > rightSpace) {
                    newX = this.random.nextInt(leftSpace);
                } else {
                    newX = this.lastSpawnX + this.bitmapWidth + this.random.nextInt(rightSpace);
                }
            }

            drop.posX = newX;
            // Starting at -100 places the flower above the top edge so it slides into view; at 15
            // px per frame it falls steadily.
            drop.posY = -100;
            drop.speed = 15;
            drop.angle = 0;
            this.lastSpawnX = drop.posX;
            this.drops.add(drop);
            ++this.totalSpawned;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stop the loop and wait for the render thread to leave before releasing.
        this.running = false;
        if (this.renderThread != null) {
            try {
                this.renderThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared, so callers up the stack can still
                // see it.
                Thread.currentThread().interrupt();
            }
        }
        // Runs only after join, so the render thread is no longer iterating the list or using the
        // holder when they are cleared.
        this.releaseResources();
    }

    @Override
    public void run() {
        while (this.running) {
            long currentTime = System.currentTimeMillis();
            Canvas canvas;

            // Any exception while locking or clearing, such as a null canvas once the surface is
            // gone, ends the thread instead of looping.
            try {
                synchronized (this) {
                    canvas = this.surfaceHolder.lockCanvas();
                }

                if (this.canvasHeight == 0) {
                    this.canvasHeight = canvas.getHeight();
                    this.canvasWidth = canvas.getWidth();
                }

                // CLEAR mode erases the previous frame to full transparency rather than painting a
                // colour over it.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } catch (Exception e) {
                return;
            }

            synchronized (this) {
                for (int index = 0; index < this.drops.size(); ++index) {
                    RainDrop drop = this.drops.get(index);
                    // Rotation is applied around the bitmap centre in local coordinates first, and
                    // only then moved to the drop's position; in the reverse order the flower
                    // would rotate around the canvas origin.
                    this.transform.setRotate((float) drop.angle, this.bitmapWidth / 2.0F, this.bitmapHeight / 2.0F);
                    this.transform.postTranslate((float) drop.posX, (float) drop.posY);
                    canvas.drawBitmap(this.flowerBitmap, this.transform, this.paint);
                    // The position advances after drawing, so the next frame shows this drop one
                    // speed step lower.
                    drop.setPosY(drop.getPosY() + drop.speed);
                }
            }

            synchronized (this) {
                this.surfaceHolder.unlockCanvasAndPost(canvas);
                // At most one drop is added per frame and then the oldest is removed above 50, so
                // the list stays at 50 or fewer.
                this.spawnDrop();
                if (this.drops.size() > 50) {
                    this.drops.remove(0);
                }
            }

            this.frameTimeMs = (int) (System.currentTimeMillis() - currentTime);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN runs a hit test; returning true for every event keeps the whole gesture
        // with this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                this.handleTap(x, y);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Synchronized on the same monitor as the render loop, so the list is not changed while a
     * frame iterates it. The null-holder check stops hit-testing once resources are released.
     */
    private synchronized void handleTap(int x, int y) {
        for (int index = 0, count = this.drops.size(); index < count && this.surfaceHolder != null; ++index) {
            RainDrop drop = this.drops.get(index);
            // The unrotated bitmap rectangle at the drop's position; with angle 0 it matches the
            // drawn area.
            Rect bounds = new Rect(drop.posX, drop.posY, drop.posX + this.bitmapWidth, drop.posY + this.bitmapHeight);
            if (bounds.contains(x, y)) {
                ++this.catchCount;
                this.recycleDrop(drop);
                // The break is needed because the cached count would be stale after a removal;
                // only the first drop hit is caught.
                break;
            }
        }

    }

    private void recycleDrop(RainDrop drop) {
        drop.posX = 0;
        drop.posY = -100;
        this.drops.remove(drop);
    }

    private synchronized void releaseResources() {
        this.drops.clear();
        this.surfaceHolder = null;
        this.renderThread = null;
    }

    /**
     * Mutable drop state; the outer class reads and writes its fields directly, and the render
     * loop updates posY every frame.
     */
    static class RainDrop {
        private int posX;
        private int posY;
        private int speed;
        private int angle;

        RainDrop() {
        }

        public int getPosY() {
            return this.posY;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }
    }
}
