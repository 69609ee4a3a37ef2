package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvevik.base.BaseApplication;
import com.calvevik.base.click.FastClickUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Voice room seats (job 8) and room management from a seat's card (job 20), from the room screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User owner;
    private StubState.User guest;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        owner = state.addMember("电台", 2, 1993, "成都");
        guest = state.addMember("麦上", 1, 1995, "上海");
        synchronized (state) {
            room = LiveApi.of(state).openRoom(owner.id, 5, "夜话");
            room.members.add(owner.id);
            room.members.add(guest.id);
            room.seats.put(2, guest.id);
        }
        // The double-click guard keeps its last click in a static field across tests of this class, while
        // each test's clock starts over: start it at this test's clock.
        FastClickUtils.isFastDoubleClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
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

    /** Signs the user in, enters the room as the app does and opens the room screen with the app's intent. */
    static LiveRoomListActivity enterAs(StubServer server, StubState.User user, LiveApi.Room room) {
        String token;
        synchronized (server.state()) {
            token = server.state().login(user);
        }
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
        UserInfo info = new UserInfo();
        info.setId(user.id);
        info.setSex(user.sex);
        info.setCoin(user.coin);
        UserSession.getInstance().setUser(info);
        List<CommRespData<IsEnterLiveBean>> got = new ArrayList<>();
        LiveEnterRepository.getInstance().enterLive(token, String.valueOf(room.id)).observeForever(got::add);
        waitFor(() -> !got.isEmpty());
        Intent intent = ActivityNavigator.buildLiveRoomIntent(BaseApplication.getInstance(), got.get(0), room.type,
                false, 0, user.id.equals(room.ownerId), false, 0, "", "");
        return Robolectric.buildActivity(LiveRoomListActivity.class, intent).setup().get();
    }

    /** The seat's avatar, once the seat list has come (the guest's name shows on seat 2). */
    private View seat(LiveRoomListActivity activity, int id) {
        waitFor(() -> activity.findViewById(R.id.voice_room_guest_2_vrs) != null
                && guest.nickname.equals(((android.widget.TextView) activity.findViewById(R.id.voice_room_guest_2_vrs)
                .findViewById(R.id.item_seat_name_tv)).getText().toString()));
        return activity.findViewById(id).findViewById(R.id.item_voice_room_seat_avatar_iv);
    }

    /** Waits for the dialog holding the view and taps the view. */
    private static void tapInDialog(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // Past the app's fast double-click guard (500 ms).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        view.performClick();
    }

    @Test
    public void theHostLocksAFreeSeat() {
        LiveRoomListActivity activity = enterAs(server, owner, room);
        seat(activity, R.id.voice_room_guest_3_vrs).performClick();
        tapInDialog(R.id.tv_seal_voice_seat);
        waitFor(() -> LiveApplyApi.of(state).lockedSeats.getOrDefault(room.id, java.util.Collections.emptySet()).contains(3));

        assertTrue(LiveApplyApi.of(state).lockedSeats.get(room.id).contains(3));
    }

    @Test
    public void theHostClosesASeatsMic() {
        LiveRoomListActivity activity = enterAs(server, owner, room);

        seat(activity, R.id.voice_room_guest_4_vrs).performClick();
        tapInDialog(R.id.tv_close_voice_seat);
        waitFor(() -> LiveApplyApi.of(state).closedMics.containsKey(room.id));

        assertTrue(LiveApplyApi.of(state).closedMics.get(room.id).contains(4));
        assertFalse(LiveApplyApi.of(state).lockedSeats.getOrDefault(room.id, java.util.Collections.emptySet()).contains(4));
    }

    @Test
    public void aGuestLeavesTheirSeat() {
        LiveRoomListActivity activity = enterAs(server, guest, room);
        seat(activity, R.id.voice_room_guest_2_vrs).performClick();
        tapInDialog(R.id.tv_other_user_info_hang_up);
        waitFor(() -> !room.seats.containsValue(guest.id));

        assertFalse(room.seats.containsValue(guest.id));
    }

    @Test
    public void aSeatedGuestCannotTakeASecondSeat() {
        LiveRoomListActivity activity = enterAs(server, guest, room);

        seat(activity, R.id.voice_room_guest_5_vrs).performClick();
        String already = activity.getString(R.string.is_already_anchor);
        waitFor(() -> already.equals(String.valueOf(ToastUtils.getLastText())));

        assertEquals(already, String.valueOf(ToastUtils.getLastText()));
        assertEquals(guest.id, room.seats.get(2));
        assertFalse(room.seats.containsKey(5));
    }

    @Test
    public void theHostMutesAGuestFromTheSeatCard() {
        LiveRoomListActivity activity = enterAs(server, owner, room);
        seat(activity, R.id.voice_room_guest_2_vrs).performClick();
        tapInDialog(R.id.tv_other_user_info_manager);
        tapInDialog(R.id.tv_personal_live_audience_management_mute);
        waitFor(() -> LiveApplyApi.of(state).muted.containsKey(room.id + ":" + guest.id));

        assertTrue(LiveApplyApi.of(state).muted.containsKey(room.id + ":" + guest.id));
    }

    @Test
    public void theHostMakesAGuestManagerFromTheSeatCard() {
        LiveRoomListActivity activity = enterAs(server, owner, room);

        seat(activity, R.id.voice_room_guest_2_vrs).performClick();
        tapInDialog(R.id.tv_other_user_info_manager);
        tapInDialog(R.id.tv_personal_live_audience_management_set_to_manager);
        waitFor(() -> room.managers.contains(guest.id));

        assertTrue(room.managers.contains(guest.id));
    }
}
