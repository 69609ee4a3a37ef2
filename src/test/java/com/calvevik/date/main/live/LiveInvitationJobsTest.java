/*
 * Drives the invitation strip and its cards from the room screen's floating layer, built on a
 * plain FragmentActivity. Each test puts invitations straight into the LiveFloatingManager
 * singleton. It then taps the strip with raw touch events to open the cards dialog, and taps a
 * button on the first card. Setup starts a stub server, signs a user in, opens a live room of
 * another member, empties the singleton's list and registers an EventBus listener. Results are
 * read from the server's room members, from the singleton's list and from the MsgEvent a join
 * posts.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.view.LiveFloatingImpl;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Invitations from other anchors (job 24): the strip shows them, the cards join or decline them. */
@RunWith(RobolectricTestRunner.class)
public class LiveInvitationJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User anchor;
    private LiveApi.Room room;
    private FragmentActivity activity;
    /**
     * Every MsgEvent posted while the listener is registered lands here; the join test reads only
     * the first one.
     */
    private final List<MsgEvent> events = new ArrayList<>();

    /** Hears the event the room screen takes to switch rooms. */
    public class Listener {
        @Subscribe
        public void onEvent(MsgEvent e) {
            events.add(e);
        }
    }

    /**
     * Kept in a field so tearDown unregisters the very instance setUp registered.
     */
    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = HomeJobs.signIn(server);
        anchor = server.state().addMember("小美", 2, 1998, "杭州");
        room = LiveJobs.openRoom(server, anchor, 3, "来玩");
        // The manager is a process-wide singleton, so invitations from an earlier test would
        // otherwise still be listed and change both the count and the cards.
        LiveFloatingManager.getInstance().clearInvitationList();
        EventBus.getDefault().register(listener);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The room screen's floating layer, as PersonalLiveFragment builds it for an audience member.
        LiveFloatingImpl floating = new LiveFloatingImpl(activity, new SeatStatus() {
            public long getOwnerUid() { return 0; }
            public boolean isOwnerLive() { return false; }
            public boolean isSeatOccupiedBy(long uid) { return false; }
            public boolean isCallTypeAllowed(int seatId) { return true; }
        });
        // The strip goes under the activity's content root, where openCards finds it by id.
        floating.showInvitations(false, (ViewGroup) activity.findViewById(android.R.id.content));
        floating.onResume();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        server.stop();
    }

    /**
     * Adds an invitation from who for the room directly to the singleton; only these four fields
     * are set.
     */
    private void invite(LiveApi.Room from, StubState.User who) {
        LiveInvitationBean bean = new LiveInvitationBean();
        bean.anchorUserId = who.id;
        bean.nickname = who.nickname;
        bean.roomId = from.id;
        bean.roomType = from.type;
        LiveFloatingManager.getInstance().addOrUpdateInvitation(bean);
    }

    /** Taps the strip and returns the cards it opens. */
    private DialogFragment openCards() {
        // The tap goes to the parent of the avatar list, the strip as a whole, at (5, 5) from its
        // top-left corner.
        View target = OnScreen.shown((View) activity.findViewById(R.id.layout_live_invitation_avatar_rv).getParent());
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A DOWN then an UP 50 ms later at the same point reads as a click, not as a drag or a
        // long press.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The dialog is committed later, so it waits until the tag resolves before returning.
        HomeJobs.await(() -> activity.getSupportFragmentManager().findFragmentByTag("LiveInvitationDetailDialogFragment") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LiveInvitationDetailDialogFragment");
    }

    private static View card(DialogFragment cards, int id) {
        RecyclerView list = cards.getDialog().findViewById(R.id.dialog_live_invitation_detail_dsv);
        // Waits for at least one card to be laid out and uses the first child, so with several
        // invitations only the first card is reached.
        HomeJobs.await(() -> list.getChildCount() > 0);
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void anInvitationShowsAndJoiningEntersThatRoom() {
        invite(room, anchor);
        TextView count = activity.findViewById(R.id.layout_live_invitation_msg_count_tv);
        HomeJobs.await(() -> count.getText().length() > 0);
        // The expected text goes through the same string resource with "1", so the check holds
        // whatever the label's wording.
        assertEquals(activity.getString(R.string.live_invitation_msg_count, "1"), OnScreen.read(count));

        DialogFragment cards = openCards();
        assertNotNull(cards);
        OnScreen.tap(card(cards, R.id.item_live_invitation_detail_confirm_tv));
        HomeJobs.await(() -> !events.isEmpty());

        assertTrue(room.members.contains(me.id));
        // The first event must carry type 47 and the invited room's id, which the room screen uses
        // to switch rooms.
        assertEquals(47, events.get(0).getType());
        assertEquals(room.id, events.get(0).getLiveData().mData.getInfo().getId());
        // Joining also removes the invitation from the singleton.
        assertTrue(LiveFloatingManager.getInstance().getInvitations().isEmpty());
    }

    @Test
    public void decliningDropsTheInvitationWithoutEntering() {
        invite(room, anchor);
        DialogFragment cards = openCards();
        OnScreen.tap(card(cards, R.id.item_live_invitation_detail_cancel_tv));
        HomeJobs.await(() -> LiveFloatingManager.getInstance().getInvitations().isEmpty());

        assertTrue(LiveFloatingManager.getInstance().getInvitations().isEmpty());
        // Declining leaves the server's member list without the user.
        assertFalse(room.members.contains(me.id));
    }

    @Test
    public void invitationsToRoomsNoLongerLiveAreDroppedWhenTheCardsOpen() {
        StubState.User other = server.state().addMember("阿花", 2, 1997, "苏州");
        LiveApi.Room ended;
        // Opened and marked not live in one locked block, so the server never answers for it as
        // live.
        synchronized (server.state()) {
            ended = LiveApi.of(server.state()).openRoom(other.id, 3, "下播了");
            ended.live = false;
        }
        invite(ended, other);
        invite(room, anchor);
        openCards();
        // Opening the cards drops the ended room's invitation; exactly one stays, the live room's
        // anchor's.
        HomeJobs.await(() -> LiveFloatingManager.getInstance().getInvitations().size() == 1);

        assertEquals(1, LiveFloatingManager.getInstance().getInvitations().size());
        assertEquals(anchor.id, LiveFloatingManager.getInstance().getInvitations().get(0).anchorUserId);
    }
}
