/*
 * Stores a filter map for the signed-in member in the stub server's home-video state, opens the
 * filter page and reads what its age and location fields show. Fields start with the "unlimited"
 * text, and awaitChange polls until the server's answer replaces it. Because the age field can
 * legitimately stay unchanged, the second test waits on the location field instead.
 */
package com.calvevik.date.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home filter: the page shows the age range saved on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomePageFilterActivityTest {

    private StubServer server;
    private StubState.User user;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        user = server.state().addMember("小林", 1, 1995, "杭州");
        PreferenceStore.putString("access_token", server.state().login(user));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null bound leaves its key out of the map. The map is stored under the user's id, replacing
     * any earlier filter.
     */
    private void saveFilter(String ageMin, String ageMax) {
        Map<String, String> filter = new HashMap<>();
        if (ageMin != null) {
            filter.put("age_min", ageMin);
        }
        if (ageMax != null) {
            filter.put("age_max", ageMax);
        }
        HomeVideoApi.state(server.state()).filters.put(user.id, filter);
    }

    /** Waits (at most 5 s) until the view shows something other than the text it started with. */
    private String awaitChange(TextView view, String before) {
        long end = System.currentTimeMillis() + 5000;
        while (before.equals(view.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return view.getText().toString();
    }

    @Test
    public void showsTheSavedAgeRange() {
        saveFilter("22", "30");
        HomePageFilterActivity activity = Robolectric.buildActivity(HomePageFilterActivity.class).setup().get();
        TextView age = activity.findViewById(R.id.tv_homepage_filter_age);
        // Expected example: age_min 22 and age_max 30 are shown as "22-30".
        assertEquals("22-30", awaitChange(age, activity.getString(R.string.home_filter_unlimited)));
    }

    @Test
    public void aLoneMinimumIsNotShown() {
        saveFilter("22", null);
        // The city code adds a second field to the same stored map, so its arrival on screen
        // proves the response was applied even though the age text stays unchanged.
        HomeVideoApi.state(server.state()).filters.get(user.id).put("place_city_code", "330000");
        HomePageFilterActivity activity = Robolectric.buildActivity(HomePageFilterActivity.class).setup().get();
        TextView age = activity.findViewById(R.id.tv_homepage_filter_age);
        TextView place = activity.findViewById(R.id.tv_homepage_filter_location);
        String unlimited = activity.getString(R.string.home_filter_unlimited);
        // The answer arrived (the province shows), but with age_max 0 the lone minimum is ignored.
        assertEquals("浙江省", awaitChange(place, unlimited));
        assertEquals(unlimited, age.getText().toString());
    }
}
