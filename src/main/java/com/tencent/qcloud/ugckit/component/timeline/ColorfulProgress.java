package com.tencent.qcloud.ugckit.component.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit timeline's overlay of coloured marks: startMark opens a mark at the current position, moving
 * the position stretches the open mark, endMark closes it. Marks can be undone last-first.
 */
public class ColorfulProgress extends View {

    /** One coloured part of the timeline, in px of the bar and ms of the video. */
    public static class MarkInfo {
        public int color;
        public float left;
        public float right;
        public long startTimeMs;
        public long endTimeMs;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<MarkInfo> marks = new ArrayList<>();
    private MarkInfo current;
    private float curPosition;
    private long curTimeMs;
    private int barWidth;
    private int barHeight;

    public ColorfulProgress(Context context) {
        this(context, null);
    }

    public ColorfulProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthHeight(int width, int height) {
        barWidth = width;
        barHeight = height;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /** Moves the current position (px); an open mark grows to it. */
    public void setCurPosition(float position) {
        curPosition = position;
        if (current != null) {
            current.right = Math.max(current.left, position);
        }
        invalidate();
    }

    /** Moves the current position with its video time. */
    public void setCurrent(float position, long timeMs) {
        curTimeMs = timeMs;
        if (current != null) {
            current.endTimeMs = Math.max(current.startTimeMs, timeMs);
        }
        setCurPosition(position);
    }

    public void startMark(int color) {
        current = new MarkInfo();
        current.color = color;
        current.left = curPosition;
        current.right = curPosition;
        current.startTimeMs = curTimeMs;
        current.endTimeMs = curTimeMs;
        marks.add(current);
        invalidate();
    }

    public void endMark() {
        current = null;
        invalidate();
    }

    /** Removes and returns the last mark, or null when there is none. */
    public MarkInfo removeLastMark() {
        if (marks.isEmpty()) {
            return null;
        }
        MarkInfo last = marks.remove(marks.size() - 1);
        if (last == current) {
            current = null;
        }
        invalidate();
        return last;
    }

    public int getMarkListSize() {
        return marks.size();
    }

    public List<MarkInfo> getMarkInfoList() {
        return marks;
    }

    public void setMarkInfoList(List<MarkInfo> list) {
        marks = list == null ? new ArrayList<MarkInfo>() : list;
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = barHeight > 0 ? barHeight : getHeight();
        for (MarkInfo m : marks) {
            paint.setColor(m.color);
            canvas.drawRect(m.left, 0, m.right, h, paint);
        }
    }
}
