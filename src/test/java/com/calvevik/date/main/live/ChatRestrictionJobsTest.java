/*
 * Checks the speaking restriction in a voice room. LiveJobs.VoiceRoom supplies the server, state,
 * room and viewer. The test writes a mute for the viewer straight into the stub's state, enters as
 * that viewer and taps "say something". It then checks that the popup shown is the restriction
 * popup with the level hint. tearDown releases the live SDK and stops the room's server.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.main.live.view.CommentRestrictPopup;
import com.calvevik.stubserver.LiveApplyApi;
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

    private LiveJobs.VoiceRoom live;

    @Before
    public void setUp() {
        live = new LiveJobs.VoiceRoom();
        LiveJobs.resetClickGuard();
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        live.server.stop();
    }

    /** Taps "say something" in the room's bottom bar; the popup window shown then, or null. */
    private PopupWindow saySomething(LiveRoomListActivity activity) {
        LiveJobs.waitFor(() -> activity.findViewById(R.id.tv_live_bottom_say_something) != null);
        LiveJobs.tap(activity.findViewById(R.id.tv_live_bottom_say_something));
        // The tap's popup appears through queued main-thread work, so the looper is idled before
        // the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aMutedViewerGetsTheRestrictionHintWhenGoingToChat() {
        synchronized (live.state) {
            // A mute is keyed "roomId:viewerId", with an end time 60_000 past the stub's now(), so
            // it is still in force when the viewer enters right after.
            LiveApplyApi.of(live.state).muted.put(live.room.id + ":" + live.viewer.id, live.state.now() + 60_000);
        }
        LiveRoomListActivity activity = LiveJobs.enterAs(live.server, live.viewer, live.room);
        PopupWindow popup = saySomething(activity);

        // If no popup was shown, saySomething returns null and the instanceof check fails rather
        // than throwing.
        assertTrue(popup instanceof CommentRestrictPopup && popup.isShowing());
        assertEquals(activity.getString(R.string.comment_restrict_level),
                LiveJobs.read(popup.getContentView().findViewById(R.id.tv_comment_restrict_hint)));
    }
}
