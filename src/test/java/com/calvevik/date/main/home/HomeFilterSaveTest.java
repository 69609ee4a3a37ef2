/*
 * Tests the home filter screen. pick() opens the picker behind an entry, turns its wheels and
 * confirms; saving must then store the chosen age range and province on the stub server under the
 * member's id. Reopening the screen must then show the saved province. The server and sign-in come
 * from HomeJobs.
 */
package com.calvevik.date.main.home;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.activity.HomePageFilterActivity;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The home filter: a province and an age range picked and saved reach the server, and show when it is reopened. */
@RunWith(RobolectricTestRunner.class)
public class HomeFilterSaveTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        // The member signed in here has the id that keys the saved filter.
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the picker behind an entry, turns its wheels to the given rows, and confirms. */
    private static void pick(HomePageFilterActivity activity, int entryId, int... rows) {
        // Keeping the previous dialog lets the wait tell apart the new picker that has a confirm
        // button.
        Dialog before = ShadowDialog.getLatestDialog();
        HomeJobs.tap(activity, entryId);
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<PickerView<?>> wheels = new ArrayList<>();
        // Wheels are collected depth-first in view order, so rows[i] turns the i-th wheel.
        wheelsIn(picker.getWindow().getDecorView(), wheels);
        for (int i = 0; i < rows.length; i++) {
            wheels.get(i).setSelectedPosition(rows[i]);
        }
        HomeJobs.tap(picker.getWindow().getDecorView(), R.id.btn_confirm);
    }

    @Test
    public void aPickedProvinceAndAgeRangeAreSaved() {
        HomePageFilterActivity activity = Robolectric.buildActivity(HomePageFilterActivity.class).setup().get();
        // The assertions below expect rows 12 and 4 to give an age range of 22 to 30, and location
        // row 3 to give code 140000, shown as 山西省.
        pick(activity, R.id.ll_homepage_filter_age, 12, 4);
        pick(activity, R.id.ll_homepage_filter_location, 3);
        HomeJobs.tap(activity, R.id.tv_homepage_filter_save);
        // The filters map is read live while waiting for the save to arrive.
        Map<String, Map<String, String>> saved = HomeVideoApi.state(server.state()).filters;
        await(() -> saved.containsKey(me.id));
        Map<String, String> mine = HomeVideoApi.state(server.state()).filters.get(me.id);
        assertEquals("22", mine.get("age_min"));
        assertEquals("30", mine.get("age_max"));
        assertEquals("140000", mine.get("place_city_code"));
        // A successful save finishes the activity.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Reopened, the filter shows the saved place.
        HomePageFilterActivity again = Robolectric.buildActivity(HomePageFilterActivity.class).setup().get();
        TextView place = again.findViewById(R.id.tv_homepage_filter_location);
        await(() -> "山西省".equals(place.getText().toString()));
        assertEquals("山西省", OnScreen.read(place));
    }

    /**
     * Walks the view tree recursively, adding each PickerView before its children.
     */
    private static void wheelsIn(View v, List<PickerView<?>> out) {
        if (v instanceof PickerView) {
            out.add((PickerView<?>) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            wheelsIn(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
