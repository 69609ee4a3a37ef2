/*
 * Checks that PreferenceStore's differently named getters and setters share one set of keys. It
 * also checks that AppSettings stores the simple-style choice in the same store under app_style
 * followed by a space.
 */
package com.calvevik.date.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvevik.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PreferenceStoreTest {

    @Test
    public void synonymsReadAndWriteTheSameKeys() {
        // On a missing key getString2 gives null while getString3 gives its default, so the two
        // differ before anything is written.
        assertNull(PreferenceStore.getString2("access_token"));
        assertEquals("", PreferenceStore.getString3("access_token", ""));

        PreferenceStore.putString("access_token", "tok");
        assertEquals("tok", PreferenceStore.getString("access_token"));
        assertEquals("tok", PreferenceStore.getStringValue("access_token"));

        // A long stored with put reads back unchanged through getLong2.
        PreferenceStore.put("last_time", 42L);
        assertEquals(42L, PreferenceStore.getLong2("last_time", 0L));

        PreferenceStore.putBoolean("flag", true);
        assertTrue(PreferenceStore.getBoolean2("flag", false));
    }

    @Test
    public void simpleStyleIsStoredUnderAppStyle() {
        AppSettings settings = AppSettings.getInstance();
        boolean before = settings.isSimpleStyle();
        // Flips the current value, so the test does not depend on the state it starts from.
        settings.setAppStyle(!before);
        assertEquals(!before, settings.isSimpleStyle());
        // The key ends in a space; app_style without it is a different key and would not find this
        // value.
        assertEquals(!before, PreferenceStore.getBoolean("app_style ", false));
    }
}
