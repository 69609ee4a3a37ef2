package com.tencent.qcloud.ugckit.module.effect;

/**
 * Holds the timeline of the open edit page so its fragments can reach it.
 */
public class TimeLineViewManager {

    private static TimeLineViewManager instance;

    private TimeLineView timeLineView;

    public static synchronized TimeLineViewManager getInstance() {
        if (instance == null) {
            instance = new TimeLineViewManager();
        }
        return instance;
    }

    /** The current timeline, or null when no edit page has one. */
    public TimeLineView getTimeLineView() {
        return timeLineView;
    }

    public void setTimeLineView(TimeLineView timeLineView) {
        this.timeLineView = timeLineView;
    }

    /** Forgets view only if it is the current one. */
    public void clearTimeLineView(TimeLineView view) {
        if (timeLineView == view) {
            timeLineView = null;
        }
    }
}
