package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/** A running PK as a viewer of one of the two rooms sees it: its scores on the PK bar and its result (job 16). */
@RunWith(RobolectricTestRunner.class)
public class PkResultJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User viewer;
    private LiveApi.Room room;
    private LiveApi.Pk pk;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        StubState.User anchor = state.addMember("主播", 2, 1998, "杭州");
        StubState.User other = state.addMember("对手", 2, 1997, "苏州");
        viewer = state.addMember("观众", 1, 1995, "上海");
        viewer.coin = 100;
        synchronized (state) {
            room = LiveJobs.openLiveRoom(server, anchor, 3, "晚上好");
            pk = new LiveApi.Pk();
            pk.id = 31;
            pk.roomA = room.id;
            pk.roomB = LiveApi.of(state).openRoom(other.id, 3, "来PK").id;
            pk.start = state.now();
            LiveApi.of(state).pks.put(pk.id, pk);
        }
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theResultEndsThePkRoundForTheViewer() throws Exception {
        LiveRoomListActivity activity = LiveJobs.enterAs(server, viewer, room);
        TextView prompt = activity.findViewById(R.id.tv_live_pk_content);
        View settlement = activity.findViewById(R.id.ll_live_pk_start_count_down);
        // The room asks for the running PK and shows it being prepared.
        LiveJobs.waitFor(() -> prompt.length() > 0);
        assertEquals(View.GONE, settlement.getVisibility());
        // The server tells the room's RTM channel who won (message 115).
        RtmClient push = LiveJobs.serverPush();
        RtmChannel channel = push.createChannel(room.channelName, null);
        channel.join(null);
        channel.sendMessage(push.createMessage("{\"messageType\":115,\"data\":{\"rid\":" + room.id + ",\"pkId\":" + pk.id
                + ",\"pk_result\":[{\"uid\":\"" + room.ownerId + "\",\"is_winner\":1}]}}"), null);
        LiveJobs.waitFor(() -> settlement.getVisibility() == View.VISIBLE);
        push.release();

        OnScreen.shown(settlement);
        assertEquals(View.GONE, prompt.getVisibility());
        ImageView state = OnScreen.shown(activity.findViewById(R.id.iv_live_pk_start_state));
        assertEquals(R.drawable.ic_live_pk_top_state_punishment, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aGiftInTheRoomRaisesItsSideOfThePkBar() {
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

        assertEquals(66, pk.scoreA);
        assertEquals("66 我方 0 对方", drawnText(bar));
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
