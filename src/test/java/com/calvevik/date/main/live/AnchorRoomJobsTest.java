/*
 * Opens an anchor's own video room against a stub server and checks what the anchor sees. setUp
 * must run its steps in order: add the member, open their room, sign them into IM, then start the
 * live SDK. One test waits for the cover to go and checks that the anchor's controls show and the
 * audience's do not. The other closes and confirms, then opens the end screen from the intent the
 * room started. It checks that the stub no longer has the room live. tearDown releases the live
 * SDK before stopping the server.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The personal video room as its anchor opens it. */
@RunWith(RobolectricTestRunner.class)
public class AnchorRoomJobsTest {

    private StubServer server;
    private StubState.User anchor;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        anchor = server.state().addMember("主播", 2, 1998, "杭州");
        room = LiveJobs.openRoom(server, anchor, 3, "晚上好");
        LiveJobs.signInIm(anchor);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        // LiveManager is reached through getInstance, so without this release the SDK started in
        // setUp would stay live into the next test.
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theAnchorOpensTheirRoomAndItShowsOnceTheirCameraDoes() {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        // The cover is polled until gone; the assertion after it repeats the check so the test
        // states its expectation outright.
        waitFor(() -> LiveJobs.coverGone(activity.getWindow().getDecorView()));

        assertTrue(LiveJobs.coverGone(activity.getWindow().getDecorView()));
        OnScreen.shown(activity.findViewById(R.id.constra_live_anchor_contorl));
        assertFalse(activity.findViewById(R.id.constra_live_audience_contorl).isShown());
    }

    /** Closing and confirming ends the live: the end screen's totals come back and the room is no longer live. */
    @Test
    public void theAnchorEndsTheLiveAndTheRoomEnds() {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        waitFor(() -> LiveJobs.coverGone(activity.getWindow().getDecorView()));
        LiveJobs.tap(activity.findViewById(R.id.iv_live_top_close));
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_live_sure));
        // The confirm starts the end activity only as an intent; Robolectric does not launch it,
        // so the test waits for that intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The end screen is built by hand from the very intent the room started, so it gets the
        // room's extras.
        AnchorLiveEndActivity end = Robolectric.buildActivity(AnchorLiveEndActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView viewers = end.findViewById(R.id.tv_anchor_live_end_watch_people_count);
        // The viewer count fills in once the end screen's totals come back from the server, which
        // is why the test waits for non-empty text.
        waitFor(() -> viewers.getText().length() > 0);
        // The stub's state is read under its own monitor, the same lock these tests hold whenever
        // they touch it.
        synchronized (server.state()) {
            assertFalse(room.live);
            assertNull(LiveApi.of(server.state()).roomOf(anchor.id));
        }
    }
}
