/*
 * Tests AppFloatingPlugin attached as a lifecycle observer to a bare FragmentActivity. Handling a
 * GiftFloatingBean adds a container with id app_floating_plugin_container_fl to the page, and that
 * container holds one SVGAImageView. Pausing and stopping the page removes the container. After
 * the page resumes, the next handled bean attaches it again without leaving a second copy under
 * the content view.
 */
package com.calvevik.date.main.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftFloatingBean;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Global floating animations (job 24): a message shows the panel; leaving the page takes it down. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppFloatingPluginTest {

    /**
     * Builds a bean with a fixed id and count; only the type changes between calls, and the tests
     * pass types 1 to 4.
     */
    private static GiftFloatingBean bean(int type) {
        GiftFloatingBean bean = new GiftFloatingBean();
        bean.id = 56;
        bean.type = type;
        bean.num = 3;
        return bean;
    }

    /**
     * Returns null while the panel is not attached, which the tests use to tell a shown panel from
     * a removed one.
     */
    private static ViewGroup panel(FragmentActivity activity) {
        return activity.findViewById(R.id.app_floating_plugin_container_fl);
    }

    @Test
    public void aGlobalMessageShowsTheFloatingPanelOverThePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppFloatingPlugin plugin = new AppFloatingPlugin(activity);
        activity.getLifecycle().addObserver(plugin);
        // The activity is already resumed, yet no panel exists until a bean is handled, so the
        // plugin attaches the panel lazily.
        assertNull(panel(activity));

        plugin.handleBean(bean(4));

        ViewGroup container = panel(activity);
        assertNotNull(container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof SVGAImageView);
    }

    @Test
    public void stoppingThePageRemovesThePanelAndTheNextMessageBringsItBack() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        AppFloatingPlugin plugin = new AppFloatingPlugin(activity);
        activity.getLifecycle().addObserver(plugin);
        plugin.handleBean(bean(1));
        // A second bean is queued while the first is still showing, so the stop below must clear
        // the panel while work is still pending.
        plugin.enqueue(bean(2));

        controller.pause().stop();
        assertNull(panel(activity));

        controller.restart().start().resume();
        plugin.handleBean(bean(3));
        // One panel only, with one animation view, however often it was attached.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counts the direct children of the content view by id, because findViewById stops at the
        // first match and could not reveal a duplicate panel.
        int panels = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == R.id.app_floating_plugin_container_fl) {
                panels++;
            }
        }
        assertEquals(1, panels);
        assertEquals(1, panel(activity).getChildCount());
    }
}
