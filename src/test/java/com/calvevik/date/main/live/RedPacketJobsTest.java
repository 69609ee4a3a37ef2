/*
 * Tests red packets in a voice room from the fan's app, which runs in Robolectric against an
 * in-process stub server whose state the tests seed and read directly. The app's cached balance,
 * set in enter, and the server's balance, set on the user, are kept apart, so each side's balance
 * check can be reached on its own. Sending goes through the dialog that openSendDialog finds, and
 * ends in one of three outcomes: coins taken and a packet stored on the server, a refusal from the
 * server shown as a toast, or an app-side refusal that posts a MsgEvent and closes the dialog.
 * Grabbing seeds a packet into the server state, enters the room, and opens it from its card.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.shown;
import static com.calvevik.date.main.live.LiveJobs.tap;
import static com.calvevik.date.main.live.LiveJobs.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Red packets in a voice room (job 17): sending takes the coins on the server, grabbing gives a share. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {

    /** Collects the MsgEvents the room posts. */
    public static class Events {
        /**
         * Types are kept in posting order; EventBus calls onEvent only while this object is
         * registered.
         */
        public final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(MsgEvent event) {
            types.add(event.getType());
        }
    }

    private StubServer server;
    private StubState state;
    private StubState.User owner;
    private StubState.User fan;
    private LiveApi.Room room;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list of
     * types.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        // The app fixed its base URL at start (red-packet paths are relative to it): point it at the stand-in too.
        HttpClient.getInstance().setBaseUrl(ApiUrls.apiBaseUrl);
        state = server.state();
        owner = state.addMember("电台", 2, 1993, "成都");
        fan = state.addMember("粉丝", 1, 1995, "上海");
        synchronized (state) {
            // Only the owner is a member; the fan joins through the app in enter.
            room = LiveApi.of(state).openRoom(owner.id, 5, "夜话");
            room.members.add(owner.id);
        }
        LiveJobs.resetClickGuard();
        LiveJobs.startLiveSdk();
        // Registered before any room screen opens, so no MsgEvent posted while entering is missed.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Signs the fan in with the balance the app last saw, enters the room as the app does, opens the room screen. */
    private LiveRoomListActivity enter(int appCoin) {
        // The token is taken first; the app's cached coin is then overwritten, so the app may
        // believe a balance other than fan.coin on the server.
        String token = LiveJobs.signIn(server, fan);
        UserSession.getInstance().getUser().setCoin(appCoin);
        // Signed in to IM as at app sign-in: the room's chat room is entered with it.
        LiveJobs.signInIm(fan);
        return LiveJobs.enter(token, room, false);
    }

    /** The red-packet item of the gift grid, tapped: the room opens the send dialog (200 flowers, 10 packets). */
    private DialogFragment openSendDialog(LiveRoomListActivity activity) {
        List<DialogFragment> found = new ArrayList<>();
        // Until the dialog turns up, each poll plays the item's tap with refreshRedPacket, then
        // looks for the dialog by tag in the child manager of each top-level fragment, keeping it
        // only once its view exists; the list holds the find for the lambda.
        waitFor(() -> {
            if (found.isEmpty()) {
                new GiftViewModel().refreshRedPacket();
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    Fragment d = f.getChildFragmentManager().findFragmentByTag("LiveRoomRedPacketDialog");
                    if (d != null && d.getView() != null) {
                        found.add((DialogFragment) d);
                    }
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    @Test
    public void sendingARedPacketTakesTheFlowersOnTheServer() {
        fan.coin = 500;
        DialogFragment dialog = openSendDialog(enter(500));

        tap(dialog.getView().findViewById(R.id.red_packet_send_tv));
        waitFor(() -> !LiveApi.of(state).redPackets.isEmpty());

        // Worked case: the server's 500 less the dialog's 200 flowers leaves 300, and the packet
        // holds those 200 split into 10 shares.
        assertEquals(300, fan.coin);
        LiveApi.RedPacket p = LiveApi.of(state).redPackets.values().iterator().next();
        assertEquals(200, p.coin);
        assertEquals(10, p.shares.size());
    }

    @Test
    public void tooLowABalanceOnTheServerAnswers600100AndKeepsTheFlowers() {
        fan.coin = 50;
        // The app believes 500, enough for 200, so it sends; the server holds only 50, refuses,
        // and keeps the coins, with no packet stored and the dialog still open.
        DialogFragment dialog = openSendDialog(enter(500));

        tap(dialog.getView().findViewById(R.id.red_packet_send_tv));
        waitFor(() -> ToastUtils.getLastText() != null && "鲜花不足，请先充值".contentEquals(ToastUtils.getLastText()));

        assertEquals("鲜花不足，请先充值", ToastUtils.getLastText().toString());
        assertEquals(50, fan.coin);
        assertTrue(LiveApi.of(state).redPackets.isEmpty());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void tooLowABalanceInTheAppAsksForRechargeAndSendsNothing() {
        fan.coin = 500;
        // The server holds 500 but the app believes 100, below 200, so the app refuses before any
        // request: no packet reaches the server, and the dialog is dismissed after posting the
        // MsgEvent of type 16.
        DialogFragment dialog = openSendDialog(enter(100));

        tap(dialog.getView().findViewById(R.id.red_packet_send_tv));
        waitFor(() -> events.types.contains(16));

        assertTrue(events.types.contains(16));
        assertTrue(LiveApi.of(state).redPackets.isEmpty());
        assertFalse(dialog.isAdded());
    }

    /** The owner's red packet of one share of 30 flowers in the room, open now. */
    private LiveApi.RedPacket putPacket(long id) {
        // The packet is written into the rooms' packet map under the lock and returned, so the
        // test reads the same object the server changes when it is grabbed.
        LiveApi.RedPacket p = new LiveApi.RedPacket();
        synchronized (state) {
            p.id = id;
            p.roomId = room.id;
            p.ownerId = owner.id;
            p.coin = 30;
            p.num = 1;
            p.type = 1;
            p.createdAt = state.now();
            p.shares.add(30);
            LiveApi.of(state).redPackets.put(p.id, p);
        }
        return p;
    }

    @Test
    public void grabbingARedPacketGivesAShareOnTheServer() {
        LiveApi.RedPacket p = putPacket(7);
        fan.coin = 5;
        LiveRoomListActivity activity = enter(5);
        waitFor(() -> activity.findViewById(R.id.item_red_packet_container_cl).isShown());

        LiveJobs.tapAt(activity.findViewById(R.id.item_red_packet_content_cl));
        View card = shown(activity, "OpenRedPacketDialog").getView();
        TextView sender = card.findViewById(R.id.dialog_red_packet_detail_nickname_tv);
        waitFor(() -> sender.getText().length() > 0);
        assertEquals(owner.nickname, LiveJobs.read(sender));
        tap(card.findViewById(R.id.dialog_red_packet_detail_open_iv));
        waitFor(() -> p.taken.containsKey(fan.id));

        // Worked case: the fan starts with 5 server coins, and the one 30-flower share brings them
        // to 35 and empties shares.
        assertEquals(35, fan.coin);
        assertTrue(p.shares.isEmpty());
        // The layer the code gives a solid background is drawn under the card's texts, not over them.
        View layer = card.findViewById(R.id.dialog_red_packet_open_layer);
        ViewGroup parent = (ViewGroup) layer.getParent();
        // ViewGroup draws children in index order by default, so each TextView must come after the
        // layer to be drawn over it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            assertTrue(!(parent.getChildAt(i) instanceof TextView) || i > parent.indexOfChild(layer));
        }
        assertEquals("30", LiveJobs.read(card.findViewById(R.id.dialog_red_packet_flower_num_tv)));
    }

    @Test
    public void aPacketWithASeventeenDigitIdAsTheServerGivesShowsAndOpensItsCard() {
        // This id is beyond int range and above 2^53, so it survives only as a long and never as
        // an int or a double.
        putPacket(16622523955638980L);
        LiveRoomListActivity activity = enter(5);
        View packet = activity.findViewById(R.id.item_red_packet_container_cl);
        waitFor(packet::isShown);
        assertTrue(packet.isShown());

        LiveJobs.tapAt(activity.findViewById(R.id.item_red_packet_content_cl));
        TextView sender = shown(activity, "OpenRedPacketDialog").getView().findViewById(R.id.dialog_red_packet_detail_nickname_tv);
        waitFor(() -> sender.getText().length() > 0);
        assertEquals(owner.nickname, LiveJobs.read(sender));
    }
}
