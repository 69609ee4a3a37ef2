/*
 * Robolectric tests for banners shown outside the room screens: a global gift banner on the live
 * home tab, a room-activity banner, and an hour-list reward dialog. Each test starts from the same
 * setUp. It starts a StubServer, signs in, adds an anchor member, opens that anchor's room and
 * starts the live SDK. The test then builds a bare FragmentActivity, triggers its banner, and
 * checks either the text shown or the Intent the tap starts. The room's id must reach that Intent.
 * Only the home-tab host is kept in a field, so tearDown can walk that one through its lifecycle
 * before releasing the SDK and stopping the server.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftListFloatingBean;
import com.calvevik.date.main.fragment.BlindDateNewFragment;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.main.live.view.HourListRewardManager;
import com.calvevik.date.main.live.view.LiveActivitiesImpl;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Banners outside the room screens: global gift banners on the live home tab (job 4), room activities and hour-list rewards (job 23). */
@RunWith(RobolectricTestRunner.class)
public class LiveBannerJobsTest {

    private StubServer server;
    private StubState.User me;
    /**
     * The anchor's room opened in setUp. Its id is the value every banner or reward must carry
     * into the started Intent's "id" extra.
     */
    private LiveApi.Room room;
    /**
     * Set only by homeTab(). It stays null in the activity and reward tests, and tearDown checks
     * it before destroying.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        // The server is pointed at first because signIn and openRoom both go through it. The
        // anchor must exist before openRoom, since the room is opened for that member.
        server = StubServer.start(0).pointApp();
        me = HomeJobs.signIn(server);
        StubState.User anchor = server.state().addMember("小美", 2, 1998, "杭州");
        room = LiveJobs.openRoom(server, anchor, 3, "晚上好");
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        // Leaving the tab ends its banner (the floating queue is process-wide).
        if (host != null) {
            // Walks the activity through pause, stop and destroy in that order, so the fragment
            // receives the same callbacks it gets when the user leaves the tab.
            host.pause().stop().destroy();
        }
        // Releases the live SDK started by LiveJobs.startLiveSdk() in setUp. The server is stopped
        // last, after everything that may still call it.
        LiveManager.getInstance().release();
        server.stop();
    }

    /** The live home tab (blind-date tab) hosted as the main screen hosts it. */
    private FragmentActivity homeTab() {
        // setup() drives create, start and resume, so the fragment added next attaches to a
        // resumed activity.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // commitNow adds the fragment synchronously, so its views can be found by id as soon as
        // this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BlindDateNewFragment()).commitNow();
        return activity;
    }

    /** A floating message as a room's effects layer queues it (it frees the queue first). */
    private static void post(int type, String rid, String nickname, String text) {
        // The type selects the kind of floating message: these tests post 4 for a gift banner and
        // 2 for a level-up notice. For a gift banner, the hint text is built from nickname,
        // anchorName, giftNum 2 and giftName. msgText stays empty.
        GiftListFloatingBean bean = new GiftListFloatingBean();
        bean.type = type;
        bean.rid = rid;
        bean.userId = "900001";
        bean.nickname = nickname;
        bean.msgText = text;
        bean.anchorName = "小美";
        bean.giftName = "跑车";
        bean.giftNum = 2;
        LiveFloatingManager.getInstance().onGiftMsgConsumed();
        LiveFloatingManager.getInstance().addGiftListMsg(bean);
    }

    @Test
    public void aGlobalGiftBannerOnTheLiveHomeTabOpensThatRoom() {
        FragmentActivity activity = homeTab();
        // The room id goes in as a String, because the bean's rid field holds text.
        post(4, String.valueOf(room.id), "阿杰", "");
        TextView hint = activity.findViewById(R.id.gift_global_floating_hint_tv);
        // The queue delivers to the tab asynchronously, so the test waits until the hint has any
        // text before it compares it.
        HomeJobs.await(() -> hint.getText().length() > 0);
        assertEquals("阿杰送给小美 2个跑车", hint.getText().toString());

        // The go-look button must start LiveRoomListActivity for the banner's room. getIntExtra
        // defaults to 0, so a missing "id" extra fails the assertion below.
        activity.findViewById(R.id.ll_gift_global_go_look_live).performClick();
        // peek waits without consuming the Intent; getNextStartedActivity then takes it.
        HomeJobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(room.id, started.getIntExtra("id", 0));
        assertEquals("跑车", started.getStringExtra("gift_name"));
    }

