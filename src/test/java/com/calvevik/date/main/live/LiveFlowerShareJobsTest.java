/*
 * Exercises a viewer inside an anchor's live room through the LiveJobs helpers. setUp creates the
 * anchor, a viewer with 5 coins, the room and a fan team owned by the anchor. It then signs the
 * viewer in to the app and to IM and starts the live SDK. Each test enters the room with
 * enterWatching, taps a view or calls the share callback, then polls until the expected gift
 * record, coin balance, toast or team membership appears. tearDown resets RxJava's scheduler
 * hooks, because one test replaces the computation scheduler, then releases the live SDK and stops
 * the server.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.tap;
import static com.calvevik.date.main.live.LiveJobs.waitFor;

import android.view.View;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveGiftApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** In the personal video room as a viewer: the free flower (job 12), the fan group (job 21), sharing the live (job 22). */
@RunWith(RobolectricTestRunner.class)
public class LiveFlowerShareJobsTest {

    private StubServer server;
    private StubState state;
    private String token;
    private StubState.User viewer;
    private StubState.User anchor;
    private LiveApi.Room room;
    private MessageApi.Team fans;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        anchor = state.addMember("主播", 2, 1998, "杭州");
        viewer = state.addMember("观众", 1, 1995, "上海");
        // 5 coins is the baseline the tests check against: one flower takes the balance to 4, and
        // a rewarded share takes it to 6.
        viewer.coin = 5;
        room = LiveJobs.openRoom(server, anchor, 3, "晚上好");
        synchronized (state) {
            fans = MessageApi.addTeam(state, "主播的粉丝团", anchor);
        }
        token = LiveJobs.signIn(server, viewer);
        LiveJobs.signInIm(viewer);
        LiveJobs.resetClickGuard();
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Releasing the live SDK and resetting the hooks before the next test's setUp keeps that
        // test from inheriting this one's clock or SDK session.
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Flowers (gift 0) the viewer has given the anchor in this room, as the server recorded them. */
    private long flowers() {
        // Counts matching records rather than summing num, and holds the state lock so the stream
        // does not read records while the server is writing to them.
        synchronized (state) {
            return LiveApi.of(state).records.stream()
                    .filter(r -> r.giftId == 0 && r.roomId == room.id && r.toId.equals(anchor.id)).count();
        }
    }

    @Test
    public void theFlowerIconSendsOneFlowerToTheAnchor() {
        LiveRoomListActivity activity = LiveJobs.enterWatching(token, room);
        tap(activity.findViewById(R.id.iv_live_bottom_flower));
        // The server writes the gift record after the tap's request arrives, so the test polls for
        // it.
        waitFor(() -> flowers() == 1);

        assertEquals(1, flowers());
        // The single flower cost one coin of the viewer's 5.
        assertEquals(4, viewer.coin);
    }

    @Test
    public void aFinishedShareSendsTheShareFlower() {
        LiveRoomListActivity activity = LiveJobs.enterWatching(token, room);
        // The share dialog marks the share as a live share when it hands the picture to WeChat; WeChat's
        // answer reaches the app's share callback.
        PreferenceStore.setBoolean("is_live_share", true);
        // Calls the share callback directly with null, as a finished share would, so neither the
        // share dialog nor the other app is involved.
        PayRecordManager.getInstance().getCallback().onShareSuccess(null);
        waitFor(() -> flowers() == 1);

        assertEquals(1, flowers());
    }

    @Test
    public void theShareActivityShowsTheFlowerHintItsPopUpTodayAndAShareEarnsAFlower() {
        // The pop-up comes a minute after the hint: the room's timers run on a clock the test moves.
        TestScheduler clock = new TestScheduler();
        // Every RxJava computation-scheduler use now runs on the test clock, so the room's delayed
        // timers fire only when advanceTimeBy is called; tearDown's reset undoes this.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LiveRoomListActivity activity = LiveJobs.enterWatching(token, room);
        View hint = activity.findViewById(R.id.tv_live_bottom_audience_share_send_flower);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        // 61 seconds goes one second past the minute delay, so the pop-up's timer has fired.
        clock.advanceTimeBy(61, TimeUnit.SECONDS);
        waitFor(() -> LiveJobs.inDialog(R.id.tv_share_activities_time) != null);
        // The activity period is expected to run from today to today, in yyyy.MM.dd form and the
        // device's default locale.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
        assertEquals("活动时间：" + today + "-" + today, LiveJobs.read((TextView) LiveJobs.inDialog(R.id.tv_share_activities_time)));
        // Taking part in the share activity (the pop-up's button) reports the share.
        LiveJobs.tapInDialog(R.id.btn_share_activities_participate_now);
        // The toast appears only once the share has been answered, so waiting for it covers the
        // server round trip.
        waitFor(() -> "分享成功，获得1朵鲜花".equals(String.valueOf(ToastUtils.getLastText())));

        OnScreen.shown(hint);
        // shareLog must hold exactly one entry, for this viewer, so the share was reported once.
        assertEquals(Collections.singletonList(viewer.id), LiveGiftApi.of(state).shareLog);
        // The balance went from 5 to 6 because of the share.
        assertEquals(6, viewer.coin);
        assertEquals("分享成功，获得1朵鲜花", String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void aFollowerJoinsTheAnchorsFanGroup() {
        LiveRoomListActivity activity = LiveJobs.enterWatching(token, room);
        TextView status = activity.findViewById(R.id.tv_live_top_group_status);
        waitFor(() -> "主播".contentEquals(
                ((TextView) activity.findViewById(R.id.tv_live_top_anchor_name)).getText()));
        // Before the viewer follows the anchor, the group status view acts as a follow button.
        tap(status); // follow first
        waitFor(() -> MeApi.state(state).follows
                .getOrDefault(viewer.id, Collections.emptySet()).contains(anchor.id));
        // Once the follow has landed, the same view shows the join-group text, and only then does
        // a second tap join the group.
        waitFor(() -> activity.getString(R.string.join_group).contentEquals(status.getText()));
        tap(status);
        waitFor(() -> activity.getString(R.string.already_join_group).contentEquals(status.getText()));

        assertTrue(fans.members.containsKey(viewer.id));
        // Besides the stub's member map, the IM SDK's own team record must also show the viewer as
        // a member.
        assertTrue(NIMClient.getService(TeamService.class).queryTeamBlock(fans.id).isMyTeam());
        assertEquals(activity.getString(R.string.already_join_group), LiveJobs.read(status));
    }
}
