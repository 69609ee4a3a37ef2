/*
 * Drives the look-back screens under Robolectric against a StubServer that setUp starts and
 * tearDown stops. setUp signs in a male member, clears the cached user and waits for the app to
 * fetch the profile again, then adds one female member. It also keeps the home-video state, so
 * tests can seed which members were shown to him and when. Tests open LookBackActivity or
 * LookBackDetailActivity and act on views through the HomeJobs helpers. They then check the likes
 * and calls the server recorded, or the intents the screen started.
 */
package com.calvevik.date.main.home;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.UnlockIdentityDialog;
import com.calvevik.date.main.activity.LookBackActivity;
import com.calvevik.date.main.activity.LookBackDetailActivity;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Look back at past recommendations: the VIP lock on older days, the detail card (profile base: photos, tags, voice intro), like and call. */
@RunWith(RobolectricTestRunner.class)
public class LookBackJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User her;
    /**
     * The server's home-video state: the shown map, keyed by viewer id and then by the id of the
     * member shown to him, with a time in milliseconds, and the likes that tests read back.
     */
    private HomeVideoApi.HomeState home;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        // The look-back screen reads the member's VIP state from the profile the app fetches.
        UserSession.getInstance().setUser(null);
        UserSession.getInstance().refreshUserInfo(false, true);
        HomeJobs.await(() -> UserSession.getInstance().getUser() != null);
        // She has sex 2 against his 1, and every detail test opens her.
        her = server.state().addMember("小雨", 2, 1997, "上海");
        home = HomeVideoApi.state(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the detail screen with the id, name and sex extras, then waits until the bottom
     * button bar is visible, so later taps find the like and call buttons shown.
     */
    private LookBackDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookBackDetailActivity.class);
        intent.putExtra("id", her.id).putExtra("name", her.nickname).putExtra("sex", her.sex);
        LookBackDetailActivity activity = Robolectric.buildActivity(LookBackDetailActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.lly_bottom_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aNonVipOpensTodaysRecommendationButYesterdaysIsLocked() {
        StubState.User old = server.state().addMember("小雪", 2, 1996, "南京");
        long now = server.state().now();
        // Marks her as shown to him now and the other member one day earlier (86400000 ms), so she
        // falls on today and the other on yesterday.
        home.shown.computeIfAbsent(me.id, k -> new HashMap<>()).put(her.id, now);
        home.shown.get(me.id).put(old.id, now - 86400000L);
        LookBackActivity activity = Robolectric.buildActivity(LookBackActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_look_back_list);
        // Waits for four rows and taps position 3, which lies after today's entry at position 1;
        // for a non-VIP this must raise the unlock dialog instead of the detail.
        OnScreen.tap(HomeJobs.row(rv, 4, 3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnlockIdentityDialog);
        ShadowDialog.getLatestDialog().dismiss();
        View today = HomeJobs.row(rv, 4, 1);
        assertEquals(her.nickname, HomeJobs.read(today, R.id.tv_item_look_back_name));
        OnScreen.tap(today);
        // getNextStartedActivity consumes the recorded intent, so it is read once, after the tap.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookBackDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(her.id, next.getStringExtra("id"));
    }

    @Test
    public void theDetailShowsPhotosTagsAndVoiceIntroAndALikeIsStored() {
        JsonObject audio = new JsonObject();
        JsonObject ext = new JsonObject();
        // The duration is a string; 12000 is expected to show as a voice time containing 12.
        ext.addProperty("dur", "12000");
        audio.addProperty("content", "http://a/intro.aac");
        audio.add("ext", ext);
        JsonObject greet = new JsonObject();
        // is_default 1 makes this greet her default one, the one whose audio the detail should
        // show as her voice intro.
        greet.addProperty("is_default", 1);
        greet.add("data", new JsonObject());
        greet.getAsJsonObject("data").add("audio", audio);
        MeApi.state(server.state()).greets.computeIfAbsent(her.id, k -> new java.util.ArrayList<>()).add(greet);
        MeApi.MeState.Profile profile = MeApi.state(server.state()).profile(her.id);
        profile.photos.add(new MeApi.MeState.Photo(1, "http://p/1.jpg"));
        profile.tags.add(3);
        profile.tags.add(5);
        LookBackDetailActivity activity = openDetail();
        // Two banner pages are expected although only one photo was added.
        assertEquals(2, ((com.youth.banner.Banner<?, ?>) activity.findViewById(R.id.banner_info)).getRealCount());
        // Waits for both tags, 3 and 5, to lay out as label rows; a row that cannot bind fails
        // here.
        HomeJobs.row(activity.findViewById(R.id.rv_info_label), 2, 1);
        assertTrue(HomeJobs.read(activity, R.id.tv_info_voice_time).contains("12"));
        HomeJobs.tap(activity, R.id.iv_look_back_like);
        // await gives up silently after 10 s, so the assertion after it is what fails the test.
        await(() -> home.liked(me.id).contains(her.id));
        assertTrue(home.liked(me.id).contains(her.id));
    }

    @Test
    public void aLikeAfterThePageCameBackFromTheBackStackShowsOnIt() {
        LookBackDetailActivity activity = openDetail();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag("LookBackFragment");
        // Detaching the page onto the back stack and popping it straight back makes the fragment
        // build its view again; the like must then show on that new view.
        fm.beginTransaction().detach(page).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        // Waits for the rebuilt view to show the not-liked status first, so the later change can
        // only come from the tap.
        await(() -> HomeJobs.read(activity, R.id.tv_info_love_status).equals(activity.getString(R.string.noninductive)));
        HomeJobs.tap(activity, R.id.iv_look_back_like);
        await(() -> HomeJobs.read(activity, R.id.tv_info_love_status).equals(activity.getString(R.string.already_like)));
        assertEquals(activity.getString(R.string.already_like), HomeJobs.read(activity, R.id.tv_info_love_status));
    }

    @Test
    public void reportFromTheDetailsMenuOpensTheReportPageForHer() {
        LookBackDetailActivity activity = openDetail();
        HomeJobs.tap(activity, R.id.base_top_bar_right_iv);
        // The top bar's right icon opens a popup menu; its list is taken from the latest popup
        // window Robolectric recorded.
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_menu_list_rv);
        View report = HomeJobs.row(menu, 2, 1);
        assertEquals(activity.getString(R.string.report), OnScreen.read((TextView) report));
        OnScreen.tap(report);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(13, next.getIntExtra("page_index", -1));
        assertEquals(her.id, next.getStringExtra("report_user_id"));
    }

    @Test
    public void callingFromTheDetailOpensTheCallScreen() {
        // Coins and an Agora uid are set before the detail opens, so both are in place when the
        // call is tapped.
        me.coin = 1000;
        UserSession.getInstance().setAgoraUid("1001");
        LookBackDetailActivity activity = openDetail();
        HomeJobs.tap(activity, R.id.rl_look_back_call);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A single call record shows the tap reached the server once.
        assertEquals(1, server.state().calls.size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("CallActivity"));
    }
}
