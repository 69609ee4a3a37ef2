package com.calvevik.date.main.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;

import com.calvevik.date.R;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theAnchorOpensTheirRoomAndItShowsOnceTheirCameraDoes() {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        waitFor(() -> LiveJobs.coverGone(activity.getWindow().getDecorView()));

        assertTrue(LiveJobs.coverGone(activity.getWindow().getDecorView()));
        assertTrue(activity.findViewById(R.id.constra_live_anchor_contorl).isShown());
        assertFalse(activity.findViewById(R.id.constra_live_audience_contorl).isShown());
    }
}
