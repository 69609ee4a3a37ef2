/*
 * Draws a horizontal bar from three values shared between the setters and onDraw: the progress in
 * ms, the list of finished part ends, and a paused flag. setProgress marks recording as active,
 * pauseProgress stores the current progress as a part end, and deleteLast rolls progress back to
 * the previous end. Every mutator except resumeProgress and release calls invalidate so the bar
 * redraws.
 */
package com.tencent.qcloud.ugckit.module.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording progress bar: the recorded time over maxDuration (ms), a mark at minDuration and a gap
 * after each finished part (pauseProgress closes a part).
 */
public class RecordProgressView extends View {

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Ends (ms) of the finished parts. */
    private final List<Integer> partEnds = new ArrayList<>();
    /**
     * Starts from the same defaults as RecordConfig until the page sets the real limits.
     */
    private int maxDuration = RecordConfig.DEFAULT_MAX_DURATION;
    private int minDuration = RecordConfig.DEFAULT_MIN_DURATION;
    private int progress;
    private boolean paused = true;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.parseColor("#FF4E8A"));
        markPaint.setColor(Color.WHITE);
        backPaint.setColor(Color.parseColor("#66000000"));
    }

    public void setMaxDuration(int maxDuration) {
        // Kept at 1 or more because onDraw divides by maxDuration.
        this.maxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = Math.max(0, minDuration);
        invalidate();
    }

    /** Recorded time in ms, capped at maxDuration. */
    public void setProgress(int progress) {
        // For example, with maxDuration 60000, an input of 61000 becomes 60000 and an input of -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxDuration));
        paused = false;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void refresh() {
        invalidate();
    }

    /** Closes the current part at the present progress. */
    public void pauseProgress() {
        // A part end is stored only while recording and only after progress has moved past the
        // last end. With ends [3000] and progress still at 3000, a second pause adds nothing.
        if (!paused && (partEnds.isEmpty() || partEnds.get(partEnds.size() - 1) < progress)) {
            partEnds.add(progress);
        }
        paused = true;
        invalidate();
    }

    public void resumeProgress() {
        paused = false;
    }

    /** Drops the last finished part; progress goes back to the end of the one before. */
    public void deleteLast() {
        if (!partEnds.isEmpty()) {
            partEnds.remove(partEnds.size() - 1);
        }
        // For example, ends [3000, 7000] become [3000] and progress returns to 3000; with no parts
        // left, progress returns to 0.
        progress = partEnds.isEmpty() ? 0 : partEnds.get(partEnds.size() - 1);
        paused = true;
        invalidate();
    }

    public int getPartCount() {
        return partEnds.size();
    }

    public void reset() {
        partEnds.clear();
        progress = 0;
        paused = true;
        invalidate();
    }

    /**
     * Clears only the part ends; progress and the paused flag are left as they were.
     */
    public void release() {
        partEnds.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, backPaint);
        // Fill width is proportional to progress: with w 1000 and progress 15000 of 60000, the
        // fill is 250 px wide.
        canvas.drawRect(0, 0, w * (float) progress / maxDuration, h, progressPaint);
        // Each gap is half the bar height, but never under 2 px. Part marks are drawn to the left
        // of their end, over the tail of that part's fill.
        float gap = Math.max(2f, h / 2f);
        for (int end : partEnds) {
            float x = w * (float) end / maxDuration;
            canvas.drawRect(x - gap, 0, x, h, markPaint);
        }
        // The minimum mark is drawn to the right of its position, and it is skipped when
        // minDuration is 0 or not below maxDuration.
        if (minDuration > 0 && minDuration < maxDuration) {
            float x = w * (float) minDuration / maxDuration;
            canvas.drawRect(x, 0, x + gap, h, markPaint);
        }
    }
}
