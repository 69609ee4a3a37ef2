/*
 * Robolectric tests of the splash-ad screen: each test writes one ad as a JSON list into
 * PreferenceStore under "advertising_list" with a chosen validity window, then builds
 * AdvertisingActivity and checks which screen it starts next. setUp stores an access token before
 * every test, so the ad screen runs with a logged-in token present. Time is advanced by idling the
 * main looper for set durations rather than by real waiting.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 2: the splash ad counts down, can be skipped or opened, and expired ads are dropped. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {

    @Before
    public void setUp() {
        PreferenceStore.setString("access_token", "tok");
    }

    /**
     * Writes a single ad with a 3-second countdown; start and end are epoch millis, so now - 1000
     * and now + 3,600,000 make an ad that is valid for the next hour.
     */
    private static void storeAd(long start, long end) {
        PreferenceStore.setString("advertising_list", "[{\"type\":1,\"icon\":\"\",\"sec\":3,\"url\":\"http://127.0.0.1/ad.html\","
                + "\"start_time\":" + start + ",\"end_time\":" + end + "}]");
    }

    @Test
    public void theAdCountsDownAndThenGoesHome() {
        long now = System.currentTimeMillis();
        storeAd(now - 1000, now + 3_600_000);
        AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        // At 1.5 s into the 3 s countdown the label shows the remaining seconds and nothing has
        // been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(((TextView) ad.findViewById(R.id.tv_advertising_time)).getText().toString().endsWith("s"));
        assertEquals(null, shadowOf(ad).getNextStartedActivity());

        // Another 4 s brings the total to 5.5 s, past the 3 s countdown, so by now the activity
        // has moved on to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheAdOpensItsPage() {
        long now = System.currentTimeMillis();
        storeAd(now - 1000, now + 3_600_000);
        AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        OnScreen.tap(ad.findViewById(R.id.iv_advertising_pic));
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad.html", next.getStringExtra("url"));
        // After handing off to the web page the splash screen is finishing.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void anExpiredAdIsSkippedAndForgotten() {
        long now = System.currentTimeMillis();
        // Both ends of the window lie in the past (two hours ago to one hour ago), so the ad is
        // already expired when the activity is built.
        storeAd(now - 7_200_000, now - 3_600_000);
        AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // The default "x" is not returned, so the key still exists but now holds an empty string.
        assertEquals("", PreferenceStore.getString3("advertising_list", "x"));
    }
}
