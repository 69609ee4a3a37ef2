package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvevik.base.BaseApplication;
import com.calvevik.base.click.FastClickUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.vellarex.live.LiveManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

/** Red packets in a voice room (job 17): sending takes the coins on the server, grabbing gives a share. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {

    /** Collects the MsgEvents the room posts. */
    public static class Events {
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
            room = LiveApi.of(state).openRoom(owner.id, 5, "夜话");
            room.members.add(owner.id);
        }
        FastClickUtils.isFastDoubleClick();
        ((MainApplication) RuntimeEnvironment.getApplication()).initLiveSdk();
        LiveManager.getInstance().release();
        LiveManager.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-id");
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        LiveManager.getInstance().release();
        server.stop();
    }

    /**
     * Lets the main looper run, its clock moving with real time, until done or 5 s have passed. Bounded on
     * purpose: the open-packet button spins (an endless animation) until the server answers.
     */
    private static void waitFor(BooleanSupplier done) {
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

    /** Signs the fan in with the balance the app last saw, enters the room as the app does, opens the room screen. */
    private LiveRoomListActivity enter(int appCoin) {
        String token;
        synchronized (state) {
            token = state.login(fan);
        }
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, fan.id);
        UserInfo info = new UserInfo();
        info.setId(fan.id);
        info.setSex(fan.sex);
        info.setCoin(appCoin);
        UserSession.getInstance().setUser(info);
        // Signed in to IM as at app sign-in: the room's chat room is entered with it.
        NIMClient.getService(AuthService.class).login(new LoginInfo(fan.id, "im"));
        List<CommRespData<IsEnterLiveBean>> got = new ArrayList<>();
        LiveEnterRepository.getInstance().enterLive(token, String.valueOf(room.id)).observeForever(got::add);
        waitFor(() -> !got.isEmpty());
        return Robolectric.buildActivity(LiveRoomListActivity.class, ActivityNavigator.buildLiveRoomIntent(
                BaseApplication.getInstance(), got.get(0), room.type, false, 0, false, false, 0, "", "")).setup().get();
    }

    /** The red-packet item of the gift grid, tapped: the room opens the send dialog (200 flowers, 10 packets). */
    private DialogFragment openSendDialog(LiveRoomListActivity activity) {
        List<DialogFragment> found = new ArrayList<>();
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

        dialog.getView().findViewById(R.id.red_packet_send_tv).performClick();
        waitFor(() -> !LiveApi.of(state).redPackets.isEmpty());

        assertEquals(300, fan.coin);
        LiveApi.RedPacket p = LiveApi.of(state).redPackets.values().iterator().next();
        assertEquals(200, p.coin);
        assertEquals(10, p.shares.size());
    }

    @Test
    public void tooLowABalanceOnTheServerAnswers600100AndKeepsTheFlowers() {
        fan.coin = 50;
        DialogFragment dialog = openSendDialog(enter(500));

        dialog.getView().findViewById(R.id.red_packet_send_tv).performClick();
        waitFor(() -> ToastUtils.getLastText() != null && "鲜花不足，请先充值".contentEquals(ToastUtils.getLastText()));

        assertEquals("鲜花不足，请先充值", ToastUtils.getLastText().toString());
        assertEquals(50, fan.coin);
        assertTrue(LiveApi.of(state).redPackets.isEmpty());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void tooLowABalanceInTheAppAsksForRechargeAndSendsNothing() {
        fan.coin = 500;
        DialogFragment dialog = openSendDialog(enter(100));

        dialog.getView().findViewById(R.id.red_packet_send_tv).performClick();
        waitFor(() -> events.types.contains(16));

        assertTrue(events.types.contains(16));
        assertTrue(LiveApi.of(state).redPackets.isEmpty());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void grabbingARedPacketGivesAShareOnTheServer() {
        LiveApi.RedPacket p = new LiveApi.RedPacket();
        synchronized (state) {
            p.id = 7;
            p.roomId = room.id;
            p.ownerId = owner.id;
            p.coin = 30;
            p.num = 1;
            p.type = 1;
            p.createdAt = state.now();
            p.shares.add(30);
            LiveApi.of(state).redPackets.put(p.id, p);
        }
        fan.coin = 5;
        LiveRoomListActivity activity = enter(5);
        waitFor(() -> activity.findViewById(R.id.item_red_packet_container_cl).isShown());

        activity.findViewById(R.id.item_red_packet_content_cl).performClick();
        waitFor(() -> openDialog(activity) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        openDialog(activity).getView().findViewById(R.id.dialog_red_packet_detail_open_iv).performClick();
        waitFor(() -> p.taken.containsKey(fan.id));

        assertEquals(35, fan.coin);
        assertTrue(p.shares.isEmpty());
    }

    private static DialogFragment openDialog(LiveRoomListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag("OpenRedPacketDialog");
            if (d != null && d.getView() != null) {
                return (DialogFragment) d;
            }
        }
        return null;
    }
}
