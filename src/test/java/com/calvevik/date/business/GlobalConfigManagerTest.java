package com.calvevik.date.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start loads the global config from the API server into AppConfig (picker tables). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GlobalConfigManagerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadFillsTheBirthYearPicker() {
        GlobalConfigManager manager = GlobalConfigManager.getInstance();
        manager.loadGlobalConfig(false);

        long end = System.currentTimeMillis() + 5000;
        while (manager.getLoadingLiveData().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertEquals(Boolean.TRUE, manager.getLoadingLiveData().getValue());
        PickerSnapshot birthYears = manager.getAppConfig().getBirthYear();
        assertNotNull(birthYears);
        // The server's range is 1960..2006.
        assertEquals(2006 - 1960 + 1, birthYears.nodes.size());
        assertTrue(manager.getAppConfig().timestamp > 0);
    }
}
