/*
 * Opens the guardian list for one anchor after recording gifts straight into the stub server's
 * live state. It then checks the rows, the top entry and the empty block. gift writes records with
 * a chosen age so the 15-day window can be tested. open starts the activity and polls the main
 * looper until either rows or the empty block appear.
 */
package com.calvevik.date.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.GuardianListAdapter;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The 15-day guardian list of a user: who gave them the most in gifts, the first one shown on top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GuardianListActivityTest {

    private StubServer server;
    private StubState state;
    /**
     * The member whose list is opened; every record written by gift goes to this user.
     */
    private StubState.User anchor;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        anchor = state.addMember("主播", 2, 1998, "杭州");
        StubState.User viewer = state.addMember("观众", 1, 1995, "上海");
        synchronized (state) {
            PreferenceStore.putString("access_token", state.login(viewer));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records a gift to the anchor sent ageMs ago. */
    private void gift(StubState.User from, int giftId, int num, long ageMs) {
        synchronized (state) {
            LiveApi.LiveState l = LiveApi.of(state);
            LiveApi.GiftRecord r = new LiveApi.GiftRecord();
            r.fromId = from.id;
            r.toId = anchor.id;
            r.giftId = giftId;
            r.num = num;
            r.coin = l.gifts.get(giftId).coin * num;
            r.time = state.now() - ageMs;
            l.records.add(r);
        }
    }

    /**
     * Polls every 20 ms for up to 5 s until the adapter holds data or the empty block is visible.
     * It returns even on timeout or interrupt, leaving the verdict to the test's assertions.
     */
    private GuardianListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuardianListActivity.class);
        intent.putExtra("user_id", anchor.id);
        intent.putExtra("from_live", true);
        GuardianListActivity activity = Robolectric.buildActivity(GuardianListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_guardian_list_detail);
        View noData = activity.findViewById(R.id.fl_guardian_list_no_data);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && ((GuardianListAdapter) list.getAdapter()).getData().isEmpty()
                && noData.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return activity;
    }

    @Test
    public void theBiggestGiverOfTheLast15DaysIsOnTop() {
        StubState.User big = state.addMember("大哥", 1, 1990, "北京");
        StubState.User small = state.addMember("小弟", 1, 2000, "广州");
        StubState.User old = state.addMember("老朋友", 1, 1985, "成都");
        // The top giver has two records (gift 4 once, gift 1 three times). The total shown for it
        // must contain 523, a figure set by the stub catalogue prices of those gifts.
        gift(small, 2, 1, 0);
        gift(big, 4, 1, 0);
        gift(big, 1, 3, 0);
        // 16 days ago: outside the window.
        gift(old, 5, 10, 16L * 24 * 3600 * 1000);

        GuardianListActivity activity = open();

        GuardianListAdapter adapter = (GuardianListAdapter) ((RecyclerView) activity.findViewById(R.id.rv_guardian_list_detail)).getAdapter();
        // Two rows, because the 16-day-old giver is left out and the two remaining givers each
        // give one row.
        assertEquals(2, adapter.getData().size());
        assertEquals(big.id, adapter.getData().get(0).getUser_id());
        assertEquals("大哥", ((TextView) activity.findViewById(R.id.tv_guardian_list_first_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_guardian_list_first_total)).getText().toString().contains("523"));
        // The first-place block shows the top giver's name and total, so it must be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_guardian_list_first).getVisibility());
    }

    @Test
    public void noGiftsShowsTheEmptyBlock() {
        // No gift records exist, so the empty block shows and the first-place block is hidden.
        GuardianListActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_guardian_list_no_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_guardian_list_first).getVisibility());
    }
}
