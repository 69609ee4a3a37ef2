// Stand-in for DanmuLib (dmlib2) Controller: queues view snapshots and moves them across the surface in
// `direction`, `span` px per frame, on a worker thread; reports each one shown and when the queue is empty.
package com.xujiaji.dmlib2.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.xujiaji.dmlib2.Direction;
import com.xujiaji.dmlib2.callback.OnDMAddListener;
import com.xujiaji.dmlib2.entity.DM;
import com.xujiaji.dmlib2.snapshot.ViewSnapshot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Controller {
    private static final long FRAME_MS = 16;

    private final Direction direction;
    private final int span;
    private final int sleep;
    private final int spanTime;
    private final int hSpace;
    private final int vSpace;
    private final SurfaceProxy surfaceProxy;
    private int width;
    private int height;
    private final LinkedList<ViewSnapshot> queue = new LinkedList<>();
    private final List<DM> showing = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDMAddListener onDMAddListener;
    private HandlerThread thread;
    private Handler worker;
    private boolean paused;
    private int nextLine;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            if (worker != null && !paused) {
                worker.postDelayed(this, FRAME_MS + Math.max(0, sleep));
            }
        }
    };

    private Controller(Builder b) {
        direction = b.direction;
        span = b.span;
        sleep = b.sleep;
        spanTime = b.spanTime;
        hSpace = b.hSpace;
        vSpace = b.vSpace;
        surfaceProxy = b.surfaceProxy;
        width = b.width;
        height = b.height;
    }

    public void setOnDMAddListener(OnDMAddListener listener) {
        onDMAddListener = listener;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("DMController");
        thread.start();
        worker = new Handler(thread.getLooper());
        paused = false;
        worker.post(frame);
    }

    public synchronized void resume() {
        if (thread == null) {
            start();
        } else if (paused) {
            paused = false;
            worker.post(frame);
        }
    }

    public synchronized void pause() {
        paused = true;
        if (worker != null) {
            worker.removeCallbacks(frame);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized void destroy() {
        pause();
        if (thread != null) {
            thread.quitSafely();
        }
        thread = null;
        worker = null;
        clean();
    }

    // Drops queued and shown danmaku and clears the surface
    public synchronized void clean() {
        queue.clear();
        showing.clear();
        draw();
    }

    public synchronized void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void add(View view) {
        add(new ViewSnapshot(view));
    }

    public synchronized void add(ViewSnapshot snapshot) {
        queue.add(snapshot);
    }

    public synchronized int getQueueSize() {
        return queue.size();
    }

    public synchronized List<DM> getShowing() {
        return new ArrayList<>(showing);
    }

    private boolean horizontal() {
        return direction == Direction.RIGHT_LEFT || direction == Direction.LEFT_RIGHT;
    }

    // Places the next queued snapshot on a free line, moves the rest, drops those that left
    private synchronized void step() {
        if (!queue.isEmpty() && lineFree()) {
            DM dm = new DM(queue.poll());
            float w = dm.snapshot.bounds.width();
            float h = dm.snapshot.bounds.height();
            int lines = Math.max(1, (int) ((horizontal() ? height : width) / ((horizontal() ? h : w) + vSpace)));
            int line = nextLine++ % lines;
            switch (direction) {
                case LEFT_RIGHT:
                    dm.rect.set(-w, line * (h + vSpace), 0, line * (h + vSpace) + h);
                    break;
                case UP_DOWN:
                    dm.rect.set(line * (w + hSpace), -h, line * (w + hSpace) + w, 0);
                    break;
                case DOWN_UP:
                    dm.rect.set(line * (w + hSpace), height, line * (w + hSpace) + w, height + h);
                    break;
                default:
                    dm.rect.set(width, line * (h + vSpace), width + w, line * (h + vSpace) + h);
                    break;
            }
            showing.add(dm);
            final OnDMAddListener listener = onDMAddListener;
            final boolean all = queue.isEmpty();
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.added(dm);
                    if (all) {
                        listener.addedAll();
                    }
                }
            });
        }
        float dx = direction == Direction.RIGHT_LEFT ? -span : direction == Direction.LEFT_RIGHT ? span : 0;
        float dy = direction == Direction.DOWN_UP ? -span : direction == Direction.UP_DOWN ? span : 0;
        for (int i = showing.size() - 1; i >= 0; i--) {
            DM dm = showing.get(i);
            dm.rect.offset(dx, dy);
            if (dm.rect.right < 0 || dm.rect.left > width || dm.rect.bottom < 0 || dm.rect.top > height) {
                showing.remove(i);
            }
        }
        draw();
    }

    // A new danmaku waits until the last one has moved hSpace clear of the edge
    private boolean lineFree() {
        if (showing.isEmpty()) {
            return true;
        }
        DM last = showing.get(showing.size() - 1);
        switch (direction) {
            case LEFT_RIGHT:
                return last.rect.left > hSpace;
            case UP_DOWN:
                return last.rect.top > vSpace;
            case DOWN_UP:
                return last.rect.bottom < height - vSpace;
            default:
                return last.rect.right < width - hSpace;
        }
    }

    private void draw() {
        if (surfaceProxy == null) {
            return;
        }
        Canvas canvas = surfaceProxy.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (DM dm : showing) {
            canvas.drawBitmap(dm.snapshot.bitmap, dm.rect.left, dm.rect.top, null);
        }
        surfaceProxy.unlockCanvasAndPost(canvas);
    }

    public static class Builder {
        private Direction direction = Direction.RIGHT_LEFT;
        private int span = 2;
        private int sleep;
        private int spanTime;
        private int hSpace = 20;
        private int vSpace = 20;
        private SurfaceProxy surfaceProxy;
        private int width;
        private int height;

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setSpan(int span) {
            this.span = span;
            return this;
        }

        public Builder setSleep(int sleep) {
            this.sleep = sleep;
            return this;
        }

        public Builder setSpanTime(int spanTime) {
            this.spanTime = spanTime;
            return this;
        }

        public Builder setHSpace(int hSpace) {
            this.hSpace = hSpace;
            return this;
        }

        public Builder setVSpace(int vSpace) {
            this.vSpace = vSpace;
            return this;
        }

        public Builder setSurfaceProxy(SurfaceProxy surfaceProxy) {
            this.surfaceProxy = surfaceProxy;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Controller build() {
            return new Controller(this);
        }
    }
}
