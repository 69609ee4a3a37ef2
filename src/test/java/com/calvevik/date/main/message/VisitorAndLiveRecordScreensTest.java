/*
 * Checks the signed-in member's recent-visitors screen and blind-date-record screen against a
 * StubServer whose state each test seeds directly. Each test adds two entries, one stamped now and
 * one an hour earlier, and opens the screen through open, which also requires the activity to be
 * declared in the manifest. The test then hands the list to assertRowOpensTheMembersPage. That
 * helper expects the newer entry in row 0 and checks that tapping the row starts
 * UserDetailActivity with that member's id as USER_ID.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.session.LiveRecordActivity;
import com.calvevik.date.main.message.session.RecentVisitorsActivity;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

/**
 * Recent visitors and blind-date records, each opened from an explicit intent (nothing in the app opens them): the
 * list shows who it was, and a row opens that member's page.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorAndLiveRecordScreensTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("小林", 2, 1995, "杭州");
        MessageJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMemberWhoViewedMyProfileIsListedAndOpensHerPage() {
        StubState.User visitor = server.state().addMember("阿明", 1, 1990, "上海");
        // Seeding happens while holding the state object's own monitor, so it is not interleaved
        // with other code that synchronizes on that same object.
        synchronized (server.state()) {
            // visits maps a viewed member's id to an insertion-ordered map of visitor id to visit
            // time; computeIfAbsent creates my entry on the first visit.
            MeApi.state(server.state()).visits.computeIfAbsent(me.id, k -> new LinkedHashMap<>())
                    .put(visitor.id, server.state().now());
            MeApi.state(server.state()).visits.get(me.id)
                    .put(server.state().addMember("阿亮", 1, 1992, "杭州").id, server.state().now() - 3600000L);
        }
        Activity screen = open(RecentVisitorsActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_recent_visitors_content);

        assertRowOpensTheMembersPage(screen, list, visitor);
    }

    @Test
    public void theAnchorOfABlindDateIJoinedIsListedAndOpensHerPage() {
        StubState.User anchor = server.state().addMember("红娘小雨", 2, 1990, "南京");
        synchronized (server.state()) {
            // Both rooms list me among their viewers, which is what places them in my records; the
            // start times, now and an hour earlier, fix the anchor's room as row 0.
            LiveApi.Room room = LiveApi.of(server.state()).openRoom(anchor.id, 1, "周末相亲");
            room.startedAt = server.state().now();
            room.viewers.add(me.id);
            LiveApi.Room earlier = LiveApi.of(server.state()).openRoom(server.state().addMember("红娘小雪", 2, 1991, "苏州").id, 1, "周五相亲");
            earlier.startedAt = server.state().now() - 3600000L;
            earlier.viewers.add(me.id);
        }
        Activity screen = open(LiveRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_live_record_content);

        assertRowOpensTheMembersPage(screen, list, anchor);
    }

    /** Opens the screen from an explicit intent, as Android starts a declared activity. */
    private static Activity open(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // resolveActivity returns null for an activity the manifest does not declare, so the test
        // fails here instead of building an activity Android could not start.
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertRowOpensTheMembersPage(Activity screen, RecyclerView list, StubState.User member) {
        // Waits until both rows exist in the adapter and are laid out as child views, since the
        // row lookups and the tap need real item views.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        MessageJobs.row(list, 1);
        // Both screens are checked through the same name view id, so their row layouts are
        // expected to share tv_item_live_record_user.
        assertEquals(member.nickname, OnScreen.read((TextView) MessageJobs.row(list, 0).findViewById(R.id.tv_item_live_record_user)));
        OnScreen.tap(MessageJobs.row(list, 0));
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(member.id, page.getStringExtra("USER_ID"));
    }
}
