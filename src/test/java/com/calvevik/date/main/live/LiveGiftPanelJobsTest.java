/*
 * Drives the gift panel of a watched live room from end to end against the stub server. setUp
 * gives a fan 100 coins, opens a room for an anchor, signs the fan in and starts the live SDK, and
 * enterAndOpenGifts enters the room and opens the panel. The panel's pages are fragments nested
 * inside other fragments, so find and nextLevel search the fragment tree recursively. list and
 * pickFirstOf wait until items are bound and laid out before tapping them. Results are read back
 * from the stub's gift records through given, and from the fan's coins and backpack counts. Every
 * tap goes through the local tap, which first waits past the app's double-click guard.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.live.gift.GiftBackpackFragment;
import com.calvevik.date.main.live.gift.GiftFragment;
import com.calvevik.date.main.live.gift.GiftHomeFragment;
import com.calvevik.date.view.DoubleHitView;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveGiftApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The gift panel of the personal video room (job 11): a backpack gift, and a combo of one gift. */
@RunWith(RobolectricTestRunner.class)
public class LiveGiftPanelJobsTest {

    private StubServer server;
    private StubState state;
    private String token;
    private StubState.User fan;
    private StubState.User anchor;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        anchor = state.addMember("主播", 2, 1998, "杭州");
        fan = state.addMember("粉丝", 1, 1994, "上海");
        fan.coin = 100;
        room = LiveJobs.openRoom(server, anchor, 3, "晚上好");
        token = LiveJobs.signIn(server, fan);
        LiveJobs.signInIm(fan);
        LiveJobs.resetClickGuard();
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Enters the room as the app does and opens the gift panel from the bottom bar. */
    private LiveRoomListActivity enterAndOpenGifts() {
        LiveRoomListActivity activity = LiveJobs.enterWatching(token, room);
        LiveJobs.tap(activity.findViewById(R.id.iv_live_bottom_audience_gift));
        return activity;
    }

    /** Taps the gift category's tab and gives its gift list. */
    private static RecyclerView giftsTab(LiveRoomListActivity activity) {
        // A one-element array lets the lambda store the view it finds, since a captured local must
        // be effectively final.
        TabLayout[] tabs = new TabLayout[1];
        waitFor(() -> (tabs[0] = activity.findViewById(R.id.fragment_gift_home_tl)) != null && tabs[0].getTabCount() > 0);
        // Tab 0 is used as the gift category; in the real-object test the label adds a second tab.
        tap(tabs[0].getTabAt(0).view);
        return list(activity, false);
    }

