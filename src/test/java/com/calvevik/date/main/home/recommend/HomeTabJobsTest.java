/*
 * Exercises the home tab and its popups under Robolectric against a StubServer started, and signed
 * into, for each test. Most tests host HomeFragment in a bare FragmentActivity and wait for the
 * child page it adds: the recommend screen by default, or the simple-style list when that style is
 * stored. Other tests build one piece directly, such as the activity banner, the first-recharge
 * dialog or HomeModel. Server state is seeded before the screen is built, so the first load
 * already sees it. Results are checked on the screen, in the adapters and in the server's recorded
 * state.
 */
package com.calvevik.date.main.home.recommend;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.HomeRecommendAdapter;
import com.calvevik.date.main.fragment.HomeFragment;
import com.calvevik.date.main.bean.FirstRechargeActivitiesBean;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.adapter.TvWallAdapter;
import com.calvevik.date.main.home.dialog.FirstRechargeActivityDialog;
import com.calvevik.date.main.home.view.HomeActivitiesImpl;
import com.calvevik.date.main.home.viewmodel.HomeModel;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.stubserver.HomeApi;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home tab: the recommend screen and its TV wall, greeting a user, the activity banner, the recharge popups. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabJobsTest {

    private StubServer server;
    private StubState.User me;
    /**
     * Home-video state of the server, read back to check likes.
     */
    private HomeVideoApi.HomeState home;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        home = HomeVideoApi.state(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hosts the home tab as MainActivity's page 0 and waits for its recommend screen. */
    private RecommendFragment openHomeTab() {
        // commitNow attaches the tab at once, so its child fragment manager can be polled right
        // after.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment tab = HomeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The recommend page can be added after the tab's own creation, so its tag is polled until
        // it appears.
        await(() -> tab.getChildFragmentManager().findFragmentByTag("RecommendFragment") != null);
        Fragment child = tab.getChildFragmentManager().findFragmentByTag("RecommendFragment");
        assertNotNull(child);
        return (RecommendFragment) child;
    }

    /**
     * Waits for the recommend page to add a child fragment and takes the first one as the list
     * page. It relies on that list being the first child.
     */
    private static RecyclerView recommendList(RecommendFragment page) {
        await(() -> !page.getChildFragmentManager().getFragments().isEmpty());
        Fragment list = page.getChildFragmentManager().getFragments().get(0);
        return list.requireView().findViewById(R.id.frag_re_rv);
    }

    @Test
    public void homeTabShowsTheRecommendListOfTheServer() {
        // Both members are female, so the signed-in male sees exactly these two; row 1 must then
        // show the second one added.
        server.state().addMember("小雨", 2, 1997, "杭州");
        server.state().addMember("小雪", 2, 1996, "南京");
        RecyclerView rv = recommendList(openHomeTab());
        assertEquals("小雪", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.item_recommend_nickname_tv));
        assertEquals(2, ((HomeRecommendAdapter) rv.getAdapter()).getData().size());
    }

    /** Job 5: with the simple style stored, the home tab is the list with banner and category rows; its switch goes back. */
    @Test
    public void simpleStyleHomeShowsTheRecommendListAndSwitchesBack() {
        server.state().addMember("小雨", 2, 1997, "杭州");
        // The style is stored app-wide, so the finally block resets it even when an assertion
        // fails, keeping later tests on the default style.
        AppSettings.getInstance().setAppStyle(true);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            HomeFragment tab = HomeFragment.newInstance();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            await(() -> tab.getChildFragmentManager().findFragmentByTag("HomeRecommendListFragment") != null);
            Fragment list = tab.getChildFragmentManager().findFragmentByTag("HomeRecommendListFragment");
            RecyclerView rv = list.requireView().findViewById(R.id.hr_list_rv);
            HomeJobs.row(rv, 2, 1);
            assertEquals(2, ((HomeRecommendAdapter) rv.getAdapter()).getData().size());
            // The toolbar switch first asks in a SingleMsgDialogFragment. Confirming it must put a
            // RecommendFragment into the home container and clear the simple-style flag.
            HomeJobs.tap(list.requireView(), R.id.hn_toolbar_right_tv);
            Fragment ask = list.getChildFragmentManager().findFragmentByTag("SingleMsgDialogFragment");
            HomeJobs.tap(ask.requireView(), R.id.dialog_comm_confirm_tv);
            await(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_home_container_fl) instanceof RecommendFragment);
            assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.fragment_home_container_fl) instanceof RecommendFragment);
            assertFalse(AppSettings.getInstance().isSimpleStyle());
        } finally {
            AppSettings.getInstance().setAppStyle(false);
        }
    }

    @Test
    public void tvWallShowsTheLatestGifts() {
        StubState.User a = server.state().addMember("小雨", 2, 1997, "杭州");
        StubState.User b = server.state().addMember("大伟", 1, 1990, "北京");
        // One gift record from a to b, gift id 1, count 3: the wall should list exactly this one
        // entry.
        LiveApi.GiftRecord gift = new LiveApi.GiftRecord();
        gift.fromId = a.id;
        gift.toId = b.id;
        gift.giftId = 1;
        gift.num = 3;
        LiveApi.of(server.state()).records.add(gift);
        RecommendFragment page = openHomeTab();
        RecyclerView wall = page.requireView().findViewById(R.id.tv_wall_tv);
        TvWallAdapter adapter = (TvWallAdapter) wall.getAdapter();
        await(() -> adapter.getRealItemCount() > 0);
        assertEquals(1, adapter.getRealItemCount());
        assertEquals(a.id, adapter.getItem(0).fromUserId);
        // Row 0 is read without scrolling, so it must already be laid out once the count turns
        // positive.
        View row = wall.getLayoutManager().findViewByPosition(0);
        // The expected text joins the gift's name, from the server's gift table under id 1, with "
        // x3" for the count.
        assertEquals(LiveApi.of(server.state()).gifts.get(1).name + " x3",
                OnScreen.read(row.findViewById(R.id.item_wall_gift_count_tv)));
    }

    @Test
    public void greetingARecommendedUserLikesThem() {
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        server.state().addMember("小雪", 2, 1996, "南京");
        // Row 0 is her, the first member added.
        View row = HomeJobs.row(recommendList(openHomeTab()), 2, 0);
        HomeJobs.tap(row, R.id.item_recommend_like_msg_cl);
        await(() -> home.liked(me.id).contains(her.id));
        assertTrue(home.liked(me.id).contains(her.id));
        // After the like, the row's label must change to 私信. The await polls the raw text, and the
        // assertion then reads it as shown.
        await(() -> "私信".equals(((TextView) row.findViewById(R.id.item_recommend_meet_like_msg_tv)).getText().toString()));
        assertEquals("私信", HomeJobs.read(row, R.id.item_recommend_meet_like_msg_tv));
    }

    @Test
    public void activityBannerShowsTheRunningActivitiesAndCloses() {
        StubState.Activity running = new StubState.Activity();
        running.id = 3;
        running.url = "http://h5/act/3";
        running.icon = "http://img/3.png";
        // Times are in seconds: started a minute ago and ending in an hour, so now falls inside
        // the running window.
        running.startTime = server.state().now() / 1000 - 60;
        running.endTime = server.state().now() / 1000 + 3600;
        server.state().activities.add(running);
        // The flag is set true first, so the close tap can be seen to clear it.
        FeatureFlags.isUpdateEnabled = true;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The banner is wired to the activity's lifecycle and asked to show directly, without
        // hosting the home tab.
        HomeActivitiesImpl banner = new HomeActivitiesImpl(activity, true);
        activity.getLifecycle().addObserver(banner);
        banner.showActivities();
        await(() -> activity.findViewById(R.id.banner_home_activities) != null);
        HomeJobs.tap(activity, R.id.iv_home_activities_close);
        assertFalse(FeatureFlags.isUpdateEnabled);
        // After closing, the banner view must be gone from the activity.
        assertNull(activity.findViewById(R.id.banner_home_activities));
    }

    @Test
    public void firstRechargePromoShowsTheOfferAndOpensTheRechargePage() {
        FirstRechargeActivitiesBean offer = new FirstRechargeActivitiesBean();
        // Every field of the offer is a string. send_money 66 should show as the sum, and the gift
        // should show as the second reward row with its name and x3.
        offer.setType("1");
        offer.setMoney("6");
        offer.setSend_money("66");
        offer.setFlower("10");
        FirstRechargeActivitiesBean.GiftOneBean gift = new FirstRechargeActivitiesBean.GiftOneBean();
        gift.setName("玫瑰");
        gift.setNum("3");
        offer.setGift_one(gift);
        Bundle args = new Bundle();
        args.putSerializable("bean", offer);
        FirstRechargeActivityDialog dialog = new FirstRechargeActivityDialog();
        dialog.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "FirstRechargeActivityDialog");
        // DialogFragment.show commits asynchronously; idling the main looper lets the dialog build
        // its window before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals("66", HomeJobs.read(root, R.id.tv_first_recharge_activities_sum_df));
        View second = HomeJobs.row(root.findViewById(R.id.rv_first_recharge_activities_df), 2, 1);
        assertEquals("玫瑰", HomeJobs.read(second, R.id.tv_first_recharge_activities_df));
        assertEquals("x3", HomeJobs.read(second, R.id.tv_first_recharge_activities_amount_item));
        HomeJobs.tap(root, R.id.tv_first_recharge_activities_recharge_df);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("page_index", -1));
    }

    @Test
    public void aRunningRechargeCampaignPopsUpTheRechargeDialog() {
        HomeApi.RechargeCampaign campaign = HomeApi.campaign(server.state());
        // Turns on the server's campaign with its money and coin values; HomeModel has to fetch it
        // and pop the dialog.
        campaign.running = true;
        campaign.money = "30";
        campaign.coin = 300;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeModel model = new HomeModel(activity, activity.getSupportFragmentManager());
        activity.getLifecycle().addObserver(model);
        // The schedule may post its request with a delay, which await lets run as time passes.
        model.scheduleRechargeActivity();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("RechargeActivityDialog") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RechargeActivityDialog"));
        // The server records the day the campaign was shown, keyed by his id; it must be today.
        assertEquals(server.state().today(), campaign.shownOn.get(me.id));
    }
}
