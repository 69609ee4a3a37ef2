/*
 * Checks the one-to-one request in a voice room from both ends against a stub server. From the
 * viewer's side, taps through the more menu file an application on the server. From the anchor's
 * side, the application is put straight into server state. A second RTM client then sends the
 * notice to the anchor as a peer message, and the agree or refuse button sets the application's
 * status. Each test builds a fresh VoiceRoom, resets the click guard, grants camera and microphone
 * and restarts the live SDK; tearDown releases the SDK and stops that room's server.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.stubserver.LiveOneOnOneApi;
import com.vellarex.live.LiveManager;

import io.agora.rtm.RtmClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A one-to-one with the anchor inside a voice room (job 14): the viewer applies, the anchor agrees or refuses. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneJobsTest {

    private LiveJobs.VoiceRoom live;

    @Before
    public void setUp() {
        live = new LiveJobs.VoiceRoom();
        LiveJobs.resetClickGuard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        live.server.stop();
    }

    /** Waits for a view on the latest dialog or the activity and taps it past the double-click guard. */
    static void tap(LiveRoomListActivity activity, int id) {
        // Waits until the view is both found and shown, so a tap on a dialog still opening waits
        // for it, up to waitFor's 10 s bound.
        LiveJobs.waitFor(() -> find(activity, id) != null && find(activity, id).isShown());
        LiveJobs.tap(find(activity, id));
    }

    private static View find(LiveRoomListActivity activity, int id) {
        // The latest dialog is searched first, so an id found in both the dialog and the activity
        // resolves to the dialog's view.
        View v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
        return v != null ? v : activity.findViewById(id);
    }

    @Test
    public void aViewerAppliesForAVideoOneToOneFromTheMoreMenu() {
        LiveRoomListActivity activity = LiveJobs.enterAs(live.server, live.viewer, live.room);
        // The viewer's path: the more button, the one-to-one entry, the video choice, then the
        // confirm button; each step waits for its view.
        tap(activity, R.id.iv_live_bottom_audience_more);
        tap(activity, R.id.tv_personal_live_audience_tool_box_one_call);
        tap(activity, R.id.ll_voice_video_chat_video_dialog);
        tap(activity, R.id.btn_one_to_one_sure);
        LiveJobs.waitFor(() -> !LiveOneOnOneApi.of(live.state).applies.isEmpty());

        LiveOneOnOneApi.Apply apply = LiveOneOnOneApi.of(live.state).applies.values().iterator().next();
        assertEquals(live.viewer.id, apply.userId);
        assertEquals(live.room.id, apply.roomId);
    }

    /** Files the viewer's application; the server's push to the anchor (RTM peer message 113) comes from another RTM client. */
    private LiveOneOnOneApi.Apply applicationReachesTheAnchor() throws Exception {
        LiveOneOnOneApi.Apply apply = new LiveOneOnOneApi.Apply();
        synchronized (live.state) {
            // Id 7 is also the inviteId in the pushed message, which ties the anchor's answer to
            // this application.
            apply.id = 7;
            apply.roomId = live.room.id;
            apply.userId = live.viewer.id;
            LiveOneOnOneApi.of(live.state).applies.put(apply.id, apply);
        }
        // The message is addressed to the anchor's Agora uid, so it is sent only once the live SDK
        // reports connected.
        LiveJobs.waitFor(() -> LiveManager.getInstance().isConnected());
        RtmClient push = LiveJobs.serverPush();
        // In the data, rid carries the room id and inviteId the application id set above.
        push.sendMessageToPeer(UserSession.getInstance().getAgoraUid(), push.createMessage("{\"messageType\":113,\"data\":{\"rid\":" + live.room.id
                + ",\"inviteId\":7,\"name\":\"听众\",\"is_shadow\":\"0\"}}"), null, null);
        push.release();
        return apply;
    }

    @Test
    public void theAnchorAgreesToAnApplication() throws Exception {
        LiveRoomListActivity activity = LiveJobs.enterAs(live.server, live.owner, live.room);
        LiveOneOnOneApi.Apply apply = applicationReachesTheAnchor();
        tap(activity, R.id.ll_private_room_agree_agree);
        // The status stays 0 until the anchor answers; agreeing must leave it at 1.
        LiveJobs.waitFor(() -> apply.status != 0);

        assertEquals(1, apply.status);
    }

    @Test
    public void theAnchorRefusesAnApplication() throws Exception {
        LiveRoomListActivity activity = LiveJobs.enterAs(live.server, live.owner, live.room);
        LiveOneOnOneApi.Apply apply = applicationReachesTheAnchor();
        tap(activity, R.id.tv_private_room_agree_refuse);
        LiveJobs.waitFor(() -> apply.status != 0);

        // Refusing must leave the status at 2.
        assertEquals(2, apply.status);
    }
}
