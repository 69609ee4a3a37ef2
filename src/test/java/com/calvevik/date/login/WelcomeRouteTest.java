/*
 * Checks which screen the launch activity opens next, based on what is stored in PreferenceStore
 * and on the launch intent's extras. Each test seeds the preferences or the extras and then calls
 * route. route builds the activity, advances the main looper by one second so delayed routing can
 * run, and returns the intent it started. The assertions then compare that intent's target class,
 * and for notifications its forwarded extras.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 1: the launcher routes by the stored login, ad list and notification extras. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeRouteTest {

    /**
     * The one-second idle lets a delayed hand-off fire. The assertion accepts an activity that
     * only finished, in which case the returned intent is null.
     */
    private static Intent route(Intent launch) {
        WelcomeNotifActivity welcome = Robolectric.buildActivity(WelcomeNotifActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue("the launcher moves on", welcome.isFinishing() || next != null);
        return next;
    }

    /**
     * Mimics a tap on the home-screen icon, with no extras, so only stored preferences decide the
     * route.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void withoutLoginTheCarrierLoginFailsOverToLoginSelect() {
        // The carrier SDK finds no SIM here, so one-tap login hands over to the login screen.
        Intent next = route(launcher());
        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aStoredTokenGoesHome() {
        PreferenceStore.setString("access_token", "tok");
        assertEquals(MainActivity.class.getName(), route(launcher()).getComponent().getClassName());
    }

    @Test
    public void anUnfinishedProfileGoesToRegisterInfo() {
        PreferenceStore.setString("login_temp_id", "temp1");
        PreferenceStore.setBoolean("login_not_complete_user_info", true);
        assertEquals(RegisterInfoActivity.class.getName(), route(launcher()).getComponent().getClassName());
    }

    @Test
    public void aStoredAdListShowsTheSplashAdFirst() {
        // The stored list is a JSON array, and a single entry with type 1 is enough to divert to
        // the splash ad.
        PreferenceStore.setString("advertising_list", "[{\"type\":1}]");
        assertEquals(AdvertisingActivity.class.getName(), route(launcher()).getComponent().getClassName());
    }

    @Test
    public void aRoomNotificationOpensHomeWithTheRoom() {
        PreferenceStore.setString("access_token", "tok");
        // The intent has no action or category, only the notification extra. The stored token
        // makes home the target, and the test expects the room JSON to be forwarded unchanged with
        // type 1.
        Intent next = route(new Intent().putExtra("extra_notify_room_info", "{\"room_id\":7}"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"room_id\":7}", next.getStringExtra("extra_notify_room_info"));
        assertEquals(1, next.getIntExtra("type", 0));
    }
}
