package com.tencent.qcloud.ugckit.module.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.ugckit.component.timeline.VideoProgressController;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit page's timeline: holds the progress controller that its overlays hang on, the current
 * time, and the effect segments laid down by startEffect .. stopEffect.
 */
public class TimeLineView extends FrameLayout {

    public interface OnTimeLineListener {
        void onStartEffect(int effectIndex, long currentTimeMs);

        void onStopEffect(int effectIndex);

        long getCurrentTime();

        void setCurrentTime(long currentTimeMs);
    }

    /** One applied effect over [startTimeMs, endTimeMs]. */
    public static class EffectSegment {
        public int effectIndex;
        public long startTimeMs;
        public long endTimeMs;
    }

    private final VideoProgressController videoProgressController;
    private final List<EffectSegment> segments = new ArrayList<>();
    private EffectSegment openSegment;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoProgressController = new VideoProgressController(this);
        TimeLineViewManager.getInstance().setTimeLineView(this);
    }

    public VideoProgressController getVideoProgressController() {
        return videoProgressController;
    }

    public long getCurrentTime() {
        return videoProgressController.getCurrentTimeMs();
    }

    /** Moves the current time; an open effect stretches to it. */
    public void setCurrentTime(long currentTimeMs) {
        videoProgressController.setCurrentTimeMs(currentTimeMs);
        if (openSegment != null) {
            openSegment.endTimeMs = Math.max(openSegment.startTimeMs, getCurrentTime());
        }
    }

    /** Opens an effect at currentTimeMs; an effect still open is closed first. */
    public void startEffect(int effectIndex, long currentTimeMs) {
        if (openSegment != null) {
            stopEffect(openSegment.effectIndex);
        }
        setCurrentTime(currentTimeMs);
        EffectSegment segment = new EffectSegment();
        segment.effectIndex = effectIndex;
        segment.startTimeMs = getCurrentTime();
        segment.endTimeMs = segment.startTimeMs;
        segments.add(segment);
        openSegment = segment;
    }

    /** Closes the open effect of effectIndex at the current time; other indexes are ignored. */
    public void stopEffect(int effectIndex) {
        if (openSegment == null || openSegment.effectIndex != effectIndex) {
            return;
        }
        openSegment.endTimeMs = Math.max(openSegment.startTimeMs, getCurrentTime());
        openSegment = null;
    }

    public List<EffectSegment> getEffectSegments() {
        return segments;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        videoProgressController.setTotalWidth(w);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TimeLineViewManager.getInstance().setTimeLineView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TimeLineViewManager.getInstance().clearTimeLineView(this);
    }
}
