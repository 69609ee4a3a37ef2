package com.tencent.qcloud.ugckit.component.timeline;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.ugc.TXVideoEditConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the video's time onto the timeline's width and keeps the overlays of the timeline (coloured
 * progress bars, range sliders by effect index) in step with the current time.
 */
public class VideoProgressController {

    private final ViewGroup container;
    private final List<ColorfulProgress> colorfulProgresses = new ArrayList<>();
    private final SparseArray<List<View>> sliderViews = new SparseArray<>();
    private long durationMs;
    private int totalWidth;
    private long currentTimeMs;

    public VideoProgressController(ViewGroup container) {
        this.container = container;
    }

    /** Video length in ms; until set, the length of the video being edited. */
    public long getDuration() {
        if (durationMs <= 0) {
            TXVideoEditConstants.TXVideoInfo info = EffectManager.getInstance().getVideoInfo();
            if (info != null) {
                return info.duration;
            }
        }
        return durationMs;
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    /** Width in px that the whole video takes; the container's width until set. */
    public int getTotalWidth() {
        if (totalWidth <= 0 && container != null) {
            return container.getWidth();
        }
        return totalWidth;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    /** px for a time span; 0 when duration or width is unknown. */
    public int durationToPx(long ms) {
        long duration = getDuration();
        if (duration <= 0) {
            return 0;
        }
        return (int) (getTotalWidth() * (double) ms / duration);
    }

    /** ms for a px span; 0 when duration or width is unknown. */
    public long pxToDuration(float px) {
        int width = getTotalWidth();
        if (width <= 0) {
            return 0;
        }
        return (long) (getDuration() * (double) px / width);
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }

    /** Moves the current time (kept within the video) and the open marks of the progress bars. */
    public void setCurrentTimeMs(long timeMs) {
        long duration = getDuration();
        long t = Math.max(0, timeMs);
        if (duration > 0) {
            t = Math.min(t, duration);
        }
        currentTimeMs = t;
        float position = durationToPx(t);
        for (ColorfulProgress progress : colorfulProgresses) {
            progress.setCurrent(position, t);
        }
    }

    public void addColorfulProgress(ColorfulProgress progress) {
        if (progress == null || colorfulProgresses.contains(progress)) {
            return;
        }
        colorfulProgresses.add(progress);
        attach(progress);
        progress.setCurrent(durationToPx(currentTimeMs), currentTimeMs);
    }

    /** Adds a slider view under an effect index. */
    public void addSliderView(int index, View view) {
        if (view == null) {
            return;
        }
        List<View> views = sliderViews.get(index);
        if (views == null) {
            views = new ArrayList<>();
            sliderViews.put(index, views);
        }
        if (!views.contains(view)) {
            views.add(view);
        }
        attach(view);
    }

    public void setSliderViewsVisible(int index, boolean visible) {
        List<View> views = sliderViews.get(index);
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Removes the slider view from every index and from the timeline. */
    public void removeRangeSliderView(View view) {
        for (int i = 0; i < sliderViews.size(); i++) {
            sliderViews.valueAt(i).remove(view);
        }
        if (view != null && container != null && view.getParent() == container) {
            container.removeView(view);
        }
    }

    private void attach(View view) {
        if (container == null || view.getParent() == container) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
