/*
 * Robolectric test of BaseApplication's foreground and background tracking. HookApp counts each
 * hook call, and the single test drives two activities through setup, stop and destroy. At each
 * step it checks the static background flags, the hook counts and ActivityStack's top activity.
 * Robolectric creates HookApp fresh for the test, so the counters start at zero.
 */
package com.calvevik.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.HookApp.class)
public class BaseApplicationTest {

    /**
     * The overrides only count calls; the test reads these package-private counters directly.
     */
    public static class HookApp extends BaseApplication {
        int shown;
        int visible;
        int background;

        @Override
        protected void onMainActivityShown(Activity activity) {
            shown++;
        }

        @Override
        protected void onActivityVisible(Activity activity) {
            visible++;
        }

        @Override
        protected void onAppEnterBackground(Activity activity) {
            background++;
        }
    }

    @Test
    public void foregroundAndBackgroundFollowStartedActivities() {
        HookApp app = (HookApp) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());

        // setup() runs create, start and resume, so the app turns foreground and
        // onMainActivityShown fires once.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(BaseApplication.isInBackground);
        assertFalse(BaseApplication.inBackground);
        assertEquals(1, app.shown);
        assertSame(first.get(), ActivityStack.getInstance().getTopActivity());

        // A second activity on top: still foreground, no second "shown".
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity is stopped only after the second has started, so the count of started
        // activities never drops to zero and no background hook fires.
        first.pause().stop();
        assertEquals(1, app.shown);
        assertEquals(0, app.background);
        assertSame(second.get(), ActivityStack.getInstance().getTopActivity());

        // Stopping the last started activity sets both static flags and fires onAppEnterBackground
        // exactly once.
        second.pause().stop();
        assertTrue(BaseApplication.isInBackground);
        assertTrue(BaseApplication.inBackground);
        assertEquals(1, app.background);

        // Once destroyed, neither activity may remain at the top of ActivityStack.
        second.destroy();
        first.destroy();
        assertNotSame(first.get(), ActivityStack.getInstance().getTopActivity());
        assertNotSame(second.get(), ActivityStack.getInstance().getTopActivity());
    }
}
