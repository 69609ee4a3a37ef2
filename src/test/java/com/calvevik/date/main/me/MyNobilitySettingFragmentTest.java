package com.calvevik.date.main.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.main.me.nobility.MyNobilitySettingFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** My nobility → stealth switch, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MyNobilitySettingFragmentTest {

    private StubServer server;
    private MeApi.MeState.Profile profile;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User user = server.state().addMember("阿杰", 1, 1990, "北京");
        PreferenceStore.setString("access_token", server.state().login(user));
        profile = MeApi.state(server.state()).profile(user.id);
        profile.nobleId = 6;
        profile.nobleUntil = server.state().now() + 30L * 24 * 3600 * 1000;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDukeTurnsStealthOn() {
        SwitchMaterial stealth = open(10);
        stealth.setChecked(true);
        waitFor(() -> profile.nobleShadow);
        assertTrue(profile.nobleShadow);
        assertTrue(stealth.isChecked());
    }

    @Test
    public void belowDukeTheSwitchSpringsBackAndNothingIsSent() {
        SwitchMaterial stealth = open(5);
        stealth.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stealth.isChecked());
        assertFalse(profile.nobleShadow);
    }

    private SwitchMaterial open(int nobleClass) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        MyNobilitySettingFragment fragment = MyNobilitySettingFragment.newInstance(0, nobleClass);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView().findViewById(R.id.mSwitchInvisibility);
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
