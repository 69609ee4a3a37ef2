package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.PagerAdapter;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.adapter.LiveFragmentStatePagerAdapter;
import com.calvevik.date.main.live.fragment.PersonalLiveFragment;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.VerticalViewPager;
import com.calvevik.stubserver.LiveApi;
import com.vellarex.live.LiveManager;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        synchronized (s) {
            token = s.login(viewer);
            LiveApi.LiveState live = LiveApi.of(s);
            room = live.openRoom(anchor.id, 3, "晚上好");
            live.openRoom(other.id, 3, "来聊天");
            live.openRoom(s.addMember("下播", 2, 1996, "南京").id, 3, "休息").live = false;
            voiceRoom = live.openRoom(s.addMember("电台", 2, 1993, "成都").id, 5, "夜话");
        }
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, viewer.id);
        UserInfo info = new UserInfo();
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        // The app's own start found no Agora app id (none is shipped): start over with a test one.
        ((MainApplication) RuntimeEnvironment.getApplication()).initLiveSdk();
        LiveManager.getInstance().release();
        LiveManager.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-id");
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Lets the main looper run, its clock moving with real time, until done or 5 s have passed. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Enters the room as the app does and opens the room screen with the intent the app builds. */
    private LiveRoomListActivity enter(LiveApi.Room target) {
        List<CommRespData<IsEnterLiveBean>> got = new ArrayList<>();
        LiveEnterRepository.getInstance().enterLive(token, String.valueOf(target.id)).observeForever(got::add);
        waitFor(() -> !got.isEmpty());
        Intent intent = ActivityNavigator.buildLiveRoomIntent(BaseApplication.getInstance(), got.get(0), target.type,
                false, 0, false, false, 0, "", "");
        return Robolectric.buildActivity(LiveRoomListActivity.class, intent).setup().get();
    }

    @Test
    public void theEnteredRoomComesFirstAndTheOtherLiveRoomsFollow() {
        LiveRoomListActivity activity = enter(room);
        VerticalViewPager pager = activity.findViewById(R.id.act_live_room_list_v_view_pager);
        PagerAdapter adapter = pager.getAdapter();
        waitFor(() -> adapter.getCount() > 1);

        assertEquals(2, adapter.getCount());
        assertTrue(((LiveFragmentStatePagerAdapter) adapter).getFragment(0) instanceof PersonalLiveFragment);
    }

    @Test
    public void inAVoiceRoomTappingAFreeSeatTakesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LiveRoomListActivity activity = enter(voiceRoom);
        // The seats show once the room is entered and the seat list has come.
        waitFor(() -> activity.findViewById(R.id.voice_room_guest_2_vrs) != null
                && activity.findViewById(R.id.voice_room_guest_2_vrs).isShown());

        activity.findViewById(R.id.voice_room_guest_2_vrs).findViewById(R.id.item_voice_room_seat_avatar_iv).performClick();
        waitFor(() -> voiceRoom.seats.containsKey(2));

        assertEquals(viewer.id, voiceRoom.seats.get(2));
    }
}
