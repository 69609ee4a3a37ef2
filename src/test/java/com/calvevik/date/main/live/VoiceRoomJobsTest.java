/*
 * Drives the voice room screen as its owner or as the seated guest, and checks what each seat-card
 * action leaves in the stub server's state. setUp starts the server, adds two members, opens a
 * room owned by the first, and puts the second in the member list and on seat 2, all under the
 * state's lock. It then resets the click guard, grants microphone permission and starts the live
 * SDK, which tearDown releases before stopping the server. Each test enters the room and waits in
 * seat() for the seat list. It then taps a seat, taps entries in the dialog that opens, and polls
 * the state until the change lands.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.enterAs;
import static com.calvevik.date.main.live.LiveJobs.tapInDialog;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice room seats (job 8) and room management from a seat's card (job 20), from the room screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User owner;
    private StubState.User guest;
    /**
     * Shared by every test; the waits and assertions read its seats and managers collections after
     * the app acts.
     */
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        owner = state.addMember("电台", 2, 1993, "成都");
        guest = state.addMember("麦上", 1, 1995, "上海");
        // Holding the state's monitor keeps these writes together against any other code that
        // synchronizes on the same state object.
        synchronized (state) {
            room = LiveApi.of(state).openRoom(owner.id, 5, "夜话");
            room.members.add(owner.id);
            room.members.add(guest.id);
            // Only seat 2 is taken, so seats 3 to 5 start free, and the guest's name on seat 2 is
            // the signal that seat() waits for.
            room.seats.put(2, guest.id);
        }
        LiveJobs.resetClickGuard();
        // Microphone permission is granted before the live SDK starts and before any seat is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        // Releasing the SDK singleton here lets the next test's setUp start it afresh.
        LiveManager.getInstance().release();
        server.stop();
    }

    /** The seat's avatar, once the seat list has come (the guest's name shows on seat 2). */
    private View seat(LiveRoomListActivity activity, int id) {
        // Waits until seat 2's view exists and its name text equals the guest's nickname. The id
        // argument plays no part in this wait, so any seat's avatar is returned only after the
        // seat list has arrived.
        waitFor(() -> activity.findViewById(R.id.voice_room_guest_2_vrs) != null
                && guest.nickname.equals(((android.widget.TextView) activity.findViewById(R.id.voice_room_guest_2_vrs)
                .findViewById(R.id.item_seat_name_tv)).getText().toString()));
        LiveJobs.read(activity.findViewById(R.id.voice_room_guest_2_vrs).findViewById(R.id.item_seat_name_tv));
        // The avatar inside the requested seat is the view the tests tap to open that seat's
        // dialog.
        return activity.findViewById(id).findViewById(R.id.item_voice_room_seat_avatar_iv);
    }

    @Test
    public void theHostLocksAFreeSeat() {
        LiveRoomListActivity activity = enterAs(server, owner, room);
        OnScreen.tap(seat(activity, R.id.voice_room_guest_3_vrs));
        tapInDialog(R.id.tv_seal_voice_seat);
        // getOrDefault with an empty set lets the poll run before the room has any locked-seat
        // entry; get alone would return null there.
        waitFor(() -> LiveApplyApi.of(state).lockedSeats.getOrDefault(room.id, java.util.Collections.emptySet()).contains(3));

        assertTrue(LiveApplyApi.of(state).lockedSeats.get(room.id).contains(3));
    }

    @Test
    public void theHostClosesASeatsMic() {
        LiveRoomListActivity activity = enterAs(server, owner, room);

        OnScreen.tap(seat(activity, R.id.voice_room_guest_4_vrs));
        tapInDialog(R.id.tv_close_voice_seat);
        waitFor(() -> LiveApplyApi.of(state).closedMics.containsKey(room.id));

        assertTrue(LiveApplyApi.of(state).closedMics.get(room.id).contains(4));
        // Closing a mic must not also lock the seat: seat 4 is in closedMics but not in
        // lockedSeats.
        assertFalse(LiveApplyApi.of(state).lockedSeats.getOrDefault(room.id, java.util.Collections.emptySet()).contains(4));
    }

    @Test
    public void aGuestLeavesTheirSeat() {
        LiveRoomListActivity activity = enterAs(server, guest, room);
        OnScreen.tap(seat(activity, R.id.voice_room_guest_2_vrs));
        tapInDialog(R.id.tv_other_user_info_hang_up);
        // The guest counts as gone once no seat maps to their id, whichever seat it was.
        waitFor(() -> !room.seats.containsValue(guest.id));

        assertFalse(room.seats.containsValue(guest.id));
    }

    @Test
    public void aSeatedGuestCannotTakeASecondSeat() {
        LiveRoomListActivity activity = enterAs(server, guest, room);

        // Seat 5 is free, but the guest already holds seat 2, so the tap is expected to raise a
        // toast instead of moving them.
        OnScreen.tap(seat(activity, R.id.voice_room_guest_5_vrs));
        String already = activity.getString(R.string.is_already_anchor);
        // String.valueOf turns a null last toast into the text "null", which never equals the
        // expected string, so the wait keeps polling.
        waitFor(() -> already.equals(String.valueOf(ToastUtils.getLastText())));

        assertEquals(already, String.valueOf(ToastUtils.getLastText()));
        // The guest keeps seat 2, and the next line checks that seat 5 stays empty.
        assertEquals(guest.id, room.seats.get(2));
        assertFalse(room.seats.containsKey(5));
    }

    @Test
    public void theHostMutesAGuestFromTheSeatCard() {
        LiveRoomListActivity activity = enterAs(server, owner, room);
        OnScreen.tap(seat(activity, R.id.voice_room_guest_2_vrs));
        // Mute sits behind the management entry, so the two dialog taps must come in this order.
        tapInDialog(R.id.tv_other_user_info_manager);
        tapInDialog(R.id.tv_personal_live_audience_management_mute);
        // The muted map is keyed by room id and user id joined with a colon; for example, room 4
        // and user 12 give "4:12".
        waitFor(() -> LiveApplyApi.of(state).muted.containsKey(room.id + ":" + guest.id));

        assertTrue(LiveApplyApi.of(state).muted.containsKey(room.id + ":" + guest.id));
    }

    @Test
    public void theSeatCardOffersAFollowerToSendAMessage() {
        synchronized (state) {
            // The owner follows the guest. computeIfAbsent creates the owner's follow set on first
            // use, and the write happens under the state's lock.
            MeApi.state(state).follows.computeIfAbsent(owner.id, k -> new java.util.LinkedHashSet<>()).add(guest.id);
        }
        LiveRoomListActivity activity = enterAs(server, owner, room);
        OnScreen.tap(seat(activity, R.id.voice_room_guest_2_vrs));
        String message = activity.getString(R.string.send_message);
        // inDialog can return null until the dialog is built, so it is checked before its text is
        // compared. contentEquals compares the CharSequence without converting it to a String.
        waitFor(() -> LiveJobs.inDialog(R.id.tv_other_user_info_attention) != null
                && message.contentEquals(((TextView) LiveJobs.inDialog(R.id.tv_other_user_info_attention)).getText()));

        assertEquals(message, OnScreen.read((TextView) LiveJobs.inDialog(R.id.tv_other_user_info_attention)));
    }

    @Test
    public void theHostMakesAGuestManagerFromTheSeatCard() {
        LiveRoomListActivity activity = enterAs(server, owner, room);

        OnScreen.tap(seat(activity, R.id.voice_room_guest_2_vrs));
        tapInDialog(R.id.tv_other_user_info_manager);
        tapInDialog(R.id.tv_personal_live_audience_management_set_to_manager);
        // Promotion shows up as the guest's id in the room's managers collection.
        waitFor(() -> room.managers.contains(guest.id));

        assertTrue(room.managers.contains(guest.id));
    }
}
