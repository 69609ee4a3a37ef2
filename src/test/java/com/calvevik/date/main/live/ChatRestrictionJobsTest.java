package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.main.live.view.CommentRestrictPopup;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Speaking restrictions in a voice room (job 10): a viewer the room muted gets the restriction hint when they go to chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatRestrictionJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User owner;
    private StubState.User viewer;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        owner = state.addMember("房主", 2, 1996, "广州");
        viewer = state.addMember("听众", 1, 1994, "深圳");
        synchronized (state) {
            room = LiveApi.of(state).openRoom(owner.id, 5, "夜话");
            room.members.add(owner.id);
        }
        LiveJobs.resetClickGuard();
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Taps "say something" in the room's bottom bar; the popup window shown then, or null. */
    private PopupWindow saySomething(LiveRoomListActivity activity) {
        LiveJobs.waitFor(() -> activity.findViewById(R.id.tv_live_bottom_say_something) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        activity.findViewById(R.id.tv_live_bottom_say_something).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aMutedViewerGetsTheRestrictionHintWhenGoingToChat() {
        synchronized (state) {
            LiveApplyApi.of(state).muted.put(room.id + ":" + viewer.id, state.now() + 60_000);
        }
        LiveRoomListActivity activity = LiveJobs.enterAs(server, viewer, room);
        PopupWindow popup = saySomething(activity);

        assertTrue(popup instanceof CommentRestrictPopup && popup.isShowing());
        assertEquals(activity.getString(R.string.comment_restrict_level),
                ((TextView) popup.getContentView().findViewById(R.id.tv_comment_restrict_hint)).getText().toString());
    }
}
