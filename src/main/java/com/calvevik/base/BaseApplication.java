package com.calvevik.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Base Application: holds the instance, the activity stack and the foreground/background state,
 * fed by ActivityLifecycleCallbacks.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** True while no activity of the app is started. */
    public static volatile boolean isInBackground = true;
    /** Same state as {@link #isInBackground}, kept under the second name callers use. */
    public static volatile boolean inBackground = true;

    private int startedCount;
    private boolean changingConfigurations;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication a() {
        return instance;
    }

    public static BaseApplication getAppContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    private static void setBackground(boolean background) {
        isInBackground = background;
        inBackground = background;
    }

    /** Called when the first activity starts, i.e. the app comes to the foreground. */
    protected void onMainActivityShown(Activity activity) {
    }

    /** Called whenever an activity resumes. */
    protected void onActivityVisible(Activity activity) {
    }

    /** Called when the last started activity stops, i.e. the app goes to the background. */
    protected void onAppEnterBackground(Activity activity) {
    }

    private class LifecycleTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.getInstance().pushActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1 && !changingConfigurations) {
                setBackground(false);
                onMainActivityShown(activity);
            }
            changingConfigurations = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityStack.getInstance().moveToTop(activity);
            onActivityVisible(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0) {
                startedCount--;
            }
            changingConfigurations = activity.isChangingConfigurations();
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                setBackground(true);
                onAppEnterBackground(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().removeActivity(activity);
        }
    }
}
