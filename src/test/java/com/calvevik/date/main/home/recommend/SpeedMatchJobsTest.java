/*
 * Drives the speed-match screens under Robolectric against an in-process stub server and checks
 * what they leave in the server's match map and in the intents they start. setUp starts the
 * server, signs in the user kept in `me`, sets a session uid and grants audio, storage and camera
 * permissions, and tearDown stops the server again. Tests seed matches straight into server state,
 * either through matchBy or by hand, then reach the match page through the recommend fragment,
 * openMatchPage or the records list. They wait with await until server state, a view or the shadow
 * activity shows the outcome. findList walks the view tree to locate the records list.
 */
package com.calvevik.date.main.home.recommend;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.HomeApi;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Speed match: starting one from the recommend page, a match whose time is up, answering an invite from the records list. */
@RunWith(RobolectricTestRunner.class)
public class SpeedMatchJobsTest {

    /**
     * Started in setUp and stopped in tearDown; tests both read its state and dispatch calls
     * through its router directly, bypassing HTTP.
     */
    private StubServer server;
    /**
     * The signed-in user; matchBy always records this user's id as the invitee.
     */
    private StubState.User me;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        UserSession.getInstance().setAgoraUid("1001");
        // Granted up front on the shadow application, so pages that check these permissions go
        // ahead without a runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stops the server this test started, so no server outlives its test.
        server.stop();
    }

    /** A running match of owner that invites me, as the server keeps it. */
    private HomeApi.Match matchBy(StubState.User owner, int mediaType) {
        HomeApi.Match match = new HomeApi.Match();
        // The id is derived from the owner, so two calls for the same owner produce the same key
        // in the match map; an owner with id 5 gives "m-5".
        match.id = "m-" + owner.id;
        match.userId = owner.id;
        match.mediaType = mediaType;
        // The invite entry points at `me` whoever owns the match, so `me` is always the invited
        // side of a match made here.
        match.invites.put(7L, me.id);
        // Put directly into server state, so the server already knows the match before any page
        // asks about it.
        HomeApi.matches(server.state()).put(match.id, match);
        return match;
    }

    @Test
    public void voiceMatchOnTheRecommendPageStartsAMatchAndOpensItsPage() {
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        // Marking her online gives the match someone to invite; the assertion below checks she is
        // among the new match's invites.
        HomeVideoApi.state(server.state()).online.add(her.id);
        // A bare FragmentActivity hosts the fragment, so the recommend page runs without the app's
        // own home activity.
        androidx.fragment.app.FragmentActivity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        RecommendFragment page = RecommendFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The view and its voice-match button are waited for, because tapping before they exist
        // would find nothing.
        await(() -> page.getView() != null && page.requireView().findViewById(R.id.voice_match_cl) != null);
        HomeJobs.tap(page.requireView(), R.id.voice_match_cl);
        HomeJobs.confirmMatchNotice(page);
        await(() -> !HomeApi.matches(server.state()).isEmpty());
        // This test seeds no match, so the only entry once the map is non-empty is the one the tap
        // created.
        HomeApi.Match match = HomeApi.matches(server.state()).values().iterator().next();
        assertEquals(me.id, match.userId);
        assertTrue(match.invites.containsValue(her.id));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // 54 is the page index openMatchPage also uses for the match page.
        assertEquals(54, started.getIntExtra("page_index", -1));
        // The match id carried in the SpeedMatchMsg extra ties the opened page to the match the
        // server stored.
        assertEquals(match.id, ((SpeedMatchMsg) started.getParcelableExtra("video_match_data")).matchId);
    }

    @Test
    public void aMatchWhoseTimeIsUpCanBeStartedAgain() {
        // Owned by `me` with media type 1, so it is my own running match.
        HomeApi.Match match = matchBy(me, 1);
        // An expiry of 2 is short enough that the 3 seconds of looper time below run past it,
        // which the stop hint then shows.
        CommActivity activity = openMatchPage(match.id, 1, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.speed_match_stop_hint), HomeJobs.read(activity, R.id.speed_match_state_tv));
        HomeJobs.tap(activity, R.id.speed_match_continue_tv);
        // Continuing adds a second match beside the old one instead of replacing it, so the map
        // holds 2.
        await(() -> HomeApi.matches(server.state()).size() == 2);
        assertEquals(2, HomeApi.matches(server.state()).size());
        // The old match stays in the map but is marked inactive.
        assertFalse(match.active);
    }

    /** Waiting on my match page, I am told when the invited woman answers: the page ends for her call. */
    @Test
    public void herAnswerReachesMeWaitingOnTheMatchPage() {
        // Logs `me` into the messaging client so it has a signed-in account when her answer
        // arrives.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.id, "token"));
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        // Built by hand instead of with matchBy, because here `me` owns the match and she is the
        // invitee.
        HomeApi.Match match = new HomeApi.Match();
        match.id = "m-mine";
        match.userId = me.id;
        match.mediaType = 2;
        match.invites.put(8L, her.id);
        HomeApi.matches(server.state()).put(match.id, match);
        // An expiry of 60 leaves the page open long enough for the answer to reach it before its
        // own timer would.
        CommActivity page = openMatchPage(match.id, 2, 60);

        java.util.Map<String, String> answer = new java.util.HashMap<>();
        // Her token makes the server treat the call as coming from the invited member.
        answer.put("access_token", server.state().login(her));
        answer.put("matchId", match.id);
        // Dispatched straight through the router, as if her app had posted the receive call.
        server.router().dispatch(new ApiCall("POST", ApiUrls.userMatchReceivePath, answer, new java.util.HashMap<>()), server.state());

        await(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theMatchPageOpensItsSound() {
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        HomeVideoApi.state(server.state()).online.add(her.id);
        // Expiry 60 keeps the page open while it loads the online member and copies the sound.
        CommActivity activity = openMatchPage(matchBy(me, 1).id, 1, 60);
        // Once online members' faces are in, the page copies its sound out of the assets for the player.
        File sound = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "dt_m_audio.mp3");
        // Waits for a non-empty file, since an existing but still-empty file would pass an
        // existence check too early.
        await(() -> sound.length() > 0);
        assertTrue(sound.length() > 0);
    }

    /** My match page (CommActivity page 54), as the app opens it for a match made. */
    private static CommActivity openMatchPage(String matchId, int mediaType, int expiredTime) {
        SpeedMatchMsg msg = new SpeedMatchMsg();
        msg.matchId = matchId;
        msg.mediaType = mediaType;
        // The tests pass 2 for a page whose time should run out and 60 for one that must stay
        // open.
        msg.expiredTime = expiredTime;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        // page_index 54 selects the match page inside CommActivity; the msg travels under
        // "video_match_data".
        intent.putExtra("page_index", 54);
        intent.putExtra("video_match_data", msg);
        // setup() takes the activity through create, start and resume, so the page is live when
        // returned.
        return Robolectric.buildActivity(CommActivity.class, intent).setup().get();
    }

    @Test
    public void answeringAnInviteStartsTheCall() {
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        // Two members each own a match inviting `me`, so the records list has two rows to show.
        HomeApi.Match match = matchBy(her, 1);
        matchBy(server.state().addMember("小雪", 2, 1996, "南京"), 1);
        SpeedMatchListActivity activity = Robolectric.buildActivity(SpeedMatchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedMatchListActivity.class).putExtra("selected_pos", 0))
                .setup().get();
        // A one-slot array lets the await lambda store the list it finds, since a lambda cannot
        // assign a local variable.
        RecyclerView[] rv = new RecyclerView[1];
        await(() -> (rv[0] = findList(activity.getWindow().getDecorView())) != null
                && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() > 0);
        assertNotNull(rv[0]);
        View row = HomeJobs.row(rv[0], 2, 0);
        // Checks that row 0 is her match before answering it.
        assertEquals("小雨", HomeJobs.read(row, R.id.item_recommend_nickname_tv));
        HomeJobs.tap(row, R.id.item_recommend_call_tv);
        // Both must hold: the server has closed her match and the list has started the next
        // screen.
        await(() -> !match.active && shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(match.active);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Answering an invite starts CallActivity.
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Depth-first search for the first shown RecyclerView with at least one item whose parent is
     * not a ViewPager2; returns null when none qualifies, so await tries again later.
     */
    private static RecyclerView findList(View v) {
        // ViewPager2's own RecyclerView (the pages) is not a list.
        if (v instanceof RecyclerView && v.isShown() && !(v.getParent() instanceof androidx.viewpager2.widget.ViewPager2)
                && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > 0) {
            return (RecyclerView) v;
        }
        // Children are searched in order, and the first match found in any subtree wins.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
