package com.calvevik.date.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities of a flow (login/register) that are closed together with finishAll once the flow ends.
 */
public final class ActivityHelper {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private ActivityHelper() {
    }

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static void register(Activity activity) {
        addActivity(activity);
    }

    public static void attach(Activity activity) {
        addActivity(activity);
    }

    /** Keeps the activity that starts the next step, so completeNavigation closes it. */
    public static void prepareForNavigation(Activity activity) {
        addActivity(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static void unregister(Activity activity) {
        removeActivity(activity);
    }

    public static void detach(Activity activity) {
        removeActivity(activity);
    }

    public static void releaseActivity(Activity activity) {
        removeActivity(activity);
    }

    public static synchronized int size() {
        return ACTIVITIES.size();
    }

    /** Finishes every kept activity and empties the list. */
    public static void finishAll() {
        List<Activity> copy;
        synchronized (ActivityHelper.class) {
            copy = new ArrayList<>(ACTIVITIES);
            ACTIVITIES.clear();
        }
        for (Activity a : copy) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static void completeNavigation() {
        finishAll();
    }
}
