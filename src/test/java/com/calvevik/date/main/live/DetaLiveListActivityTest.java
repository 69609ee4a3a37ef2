/*
 * Checks the rankings against a stub server whose gift records are written straight into LiveApi's
 * state. setUp adds five female members and a signed-in fan. The fan sends each member one gift:
 * 520 coins to 大红, 66 to 小花, 30 to 三妹, 20 to 四妹 and 10 to 五妹. That gives the charm order 大红, 小花,
 * 三妹, 四妹, 五妹. The tests read that order from the rankings screen and from a room's hour ranking.
 * They also check the rich list's yesterday tab against one record moved back a day.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.live.fragment.RichListFragment;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rankings (job 3): the charm ranking heads with the anchor who received the most; from the fourth on, a list. In a
 * room, the hour ranking shows the room anchor's place, the first three and the rest, and its 更多 opens the rankings.
 */
@RunWith(RobolectricTestRunner.class)
public class DetaLiveListActivityTest {

    private StubServer server;
    private StubState.User small;
    private StubState.User fan;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        small = s.addMember("小花", 2, 1998, "杭州");
        StubState.User big = s.addMember("大红", 2, 1997, "苏州");
        fan = s.addMember("粉丝", 1, 1995, "上海");
        LiveJobs.signInToken(server, fan);
        // The gifts are added while holding the state's monitor, the lock the tests hold whenever
        // they touch the stub's state.
        synchronized (s) {
            LiveApi.LiveState live = LiveApi.of(s);
            gift(live, s, fan, small, 66);
            gift(live, s, fan, big, 520);
            gift(live, s, fan, s.addMember("三妹", 2, 1999, "南京"), 30);
            gift(live, s, fan, s.addMember("四妹", 2, 1996, "宁波"), 20);
            gift(live, s, fan, s.addMember("五妹", 2, 1995, "无锡"), 10);
        }
    }

    /**
     * Appends one record of gift 1 and count 1 at the stub's current time; only the coin amount
     * differs between records, so it alone decides the ranking.
     */
    private static void gift(LiveApi.LiveState live, StubState s, StubState.User from, StubState.User to, int coin) {
        LiveApi.GiftRecord rec = new LiveApi.GiftRecord();
        rec.fromId = from.id;
        rec.toId = to.id;
        rec.giftId = 1;
        rec.num = 1;
        rec.coin = coin;
        rec.time = s.now();
        live.records.add(rec);
    }

    @After
    public void tearDown() {
        com.vellarex.live.LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void theCharmRankingHeadsWithTheAnchorWhoReceivedMost() {
        DetaLiveListActivity activity = Robolectric.buildActivity(DetaLiveListActivity.class).setup().get();
        TextView first = activity.findViewById(R.id.net_list_highest_nickname_tv);
        TextView second = activity.findViewById(R.id.net_list_intermediate_nickname_tv);
        // The names arrive from the server after setup, so the test waits for the top slot to read
        // 大红 before checking.
        LiveJobs.waitFor(() -> "大红".contentEquals(first.getText()));

        assertEquals("大红", OnScreen.read(first));
        assertEquals("小花", OnScreen.read(second));
        assertEquals("三妹", OnScreen.read(activity.findViewById(R.id.live_reward_list_primary_nickname_tv)));
        RecyclerView rest = activity.findViewById(R.id.rv_net_list);
        // The first three places have their own slots, so with five anchors the list holds exactly
        // two rows: 四妹 (20) and 五妹 (10).
        LiveJobs.waitFor(() -> rest.getChildCount() == 2);
        assertEquals("四妹", OnScreen.read(rest.getChildAt(0).findViewById(R.id.tv_item_net_list_name)));
        assertEquals("五妹", OnScreen.read(rest.getChildAt(1).findViewById(R.id.tv_item_net_list_name)));
    }

    /** 财富榜 opens on 昨日榜: yesterday's givers, not today's. */
    @Test
    public void theRichRankingsYesterdayTabShowsYesterdaysGivers() {
        StubState s = server.state();
        synchronized (s) {
            StubState.User rich = s.addMember("昨日大户", 1, 1990, "北京");
            gift(LiveApi.of(s), s, rich, small, 1000);
            // Moves the newest record back by 86,400,000, a day in milliseconds, so its 1000 coins
            // count for yesterday and not today.
            LiveApi.of(s).records.get(LiveApi.of(s).records.size() - 1).time -= 86400000L;
        }
        DetaLiveListActivity activity = Robolectric.buildActivity(DetaLiveListActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // Tab 2 is the rich ranking, the third page of the pager.
        OnScreen.tap(tabs.getTabAt(2).view);
        // The rich list lives among the child fragments of the fragment tagged
        // DetaLiveListFragment; get() throws if none is a RichListFragment.
        View rich = activity.getSupportFragmentManager().findFragmentByTag("DetaLiveListFragment")
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RichListFragment).findFirst().get().getView();
        TextView first = rich.findViewById(R.id.net_list_highest_nickname_tv);
        TextView second = rich.findViewById(R.id.net_list_intermediate_nickname_tv);
        // The pager slides to 财富榜 frame by frame, as a device draws it.
        View pager = activity.findViewById(R.id.net_list_vp);
        // Each poll calls computeScroll to move the scroller one step. The pager has arrived when
        // scrollX is twice its width: with a width of 480, that is 960, page index 2.
        LiveJobs.waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == 2 * pager.getWidth() && "昨日大户".contentEquals(first.getText());
        });
        assertEquals("昨日大户", OnScreen.read(first));
        // Only 昨日大户 gave yesterday, so the second slot shows the empty text.
        assertEquals(activity.getString(R.string.net_list_empty), OnScreen.read(second));
    }

    @Test
    public void theRoomsHourRankingShowsTheAnchorsPlaceTheFirstThreeAndTheRestAndMoreOpensTheRankings() {
        LiveJobs.signInIm(fan);
        LiveJobs.startLiveSdk();
        LiveApi.Room room = LiveJobs.openRoom(server, small, 3, "小时榜");
        // Gives 小花 a wish for ten of gift 1, so the wish list banner shows under the hour mark
        // when it is tapped.
        LiveApi.Wish roses = new LiveApi.Wish();
        roses.giftId = 1;
        roses.want = 10;
        synchronized (server.state()) {
            LiveApi.of(server.state()).wishes.computeIfAbsent(small.id, k -> new java.util.ArrayList<>()).add(roses);
        }
        LiveRoomListActivity activity = LiveJobs.enterWatching(LiveJobs.signIn(server, fan), room);
        View top = activity.findViewById(R.id.iv_reward_top);
        View wishes = activity.findViewById(R.id.fl_personal_live_wish_list_banner_container);
        // The tap needs a laid-out target and a visible banner, so the test waits for both.
        LiveJobs.waitFor(() -> top.getWidth() > 0 && wishes.isShown());
        // A finger on the hour mark, the anchor's wish list's banner showing under it.
        LiveJobs.tapAt(top);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the hour ranking opens, not the wish list", dialog instanceof com.calvevik.date.dialog.LiveHourListDialog);
        TextView name = dialog.findViewById(R.id.tv_anchor_name);
        RecyclerView rows = dialog.findViewById(R.id.recycle_ranking);
        // Three rows are expected: the first holds the top places, and 四妹 and 五妹 take one row
        // each.
        LiveJobs.waitFor(() -> name.getText().length() > 0 && rows.getChildCount() == 3);

        assertEquals("小花", OnScreen.read(name));
        // The anchor's own place: in the row at the bottom that holds the name (the list's rows hold the same id).
        View mine = (View) name.getParent().getParent();
        // 小花's 66 coins are second only to 大红's 520, shown as "02".
        assertEquals("02", OnScreen.read(mine.findViewById(R.id.tv_hour_list_ranking)));
        assertEquals("大红", OnScreen.read(rows.getChildAt(0).findViewById(R.id.tv_top1_anchor_name)));
        assertEquals("小花", OnScreen.read(rows.getChildAt(0).findViewById(R.id.tv_top2_anchor_name)));
        assertEquals("四妹", OnScreen.read(rows.getChildAt(1).findViewById(R.id.tv_hour_list_anchor_name)));
        assertEquals("05", OnScreen.read(rows.getChildAt(2).findViewById(R.id.tv_hour_list_ranking)));
        // The 更多 link is expected to start DetaLiveListActivity, checked through the next started
        // intent.
        LiveJobs.tap(dialog.findViewById(R.id.tv_more_list));
        assertEquals(DetaLiveListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
