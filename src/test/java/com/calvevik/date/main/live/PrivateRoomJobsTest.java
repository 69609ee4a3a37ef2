package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.calvevik.date.business.account.UserSession;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveOneOnOneApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import io.agora.rtm.RtmClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Private room (job 15): the host turns the guest of an accepted one-to-one into a private room. */
@RunWith(RobolectricTestRunner.class)
public class PrivateRoomJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User anchor;
    private StubState.User guest;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        anchor = state.addMember("主播", 2, 1998, "杭州");
        guest = state.addMember("嘉宾", 1, 1995, "上海");
        synchronized (state) {
            room = LiveApi.of(state).openRoom(anchor.id, 3, "晚上好");
            room.members.add(anchor.id);
            room.members.add(guest.id);
            // The anchor accepted the guest's one-to-one application.
            LiveOneOnOneApi.Apply apply = new LiveOneOnOneApi.Apply();
            apply.id = 1;
            apply.roomId = room.id;
            apply.userId = guest.id;
            apply.status = 1;
            LiveOneOnOneApi.of(state).applies.put(apply.id, apply);
        }
        LiveJobs.resetClickGuard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveJobs.signInIm(anchor);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theHostOpensThePrivateRoomOnceTheGuestAccepts() throws Exception {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        waitFor(() -> LiveManager.getInstance().isConnected());
        String me = UserSession.getInstance().getAgoraUid();
        RtmClient push = LiveJobs.serverPush();
        // The server tells the host the guest is linked (118); the host invites them; the guest accepts (1001).
        push.sendMessageToPeer(me, push.createMessage("{\"messageType\":118,\"data\":{\"rid\":" + room.id
                + ",\"guestUniqueId\":\"" + guest.uniqueId + "\"}}"), null, null);
        LiveJobs.pastClickGuard();
        push.sendMessageToPeer(me, push.createMessage("{\"messageType\":1001,\"data\":{\"rid\":" + room.id
                + ",\"fromPeedId\":\"" + guest.uniqueId + "\",\"toPeedId\":\"" + me + "\"}}"), null, null);
        push.release();
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PrivateRoomLiveActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });

        LiveApi.Room privateRoom = null;
        synchronized (state) {
            for (LiveApi.Room r : LiveApi.of(state).rooms.values()) {
                if (r.type == 4) {
                    privateRoom = r;
                }
            }
        }
        assertNotNull(privateRoom);
        assertEquals(anchor.id, privateRoom.ownerId);
        assertTrue(privateRoom.members.contains(anchor.id) && privateRoom.members.contains(guest.id));
        assertNotNull(opened[0]);
        assertEquals(privateRoom.id, opened[0].getIntExtra("id", 0));
        assertEquals(room.id, opened[0].getIntExtra("last_personal_live_id", 0));
        assertTrue(opened[0].getBooleanExtra("is-room-owner", false));
    }
}
