/*
 * Drives the two end-of-live screens against a stub server that is started anew for each test.
 * setUp gives one anchor's room one viewer, a start time 125 seconds back and 66 coins of income,
 * and opens two more rooms by other anchors. Each test signs a user in, builds its screen under
 * Robolectric, and polls with waitFor until the server's answer has been drawn. It then checks the
 * shown text or the follows the stub server has recorded, and tearDown stops the server.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.live.fragment.AudienceEndFragment;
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

import java.util.Collections;

/** End of a live (job 26): the anchor's totals, and the audience's screen with the anchor and other live rooms. */
@RunWith(RobolectricTestRunner.class)
public class LiveEndJobsTest {

    private StubServer server;
    private StubState.User anchor;
    private StubState.User viewer;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        anchor = s.addMember("主播", 2, 1998, "杭州");
        viewer = s.addMember("观众", 1, 1995, "上海");
        // The room's fields are changed while holding the state's lock, the same monitor the tests
        // take when they read or change server state.
        synchronized (s) {
            room = LiveApi.of(s).openRoom(anchor.id, 3, "晚上好");
            // 125_000 ms before the stub clock's now, which gives a live that lasted 2 min 5 s.
            room.startedAt = s.now() - 125_000;
            room.viewers.add(viewer.id);
            room.income = 66;
            // Two more live rooms give the audience screen other rooms to recommend; the audience
            // test expects exactly these two in its list.
            LiveApi.of(s).openRoom(s.addMember("主播二", 2, 1997, "苏州").id, 3, "来聊天");
            LiveApi.of(s).openRoom(s.addMember("主播三", 2, 1996, "南京").id, 3, "唱首歌");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAnchorSeesTheViewersAndCoinsOfTheLive() {
        LiveJobs.signInToken(server, anchor);
        FragmentActivity roomScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // start only hands an intent to the host activity; Robolectric does not launch it, so the
        // intent is taken from the host's shadow and used to build the end activity.
        AnchorLiveEndActivity.start(roomScreen, "直播已结束", room.id, 3, 0);
        AnchorLiveEndActivity end = Robolectric.buildActivity(AnchorLiveEndActivity.class,
                shadowOf(roomScreen).getNextStartedActivity()).setup().get();
        TextView income = end.findViewById(R.id.tv_anchor_live_end_income);
        // The income is filled in after the server answers, so the test waits for any text before
        // reading the view.
        waitFor(() -> income.getText().length() > 0);

        assertEquals("66", OnScreen.read(income));
        assertEquals(end.getString(R.string.live_end_income), label(income));
        TextView viewers = end.findViewById(R.id.tv_anchor_live_end_watch_people_count);
        // "1" is the single viewer id added to room.viewers in setUp.
        assertEquals("1", OnScreen.read(viewers));
        assertEquals(end.getString(R.string.live_end_watch_people_count), label(viewers));
    }

    /** The label shown under a number of the end screen. */
    private static String label(TextView number) {
        // Relies on the layout putting each number and its label in the same parent, with the
        // label at child index 1.
        return OnScreen.read((TextView) ((ViewGroup) number.getParent()).getChildAt(1));
    }

    @Test
    public void theAudienceSeesTheAnchorOtherLiveRoomsAndCanFollow() {
        LiveJobs.signInToken(server, viewer);
        synchronized (server.state()) {
            // The room is marked as no longer live on the server before the audience screen asks
            // about it.
            room.live = false;
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                AudienceEndFragment.newInstance(anchor.id, "直播已结束", room.id, 3, 0)).commitNow();
        TextView name = host.findViewById(R.id.tv_audience_live_end_name);
        RecyclerView others = host.findViewById(R.id.rv_audience_live_end_recommend);
        // Waits for both the anchor's name and a non-empty recommendation list, since either one
        // may be drawn before the other.
        waitFor(() -> "主播".contentEquals(name.getText())
                && others.getAdapter() != null && others.getAdapter().getItemCount() > 0);
        assertEquals(2, others.getAdapter().getItemCount());
        // The adapter count alone does not mean the rows exist; this second wait makes sure both
        // rows were also laid out as child views.
        waitFor(() -> others.getChildCount() == 2);

        OnScreen.tap(host.findViewById(R.id.tv_audience_live_end_attention));
        // getOrDefault lets the poll return false instead of throwing on a null while the viewer
        // has no follows recorded yet.
        waitFor(() -> MeApi.state(server.state()).follows
                .getOrDefault(viewer.id, Collections.emptySet()).contains(anchor.id));
        assertTrue(MeApi.state(server.state()).follows.get(viewer.id).contains(anchor.id));
    }
}
