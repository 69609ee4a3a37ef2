/*
 * Drives the host's side of turning an accepted one-to-one into a private room. The host's app
 * runs in Robolectric activities against an in-process stub server, and the guest's phone is
 * played by requests dispatched straight into the server's router, an RTM push, and a second
 * RtmClient. The server state is shared with the app's threads, so each read or write of it by the
 * test is made under a lock on the state object. The test follows the flow from the apply strip to
 * the invite dialog, then into the private room screen built from the intent the live room
 * started, and checks its chat and the gift income shown there.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import androidx.recyclerview.widget.RecyclerView;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
        // The room is opened and both users are made members under the state lock, before any
        // request is made on the guest's behalf.
        synchronized (state) {
            room = LiveApi.of(state).openRoom(anchor.id, 3, "晚上好");
            room.members.add(anchor.id);
            room.members.add(guest.id);
        }
        LiveJobs.resetClickGuard();
        // Camera, microphone and storage are granted up front, so opening the host's room meets no
        // pending permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the anchor signs in to IM; the guest never runs an app instance of its own here.
        LiveJobs.signInIm(anchor);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        // The live SDK singleton is released before the server stops, so the next test's
        // startLiveSdk begins from a fresh one.
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theHostOpensThePrivateRoomWithTheGuestOfAnAcceptedOneToOne() throws Exception {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        // The host's SDK must be connected before the apply is dispatched, or the server's notice
        // of it (113) has no room listening for it.
        waitFor(() -> LiveManager.getInstance().isConnected());
        // The guest's phone applies for a one-to-one (the request its more menu sends after the video pick).
        Map<String, String> apply = new HashMap<>();
        synchronized (state) {
            apply.put("access_token", state.login(guest));
        }
        apply.put("rid", String.valueOf(room.id));
        apply.put("step", "2");
        // Dispatching into the router plays the guest's phone without a second app.
        server.router().dispatch(new ApiCall("POST", ApiUrls.roomOneOnOneWheatPath, apply, new HashMap<>()), state);

        // Told of it (113), the host's room shows the strip; the host opens the one-to-one list from it, accepts and confirms.
        View strip = activity.findViewById(R.id.ll_live_audience_apply_private_room);
        waitFor(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals("1人申请一对一", LiveJobs.read((TextView) activity.findViewById(R.id.tv_audience_apply_private_room_hint)));
        LiveJobs.tap(strip);
        RecyclerView list = LiveJobs.shown(activity, "PersonalLiveOneToOneApplyListDialog").getView().findViewById(R.id.rv_private_apply_list);
        // The list's rows fill in asynchronously, so the status button is looked up only after it
        // exists; tapping it accepts the applicant, and the dialog's sure button confirms.
        waitFor(() -> list.findViewById(R.id.tv_user_info_common_status) != null);
        LiveJobs.tap(list.findViewById(R.id.tv_user_info_common_status));
        LiveJobs.tapInDialog(R.id.btn_one_to_one_sure);
        // Told the guest is on the link (118), the host invites them; the guest's phone accepts (1001).
        assertNotNull(LiveJobs.shown(activity, "PersonalLiveChangingToPrivateRoomDialog"));
        // The pushed message's fields keep the app's own key spelling, fromPeedId and toPeedId,
        // and it is sent to the host's current Agora uid.
        RtmClient push = LiveJobs.serverPush();
        push.sendMessageToPeer(UserSession.getInstance().getAgoraUid(), push.createMessage("{\"messageType\":1001,\"data\":{\"rid\":" + room.id
                + ",\"fromPeedId\":\"" + guest.uniqueId + "\",\"toPeedId\":\"" + anchor.uniqueId + "\"}}"), null, null);
        push.release();
        // A one-slot array lets the lambda keep the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        // Each getNextStartedActivity call consumes one started intent, so polling skips any
        // intent for another screen until the one for PrivateRoomLiveActivity turns up.
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null
                && opened[0].getComponent() != null && PrivateRoomLiveActivity.class.getName().equals(opened[0].getComponent().getClassName()));

        // The guest's phone gives a gift in the private room, then joins it (its RTM user info, its video in the channel).
        LiveApi.Room privateRoomState;
        Map<String, String> gift = new HashMap<>();
        synchronized (state) {
            privateRoomState = LiveApi.of(state).rooms.get(room.privateRid);
            // The guest gets 100 coins just before the gift; gift id 3 takes 66 of them, the
            // amount the income panel must show later.
            guest.coin = 100;
            gift.put("access_token", state.login(guest));
        }
        gift.put("rid", String.valueOf(privateRoomState.id));
        gift.put("id", "3");
        server.router().dispatch(new ApiCall("POST", ApiUrls.roomSendGiftPath, gift, new HashMap<>()), state);
        RtmClient guestPhone = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "test-app-id", null);
        guestPhone.login("rtm", guest.uniqueId, null);
        guestPhone.addOrUpdateLocalUserAttributes(Collections.singletonList(new RtmAttribute(guest.uniqueId, "{\"user_id\":\"" + guest.id + "\"}")), null);
        // Integer.parseInt requires the guest's uniqueId to be a decimal int; the uid listed here
        // is what the private channel reports as a remote broadcaster.
        RtcEngine.setRemoteBroadcasters(privateRoomState.channelName, Collections.singletonList(Integer.parseInt(guest.uniqueId)));

        // Building from the very intent the live room started gives the private room the extras
        // the app passed; setup() runs it through create, start and resume.
        PrivateRoomLiveActivity privateRoom = Robolectric.buildActivity(PrivateRoomLiveActivity.class, opened[0]).setup().get();
        waitFor(() -> privateRoom.findViewById(R.id.tv_live_top_anchor_name) != null);
        assertEquals(anchor.nickname, LiveJobs.read((TextView) privateRoom.findViewById(R.id.tv_live_top_anchor_name)));
        // The host speaks in the room's chat.
        LiveJobs.tap(privateRoom.findViewById(R.id.tv_live_bottom_say_something));
        OnScreen.shown((EditText) privateRoom.findViewById(R.id.et_live_bottom_input)).setText("私密房见");
        LiveJobs.tap(privateRoom.findViewById(R.id.tv_live_bottom_msg_send));
        ArrayList<View> rows = new ArrayList<>();
        waitFor(() -> {
            // findViewsWithText matches views whose text contains the string, ignoring case, so a
            // chat row that prefixes the sender's name still matches; repeated polls may append
            // duplicates, but only emptiness is checked.
            privateRoom.findViewById(R.id.rv_live_chat_room).findViewsWithText(rows, "私密房见", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        assertTrue(LiveJobs.read((TextView) rows.get(0)).contains("私密房见"));
        // The host's income panel shows the gift's coins.
        LiveJobs.tap(privateRoom.findViewById(R.id.rl_open_live_income));
        TextView income = privateRoom.findViewById(R.id.tv_live_income_money);
        waitFor(() -> "+66".equals(income.getText().toString()));
        assertEquals("+66", LiveJobs.read(income));
        // The guest's client is released only when every assertion above has passed.
        guestPhone.release();
    }
}
