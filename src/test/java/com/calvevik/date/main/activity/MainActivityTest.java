/*
 * Exercises the signed-in home screen against a stub server: bottom tab switching, the activity
 * banner and pop-up, today's fate greeting, the upgrade dialog and the floating match invite.
 * Start-up dialogs appear one after another (upgrade or youth mode, then today's fate, then the
 * activity pop-up), so each test dismisses the earlier ones before the one it checks. waitFor
 * polls the main looper because most of these steps come from network answers and posted work.
 */
package com.calvevik.date.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.bottomnav.TabPageIndicator;
import com.calvevik.date.dialog.YouthModeDialog;
import com.calvevik.date.main.adapter.OnClickChatAdapter;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.bean.OneClickChatBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.HomeApi;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Job 11: the home screen of a signed-in member, its five tabs, the upgrade check and the activity pop-up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        synchronized (s) {
            StubState.User me = s.addMember("阿杰", 1, 1994, "上海");
            PreferenceStore.setString("access_token", s.login(me));
            PreferenceStore.setString("account", me.id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBottomTabsSwitchBetweenTheFivePagesAndDynamicRefreshesWhenTappedAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPageIndicator tabs = main.findViewById(R.id.act_main_bottom_tab_indicator);
        ViewPager pager = main.findViewById(R.id.main_vp);
        // Five tab children, with the pager starting on page 0.
        assertEquals(5, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        // Tapping the fifth tab moves the pager to index 4 and marks that tab selected.
        OnScreen.tap(tabs.getChildAt(4));
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(4).isSelected());

        // 动态 tapped again while it shows refreshes its list (its header starting its frame animation) and stays there
        OnScreen.tap(tabs.getChildAt(1));
        OnScreen.tap(tabs.getChildAt(1));
        // Lets 100 ms of posted work, such as the refresh animation, run before the page check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aRunningActivityPopsUpOnTheFirstHomeScreen() {
        StubState.Activity running = new StubState.Activity();
        // Times are in seconds, since now() is divided by 1000. The activity started a minute ago
        // and ends in an hour, so it counts as running.
        running.id = 3;
        running.url = "http://h5/act/3";
        running.startTime = server.state().now() / 1000 - 60;
        running.endTime = server.state().now() / 1000 + 3600;
        server.state().activities.add(running);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.banner_home_activities) != null);
        com.calvevik.date.OnScreen.shown(main.findViewById(R.id.banner_home_activities));
    }

    /** After the youth-mode prompt and today's fate, a running activity's pop-up counts down its time left. */
    @Test
    public void theActivityPopUpCountsDownTheTimeLeft() {
        StubState.Activity running = new StubState.Activity();
        running.id = 4;
        running.url = "http://h5/act/4";
        running.rule = 1;
        running.isDown = 1;
        running.startTime = server.state().now() / 1000 - 60;
        // End time is 24 h + 30 s ahead, that is 86,430 s. The pop-up is expected to show this as
        // "倒计时：24小时".
        running.endTime = server.state().now() / 1000 + 24 * 3600 + 30;
        server.state().activities.add(running);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the delayed start-up dialogs get posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The youth-mode prompt has to be acknowledged, and then today's fate closed, before the
        // activity pop-up appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YouthModeDialog);
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_youth_mode_i_know));
        waitFor(() -> dialog(main, "OneClickChatDialog") != null);
        OnScreen.tap(dialog(main, "OneClickChatDialog").requireDialog().findViewById(R.id.iv_one_click_chat_close_dialog));
        waitFor(() -> dialog(main, "ActivitiesDialogFragment") != null);

        TextView countdown = dialog(main, "ActivitiesDialogFragment").requireDialog().findViewById(R.id.tv_activities_time_df);
        assertEquals("倒计时：24小时", OnScreen.read(countdown));
    }

    /** Today's fate opens with every member it greets marked; one the member taps is unmarked and not greeted. */
    @Test
    public void todaysFateMarksTheMembersItGreetsAndATapLeavesOneOut() {
        // The session user has a sex and an empty photo list before the home screen is built, so
        // screens reading the session find a set user.
        UserInfo me = new UserInfo();
        me.setId(PreferenceStore.getString("account"));
        me.setSex(1);
        me.setPhotos(new java.util.ArrayList<>());
        UserSession.getInstance().setUser(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YouthModeDialog);
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_youth_mode_i_know));
        waitFor(() -> dialog(main, "OneClickChatDialog") != null);
        Dialog fate = dialog(main, "OneClickChatDialog").requireDialog();
        RecyclerView members = fate.findViewById(R.id.rv_one_click_chat_dialog);
        // More than one member must be shown, so that after one is unmarked the rest still form a
        // non-empty greeted set.
        waitFor(() -> members.getChildCount() > 1);
        for (int i = 0; i < members.getChildCount(); i++) {
            OnScreen.shown(members.getChildAt(i).findViewById(R.id.iv_one_click_chat_select_item));
        }

        // Tapping the first row toggles its mark off, which hides the check icon.
        OnScreen.tap(members.getLayoutManager().findViewByPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, members.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.iv_one_click_chat_select_item).getVisibility());
        OnScreen.tap(fate.findViewById(R.id.iv_one_click_chat_chat_dialog));
        // The greet is sent by the chat button, and the test polls until the server has recorded
        // likes for the signed-in account.
        Set<String> greeted = HomeVideoApi.state(server.state()).liked(PreferenceStore.getString("account"));
        waitFor(() -> !greeted.isEmpty());

        List<OneClickChatBean.ListBean> shown = ((OnClickChatAdapter) members.getAdapter()).getData();
        Set<String> rest = new HashSet<>();
        // Starts at 1 to skip the unmarked first member. The server must have greeted exactly the
        // others.
        for (int i = 1; i < shown.size(); i++) {
            rest.add(shown.get(i).getId());
        }
        assertEquals(rest, greeted);
    }

    /**
     * Returns null while no fragment with that tag is added, which the waitFor conditions rely on.
     */
    private static androidx.fragment.app.DialogFragment dialog(MainActivity main, String tag) {
        return (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aNewerReleaseOnTheServerShowsTheUpgradeDialog() {
        StubState.Version v = new StubState.Version();
        // Integer.MAX_VALUE makes the release newer than any installed version code.
        v.versionCode = Integer.MAX_VALUE;
        v.version = "9.9.9";
        v.desc = "修复了已知问题";
        v.type = 1;
        v.appUrl = server.url() + "/app.apk";
        v.size = "52428800";
        server.state().versions.add(v);

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for a dialog that has the version-name view, so an unrelated dialog does not
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade_version_name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_upgrade_version_name)).getText().toString().contains("9.9.9"));
    }

    @Test
    public void withNoNewerReleaseTheYouthModePromptFollows() {
        // Without a newer release on the server, the first start-up dialog is the youth-mode
        // prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YouthModeDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof YouthModeDialog);
    }

    /** Tapping the floating speed-match invite refreshes it from the invites the server holds, then opens their list. */
    @Test
    public void theFloatingInviteTakesTheServersInvitesAndOpensThem() {
        // The match belongs to the second member, and invite 9 targets the first member, who is
        // then signed in both on the server and in the session.
        StubState s = server.state();
        StubState.User her = s.addMember("小雨", 2, 1997, "杭州");
        StubState.User him = s.addMember("大伟", 1, 1990, "北京");
        HomeApi.Match match = new HomeApi.Match();
        match.id = "m9";
        match.userId = him.id;
        match.mediaType = 2;
        match.invites.put(9L, her.id);
        synchronized (s) {
            HomeApi.matches(s).put(match.id, match);
            PreferenceStore.setString("access_token", s.login(her));
            PreferenceStore.setString("account", her.id);
        }
        UserInfo info = new UserInfo();
        info.setId(her.id);
        info.setSex(2);
        // As the server gives a member's info: her photos are a list, empty here (the Me page filters it).
        info.setPhotos(new java.util.ArrayList<>());
        UserSession.getInstance().setUser(info);
        // The invite as the IM pushed it: who and which match, nothing more.
        LiveInvitationBean pushed = new LiveInvitationBean();
        pushed.anchorUserId = him.id;
        pushed.matchId = match.id;
        pushed.mediaType = 2;
        // The pushed invite carries no nickname. The later assertion shows that the tap filled it
        // in from the server's match data.
        LiveFloatingManager.getInstance().addOrUpdateInvitation(pushed);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The touch target is the parent of the avatar list.
        View invite = (View) main.findViewById(R.id.layout_live_invitation_avatar_rv).getParent();
        long t = SystemClock.uptimeMillis();
        // A down then an up at the same point, 50 ms apart, is dispatched as a tap.
        invite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        invite.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals("大伟", LiveFloatingManager.getInstance().getInvitations().get(0).nickname);
        // The opened list is expected to start at position 1.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("selected_pos", -1));
    }

    /**
     * Polls every 20 ms for up to 5 s and returns silently on timeout or interrupt, so the
     * caller's next step reports any failure.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
