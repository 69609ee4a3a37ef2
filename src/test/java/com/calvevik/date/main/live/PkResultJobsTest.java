package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.HashMap;
import java.util.Map;

/**
 * A running PK as a viewer of one of the two rooms sees it: its scores on the PK bar and its result; as the anchor
 * plays it: mutes the other anchor, and asks for another round once its time is up (job 16).
 */
@RunWith(RobolectricTestRunner.class)
public class PkResultJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User anchor;
    private StubState.User other;
    private StubState.User viewer;
    private LiveApi.Room room;
    private LiveApi.Room otherRoom;
    private LiveApi.Pk pk;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        anchor = state.addMember("主播", 2, 1998, "杭州");
        other = state.addMember("对手", 2, 1997, "苏州");
        viewer = state.addMember("观众", 1, 1995, "上海");
        viewer.coin = 100;
        room = LiveJobs.openLiveRoom(server, anchor, 3, "晚上好");
        otherRoom = LiveJobs.openLiveRoom(server, other, 3, "来PK");
        LiveJobs.startLiveSdk();
    }

    /** The other anchor, on their device, accepts this room's PK invitation: the PK prepares in both rooms. */
    private LiveApi.Pk pkAccepted() {
        calls(other, otherRoom, room, ApiUrls.pkInviteConfirmPath);
        synchronized (state) {
            return pk = LiveApi.of(state).pks.values().iterator().next();
        }
    }

    /** A call of an anchor's device (not this one) about their room and the other room. */
    private void calls(StubState.User who, LiveApi.Room from, LiveApi.Room to, String path) {
        Map<String, String> p = new HashMap<>();
        synchronized (state) {
            p.put("access_token", state.login(who));
        }
        p.put("rid", String.valueOf(from.id));
        p.put("other_rid", String.valueOf(to.id));
        server.router().dispatch(new ApiCall("POST", path, p, new HashMap<>()), state);
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theResultEndsThePkRoundForTheViewer() {
        pkAccepted();
        calls(anchor, room, otherRoom, ApiUrls.pkReadyStatusPath);
        calls(other, otherRoom, room, ApiUrls.pkReadyStatusPath);
        LiveRoomListActivity activity = LiveJobs.enterAs(server, viewer, room);
        TextView prompt = activity.findViewById(R.id.tv_live_pk_content);
        TextView clock = activity.findViewById(R.id.tv_live_pk_start_count_down);
        ImageView phase = activity.findViewById(R.id.iv_live_pk_start_state);
        // The room asks for the running PK and shows its clock.
        LiveJobs.waitFor(() -> clock.isShown() && clock.length() > 0);
        assertEquals(R.drawable.ic_live_pk_top_state_pk, shadowOf(phase.getDrawable()).getCreatedFromResId());
        // The chat list hangs under the PK's score bar, clear of the top bar and the two videos.
        View bar = OnScreen.shown(activity.findViewById(R.id.live_gift_progress));
        int[] chatAt = new int[2];
        int[] barAt = new int[2];
        OnScreen.shown(activity.findViewById(R.id.rv_live_chat_room)).getLocationInWindow(chatAt);
        bar.getLocationInWindow(barAt);
        assertTrue("chat list's top " + chatAt[1], chatAt[1] >= barAt[1] + bar.getHeight());
        // Its time runs out on the server, which tells both rooms who won (RTM 115).
        synchronized (state) {
            state.advanceClock(LiveApi.PK_MS);
        }
        LiveJobs.waitFor(() -> shadowOf(phase.getDrawable()).getCreatedFromResId() == R.drawable.ic_live_pk_top_state_punishment);

        OnScreen.shown(phase);
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(R.drawable.ic_live_pk_top_state_punishment, shadowOf(phase.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aGiftInTheRoomRaisesItsSideOfThePkBar() {
        pkAccepted();
        LiveRoomListActivity activity = LiveJobs.enterAs(server, viewer, room);
        View bar = activity.findViewById(R.id.live_gift_progress);
        TextView prompt = activity.findViewById(R.id.tv_live_pk_content);
        LiveJobs.waitFor(() -> prompt.length() > 0);
        // The viewer sends a 66-coin gift to this room's anchor; the server pushes the PK's new coins.
        GiftBean.ListBean gift = new GiftBean.ListBean();
        gift.setId(3);
        GiftViewModel vm = new GiftViewModel();
        vm.setSelectedGift(gift);
        vm.sendSelectedGift(room.ownerId, String.valueOf(room.id));
        LiveJobs.waitFor(() -> drawnText(bar).startsWith("66 "));

        assertEquals(66, pk.scoreB);
        assertEquals("66 我方 0 对方", drawnText(bar));
    }

    /** The layout gives the bar no colours: it paints both sides in its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePkBarShowsBothSidesInColour() {
        pkAccepted();
        calls(anchor, room, otherRoom, ApiUrls.pkReadyStatusPath);
        calls(other, otherRoom, room, ApiUrls.pkReadyStatusPath);
        LiveRoomListActivity activity = LiveJobs.enterAs(server, viewer, room);
        View bar = activity.findViewById(R.id.live_gift_progress);
        LiveJobs.waitFor(() -> bar.isShown() && bar.getWidth() > 0);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        OnScreen.shown(bar).draw(new Canvas(drawn));

        assertEquals(0xFF, Color.alpha(drawn.getPixel(1, bar.getHeight() / 2)));
        assertEquals(0xFF, Color.alpha(drawn.getPixel(bar.getWidth() - 2, bar.getHeight() / 2)));
    }

    @Test
    public void theAnchorMutesTheOtherAnchor() {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        LiveJobs.waitFor(() -> LiveJobs.coverGone(activity.getWindow().getDecorView()));
        pkAccepted();
        ImageView voice = activity.findViewById(R.id.iv_live_pk_voice);
        LiveJobs.waitFor(voice::isShown);
        LiveJobs.tap(voice);
        LiveJobs.waitFor(() -> pk.muting.contains(room.id));

        assertTrue(pk.muting.contains(room.id));
        assertEquals(R.drawable.ic_live_pk_voice_mute, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void whenThePkTimeIsUpTheAnchorAsksForAnotherRound() {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, anchor, room);
        LiveJobs.waitFor(() -> LiveJobs.coverGone(activity.getWindow().getDecorView()));
        pkAccepted();
        calls(other, otherRoom, room, ApiUrls.pkReadyStatusPath);
        Button button = activity.findViewById(R.id.btn_live_pk_state);
        TextView clock = activity.findViewById(R.id.tv_live_pk_start_count_down);
        LiveJobs.waitFor(button::isShown);
        // Both anchors ready: the PK's time begins, after the app's 4 s ready countdown its clock runs.
        LiveJobs.tap(button);
        LiveJobs.waitFor(() -> clock.isShown() && clock.length() > 0);
        synchronized (state) {
            state.advanceClock(LiveApi.PK_MS);
        }
        // The server's clock finds the PK's time up and tells both rooms the result.
        LiveJobs.waitFor(() -> button.isShown() && button.getText().toString().equals("再来一局"));
        LiveJobs.tap(button);
        LiveJobs.waitFor(() -> "发起打赏PK邀请".equals(String.valueOf(ToastUtils.getLastText())));

        assertTrue(pk.settled);
        assertEquals(room.id, pk.againFrom);
        assertEquals("发起打赏PK邀请", String.valueOf(ToastUtils.getLastText()));
    }

    /** The texts the bar draws, in order: my score, "我方", the other score, "对方". */
    private static String drawnText(View bar) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 40, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            text.append(shadow.getDrawnTextEvent(i).text).append(' ');
        }
        return text.toString().trim();
    }
}
