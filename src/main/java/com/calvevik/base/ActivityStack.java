package com.calvevik.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first; the top is the last created or resumed one.
 */
public class ActivityStack {

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    private static final class Holder {
        static final ActivityStack INSTANCE = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Moves an activity already in the stack to the top (on resume). */
    public synchronized void moveToTop(Activity activity) {
        if (activity != null && activities.remove(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The top activity that is not finishing, or null. */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public synchronized int size() {
        return activities.size();
    }

    public synchronized void finishAllActivities() {
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