    @Test
    public void levelUpNoticesAreNotShownOnTheHomeTab() {
        FragmentActivity activity = homeTab();
        // The level-up notice goes first with an empty rid. The gift banner posted after it must
        // be the one that reaches the hint.
        post(2, "", "阿杰", "阿杰升到了10级");
        post(4, String.valueOf(room.id), "阿花", "");
        TextView hint = activity.findViewById(R.id.gift_global_floating_hint_tv);
        HomeJobs.await(() -> hint.getText().length() > 0);

        assertEquals("阿花送给小美 2个跑车", hint.getText().toString());
        // An empty upgrade view shows that the type 2 notice was never rendered on the home tab.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_user_upgrade)).getText().toString());
    }

    @Test
    public void aRoomActivityBannerOpensItsPageInTheActivitiesDialog() {
        StubState.Activity act = new StubState.Activity();
        act.id = 2;
        act.url = "http://127.0.0.1/act/spring";
        // The server clock is in milliseconds, so it is divided by 1000 to get seconds. Starting
        // one minute back and ending an hour later makes the activity current. For example, now =
        // 1,000,000 ms gives start 940 and end 4540.
        act.startTime = server.state().now() / 1000 - 60;
        act.endTime = act.startTime + 3600;
        server.state().activities.add(act);
        // This activity is not stored in host, so tearDown does not destroy it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_personal_live_layout, null);
        activity.setContentView(root);
        // As PersonalLiveFragment builds it for an audience member (page 2).
        new LiveActivitiesImpl(activity, root, 2, false, anchorId(), String.valueOf(room.id));
        Banner<?, ?> banner = root.findViewById(R.id.banner_live_activities);
        // Two stages are awaited: first the adapter is set, then the ViewPager2's pages are laid
        // out so a child exists to tap.
        HomeJobs.await(() -> banner.getAdapter() != null);
        HomeJobs.await(() -> pages(banner).getChildCount() > 0);

        OnScreen.tap(pages(banner).getChildAt(0));
        // The dialog is looked up by the tag it is shown under. Its inner page fragment is in the
        // dialog's child manager under a tag with different capitalisation.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("liveActivitiesDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        androidx.fragment.app.Fragment page = dialog.getChildFragmentManager().findFragmentByTag("LiveActivitiesDialogFragment");
        assertEquals(act.url, page.getArguments().getString("url"));
        assertEquals(String.valueOf(room.id), page.getArguments().getString("rid"));
    }

    @Test
    public void anHourListRewardFromAnotherRoomLeadsIntoThatRoom() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The reward names the test room and top place 1 with 520 coins. The dialog text below is
        // expected to carry both the rank 1 and the 520.
        JSONObject reward = JSONObject.parseObject("{\"top\":1,\"user_id\":\"" + anchorId() + "\","
                + "\"userinfo\":{\"name\":\"小美\",\"avatar\":\"\"},\"room\":{\"id\":" + room.id + "},"
                + "\"act\":[{\"top\":1,\"coin\":520}]}");
        // The room page this viewer watches is another room (10).
        new HourListRewardManager(activity, 10, false, activity.getSupportFragmentManager()).showReward(reward, false);
        // Runs the main looper so the dialog commit and its layout finish before the dialog is
        // looked up.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HourListFlowerRewardDia");
        TextView text = dialog.getDialog().findViewById(R.id.tv_top1_reward_content);
        assertEquals("小美登上小时榜第1名，获得520朵鲜花奖励", OnScreen.read(text));

        // The look-live button must lead into the room named in the reward JSON, not into room 10
        // that the viewer is watching.
        OnScreen.tap(dialog.getDialog().findViewById(R.id.btn_look_live));
        HomeJobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(room.id, started.getIntExtra("id", 0));
    }

    private static void idle() {
        // Advances the main looper clock by 300 ms, running any task posted or delayed within that
        // window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private String anchorId() {
        // The anchor's member id, as recorded on the room when setUp opened it.
        return room.ownerId;
    }

    private static RecyclerView pages(Banner<?, ?> banner) {
        // The cast relies on ViewPager2 keeping its internal RecyclerView as its first child,
        // which is where the banner pages live.
        return (RecyclerView) banner.getViewPager2().getChildAt(0);
    }
}
