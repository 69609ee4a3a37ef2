package com.calvevik.date.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.bottomnav.TabPageIndicator;
import com.calvevik.date.dialog.YouthModeDialog;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 11: the home screen of a signed-in member, its five tabs, the upgrade check and the activity pop-up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        synchronized (s) {
            StubState.User me = s.addMember("阿杰", 1, 1994, "上海");
            PreferenceStore.setString("access_token", s.login(me));
            PreferenceStore.setString("account", me.id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBottomTabsSwitchBetweenTheFivePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPageIndicator tabs = main.findViewById(R.id.act_main_bottom_tab_indicator);
        ViewPager pager = main.findViewById(R.id.main_vp);
        assertEquals(5, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(4).isSelected());
    }

    @Test
    public void aRunningActivityPopsUpOnTheFirstHomeScreen() {
        StubState.Activity running = new StubState.Activity();
        running.id = 3;
        running.url = "http://h5/act/3";
        running.startTime = server.state().now() / 1000 - 60;
        running.endTime = server.state().now() / 1000 + 3600;
        server.state().activities.add(running);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.banner_home_activities) != null);
        com.calvevik.date.OnScreen.shown(main.findViewById(R.id.banner_home_activities));
    }

    @Test
    public void aNewerReleaseOnTheServerShowsTheUpgradeDialog() {
        StubState.Version v = new StubState.Version();
        v.versionCode = Integer.MAX_VALUE;
        v.version = "9.9.9";
        v.desc = "修复了已知问题";
        v.type = 1;
        v.appUrl = server.url() + "/app.apk";
        v.size = "52428800";
        server.state().versions.add(v);

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade_version_name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_upgrade_version_name)).getText().toString().contains("9.9.9"));
    }

    @Test
    public void withNoNewerReleaseTheYouthModePromptFollows() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YouthModeDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof YouthModeDialog);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
