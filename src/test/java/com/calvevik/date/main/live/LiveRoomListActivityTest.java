/*
 * Opens LiveRoomListActivity through LiveJobs.enter, as the app does after entering a room, and
 * checks its vertical pager and a voice room seat. Setup fills a stub server with three type-3
 * rooms, one of them not live, and one type-5 voice room. It signs the viewer in by token only and
 * gives the session a bare profile of sex 1. The live SDK is restarted in setUp and released in
 * tearDown before the server stops.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.PagerAdapter;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.adapter.LiveFragmentStatePagerAdapter;
import com.calvevik.date.main.live.fragment.PersonalLiveFragment;
import com.calvevik.date.view.VerticalViewPager;
import com.calvevik.stubserver.LiveApi;
import com.vellarex.live.LiveManager;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swiping between live rooms (job 1): the entered room is the first page, the recommended live rooms follow. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomListActivityTest {

    private StubServer server;
    private String token;
    private StubState.User viewer;
    private LiveApi.Room room;
    private LiveApi.Room voiceRoom;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        StubState.User anchor = s.addMember("主播", 2, 1998, "杭州");
        StubState.User other = s.addMember("主播二", 2, 1997, "苏州");
        viewer = s.addMember("观众", 1, 1995, "上海");
        token = LiveJobs.signInToken(server, viewer);
        // Rooms are opened under the state's lock, the same way LiveJobs opens them.
        synchronized (s) {
            LiveApi.LiveState live = LiveApi.of(s);
            room = live.openRoom(anchor.id, 3, "晚上好");
            live.openRoom(other.id, 3, "来聊天");
            // A third type-3 room, set not live at once, so it must not become a page.
            live.openRoom(s.addMember("下播", 2, 1996, "南京").id, 3, "休息").live = false;
            voiceRoom = live.openRoom(s.addMember("电台", 2, 1993, "成都").id, 5, "夜话");
        }
        UserInfo info = new UserInfo();
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theEnteredRoomComesFirstAndTheOtherLiveRoomsFollow() {
        LiveRoomListActivity activity = LiveJobs.enter(token, room, false);
        VerticalViewPager pager = activity.findViewById(R.id.act_live_room_list_v_view_pager);
        PagerAdapter adapter = pager.getAdapter();
        waitFor(() -> adapter.getCount() > 1);

        // Two pages: the entered room and the one other live type-3 room; the ended room and the
        // voice room are not counted.
        assertEquals(2, adapter.getCount());
        assertTrue(((LiveFragmentStatePagerAdapter) adapter).getFragment(0) instanceof PersonalLiveFragment);
    }

    @Test
    public void inAVoiceRoomTappingAFreeSeatTakesIt() {
        // The microphone is granted before entering, since taking a seat in a voice room uses it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LiveRoomListActivity activity = LiveJobs.enter(token, voiceRoom, false);
        // The seats show once the room is entered and the seat list has come.
        waitFor(() -> activity.findViewById(R.id.voice_room_guest_2_vrs) != null
                && activity.findViewById(R.id.voice_room_guest_2_vrs).isShown());

        // LiveJobs.tap first idles past the double-click guard, then taps the avatar inside seat
        // 2.
        LiveJobs.tap(activity.findViewById(R.id.voice_room_guest_2_vrs).findViewById(R.id.item_voice_room_seat_avatar_iv));
        waitFor(() -> voiceRoom.seats.containsKey(2));

        // The server's seats map is keyed by seat number and holds the id of the user on the seat.
        assertEquals(viewer.id, voiceRoom.seats.get(2));
    }
}