    /** The gift list of the first page of the given kind, once it shows items. */
    private static RecyclerView list(LiveRoomListActivity activity, boolean backpack) {
        RecyclerView[] found = new RecyclerView[1];
        // Requires both the page's view and a non-empty adapter, because the fragment can exist
        // before the gift list has been bound.
        waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), backpack)) != null
                && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() > 0);
        return found[0];
    }

    private static RecyclerView find(List<Fragment> fragments, boolean backpack) {
        for (Fragment f : fragments) {
            // Gift pages and backpack pages are told apart by subclass, so a GiftFragment matches
            // only when being a GiftBackpackFragment equals the flag. Fragments whose view is not
            // created yet are skipped.
            if (f instanceof GiftFragment && (f instanceof GiftBackpackFragment) == backpack && f.getView() != null) {
                return f.getView().findViewById(R.id.fragment_gift_rv);
            }
            // Searches depth-first and returns the first match; only added fragments have their
            // child fragments searched.
            RecyclerView r = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), backpack) : null;
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Sums num rather than counting records, so one record of 10 gifts counts as 10. Unlike
     * flowers() in the share test, it does not filter by room.
     */
    private long given(int giftId) {
        synchronized (state) {
            return LiveApi.of(state).records.stream().filter(r -> r.giftId == giftId && r.toId.equals(anchor.id))
                    .mapToLong(r -> r.num).sum();
        }
    }

    @Test
    public void aBackpackGiftUsesUpTheItemAndNoCoins() {
        // The fan's backpack holds two of gift 3 and one of gift 4; sending one gift 3 should
        // leave one.
        LiveGiftApi.of(state).putInPack(fan.id, 3, 2);
        LiveGiftApi.of(state).putInPack(fan.id, 4, 1);
        LiveRoomListActivity activity = enterAndOpenGifts();
        waitFor(() -> activity.findViewById(R.id.fragment_gift_home_knapsack_rl) != null);
        tap(activity.findViewById(R.id.fragment_gift_home_knapsack_rl));
        pickFirstOf(list(activity, true), 3);
        tap(activity.findViewById(R.id.item_gift_recharge_give_tv));
        waitFor(() -> given(3) == 1);

        assertEquals(1, given(3));
        assertEquals(1, LiveGiftApi.of(state).inPack(fan.id, 3));
        // A backpack send spends the item and not coins, so the balance stays at 100.
        assertEquals(100, fan.coin);
    }

    @Test
    public void tappingTheComboButtonSendsTheGiftAgain() {
        // Sets the stub's dbClick flag on gifts.get(2); the combo button is then expected to show
        // after gift 2 is sent.
        LiveApi.of(state).gifts.get(2).dbClick = 1;
        LiveRoomListActivity activity = enterAndOpenGifts();
        pickFirstOf(giftsTab(activity), 2);
        tap(activity.findViewById(R.id.item_gift_recharge_give_tv));
        View combo = activity.findViewById(R.id.fragment_live_gift_double_hit_container);
        // One main-looper task at a time: the combo button shows when the send is answered.
        long end = System.currentTimeMillis() + 5000;
        // Stepping one task at a time lets the visibility check run between tasks. When nothing is
        // queued, the loop sleeps 10 ms so the server's answer can arrive.
        while (combo.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper main = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
            if (main.isIdle()) {
                sleep();
            } else {
                main.runOneTask();
            }
        }
        assertEquals(View.VISIBLE, combo.getVisibility());
        // Two taps on the combo button (a lifted finger calls hit()).
        DoubleHitView hit = activity.findViewById(R.id.gift_double_hit_view);
        // Two hits plus the first send should make three of gift 2 in all.
        hit.hit();
        hit.hit();
        waitFor(() -> given(2) == 3);

        assertEquals(3, given(2));
        // 100 - 3 × 10 = 70, at 10 coins per gift 2.
        assertEquals(70, fan.coin);
    }

    @Test
    public void aCountChosenFromTheMenuSendsThatManyGiftsAtTheirPrice() {
        LiveRoomListActivity activity = enterAndOpenGifts();
        pickFirstOf(giftsTab(activity), 2);
        tap(activity.findViewById(R.id.item_gift_recharge_give_num_tv));
        // The count menu opens as a PopupWindow, reached through the application shadow's latest
        // popup.
        RecyclerView counts = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gift_nums_pop_menu_list_rv);
        tap(counts.findViewHolderForAdapterPosition(1).itemView); // 10 十全十美
        tap(activity.findViewById(R.id.item_gift_recharge_give_tv));
        waitFor(() -> given(2) == 10);

        assertEquals(10, given(2));
        assertEquals(0, fan.coin); // 100 - 10 × 10
    }

    @Test
    public void aGiftBeyondTheBalanceOpensRecharge() {
        // 5 coins is below gift 2's price of 10.
        fan.coin = 5;
        LiveRoomListActivity activity = enterAndOpenGifts();
        pickFirstOf(giftsTab(activity), 2);
        tap(activity.findViewById(R.id.item_gift_recharge_give_tv));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment") != null);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment"));
        // Nothing may be recorded and no coins may move when recharge opens instead.
        assertEquals(0, given(2));
        assertEquals(5, fan.coin);
    }

    /** A real-object label's page offers its web page to a user who has not liked the real objects yet. */
    @Test
    public void theRealObjectTabOpensItsPageForOneWhoHasNotLikedThem() {
        LiveGiftApi.of(state).realObjectLabel = "实物";
        // The vote belongs to the anchor, not the fan, so the fan still counts as one who has not
        // liked the real objects.
        LiveGiftApi.of(state).realObjectVotes.add(anchor.id);
        // Points the config's real-object URL at the stub server so the URL of the opened page can
        // be compared below.
        state.config.addProperty("real_object_url", server.url() + "/real");
        com.calvevik.date.business.GlobalConfigManager config = com.calvevik.date.business.GlobalConfigManager.getInstance();
        // Loads the global config again on each poll until the app config carries the URL, before
        // the room is entered.
        waitFor(() -> {
            config.loadGlobalConfig(false);
            return config.getAppConfig() != null && config.getAppConfig().realObjectUrl != null;
        });
        LiveRoomListActivity activity = enterAndOpenGifts();
        TabLayout[] tabs = new TabLayout[1];
        waitFor(() -> (tabs[0] = activity.findViewById(R.id.fragment_gift_home_tl)) != null && tabs[0].getTabCount() == 2);
        tap(tabs[0].getTabAt(1).view);
        View[] like = new View[1];
        waitFor(() -> (like[0] = activity.findViewById(R.id.frag_real_object_btn_tv)) != null && like[0].isShown());
        tap(like[0]);

        // The tap starts an activity, and its intent's url extra must be the configured address.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url() + "/real", page.getStringExtra("url"));
    }

    /** A tap on the room above the open panel closes it; a tap on the panel itself leaves it open. */
    @Test
    public void aTapAboveTheOpenPanelClosesIt() {
        LiveRoomListActivity activity = enterAndOpenGifts();
        waitFor(() -> activity.findViewById(R.id.item_gift_recharge_num_tv) != null);
        // A tap inside the panel, on the balance text, must leave the panel open.
        View balance = OnScreen.shown(activity.findViewById(R.id.item_gift_recharge_num_tv));
        OnScreen.tapAt(balance);
        // Waits out the double-click guard before the touch below, so that touch is not dropped.
        LiveJobs.pastClickGuard();
        assertTrue(OnScreen.shown(activity.findViewById(R.id.item_gift_recharge_give_tv)).isShown());

        int[] panel = new int[2];
        ((View) activity.findViewById(R.id.dialog_gift_container_fl)).getLocationInWindow(panel);
        // Touches the middle of the window's width, halfway down to the panel's top; for example,
        // a panel top at 1200 gives a touch at y 600, above the panel.
        OnScreen.touchAt(balance, balance.getRootView().getWidth() / 2f, panel[1] / 2f);
        // Closing the panel removes its views, so findViewById returns null rather than a hidden
        // view.
        waitFor(() -> activity.findViewById(R.id.item_gift_recharge_give_tv) == null);

        assertEquals(null, activity.findViewById(R.id.item_gift_recharge_give_tv));
    }

    /** The panel tells how many coins of gifts the sender still needs for the next level. */
    @Test
    public void thePanelShowsHowFarTheNextGiftLevelIs() {
        // A 300-coin record from the fan to the fan; given() ignores it because it is not
        // addressed to the anchor. With it, the expected hint names level 1 and 700.
        LiveApi.GiftRecord sent = new LiveApi.GiftRecord();
        sent.fromId = fan.id;
        sent.toId = fan.id;
        sent.giftId = 4;
        sent.num = 1;
        sent.coin = 300;
        LiveApi.of(state).records.add(sent);
        LiveRoomListActivity activity = enterAndOpenGifts();
        String hint = activity.getString(R.string.user_next_level_hint, "1", "700");
        TextView[] next = new TextView[1];
        waitFor(() -> (next[0] = nextLevel(activity.getSupportFragmentManager().getFragments())) != null
                && hint.contentEquals(next[0].getText()));
        // The gift the panel selects first flashes its price ("+66") over the line for 3 s.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        // After the flash, the line must show the level hint again.
        waitFor(() -> hint.contentEquals(next[0].getText()));

        assertEquals(hint, next[0].getText().toString());
    }

    /** The gift panel's next-level line. */
    private static TextView nextLevel(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof GiftHomeFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.layout_gift_box_next_level_des_tv);
            }
            TextView inner = f.isAdded() ? nextLevel(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the gift's cell in the grid (which lays out at least two cells), as a finger does. */
    private static void pickFirstOf(RecyclerView list, int giftId) {
        // The cast assumes the gift list's adapter is a BaseQuickAdapter over GiftBean.ListBean,
        // whose items carry the ids being searched.
        com.chad.library.adapter.base.BaseQuickAdapter<com.calvevik.date.main.bean.GiftBean.ListBean, ?> adapter =
                (com.chad.library.adapter.base.BaseQuickAdapter<com.calvevik.date.main.bean.GiftBean.ListBean, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getId() == giftId) {
                int position = i;
                // Waits until at least two cells are laid out and the gift's position has a view
                // holder; only laid-out positions have one.
                waitFor(() -> list.getChildCount() >= 2 && list.findViewHolderForAdapterPosition(position) != null);
                tap(list.findViewHolderForAdapterPosition(position).itemView);
                // A selected cell gets a background, so a non-null background shows that the tap
                // selected it.
                assertTrue(list.findViewHolderForAdapterPosition(position).itemView.getBackground() != null);
                return;
            }
        }
        // Reached only when no listed item has the id.
        throw new AssertionError("gift " + giftId + " not listed");
    }

    /** Taps a view shown on the screen, after the app's fast double-click guard has passed. */
    private static void tap(View view) {
        // Each tap first waits past the guard, so taps made close together in a test are not
        // dropped as double clicks.
        LiveJobs.pastClickGuard();
        OnScreen.tap(view);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again rather than clearing it.
            Thread.currentThread().interrupt();
        }
    }
}
