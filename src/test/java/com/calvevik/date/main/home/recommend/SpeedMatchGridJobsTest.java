/*
 * Tests the calls started from the speed-match tab against a StubServer. setUp signs in, sets an
 * Agora uid and grants audio, storage and camera permissions up front. One test taps the call
 * button on a grid row. The other taps the random-call button, with a RecommendFragment hosted
 * beside the tab so the match notice can be confirmed. Both read the match the server stored,
 * expecting media type 2 and an invite to the online member.
 */
package com.calvevik.date.main.home.recommend;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.match.SpeedMatchHomeFragment;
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
import org.robolectric.RuntimeEnvironment;

/** The speed-match tab of the main screen: the video grid of online members, and a call to one of them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedMatchGridJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        UserSession.getInstance().setAgoraUid("1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callingAMemberOfTheVideoGridInvitesHerAndOpensTheCall() {
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        StubState.User other = server.state().addMember("小雪", 2, 1996, "南京");
        server.state().addMember("小云", 2, 1995, "上海");
        // Two of the three members are online, so the grid must show exactly two rows.
        HomeVideoApi.state(server.state()).online.add(her.id);
        HomeVideoApi.state(server.state()).online.add(other.id);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpeedMatchHomeFragment tab = SpeedMatchHomeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView[] grid = new RecyclerView[1];
        // The one-slot array lets the lambda keep the list it found; the grid can appear only
        // after the tab loads.
        await(() -> (grid[0] = activity.findViewById(R.id.frag_base_list_sub_rv)) != null);
        View row = HomeJobs.row(grid[0], 2, 0);
        assertEquals(2, grid[0].getAdapter().getItemCount());
        assertEquals("小雨", HomeJobs.read(row, R.id.item_nickname_tv));
        HomeJobs.tap(row, R.id.item_call_tv);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Takes the first match the server stored, the one made by this tap.
        HomeApi.Match match = HomeApi.matches(server.state()).values().iterator().next();
        assertEquals(2, match.mediaType);
        assertTrue(match.invites.containsValue(her.id));
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The call screen must carry the server's match id and her id as the room's user.
        assertEquals(match.id, call.getStringExtra("matchId"));
        assertEquals(her.id, call.getStringExtra("key_room_user_id"));
    }

    @Test
    public void theRandomCallButtonStartsAVideoMatchWithTheOnlineMembers() {
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        HomeVideoApi.state(server.state()).online.add(her.id);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendFragment home = RecommendFragment.newInstance();
        SpeedMatchHomeFragment tab = SpeedMatchHomeFragment.newInstance();
        // The recommend page is hosted too, because confirmMatchNotice looks for the notice among
        // its child fragments.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home)
                .add(android.R.id.content, tab).commitNow();
        await(() -> tab.getView() != null && tab.requireView().findViewById(R.id.random_call_tv) != null);
        HomeJobs.tap(tab.requireView(), R.id.random_call_tv);
        // The notice shows only on the first match of the day; when it is absent, nothing is
        // tapped.
        HomeJobs.confirmMatchNotice(home);
        await(() -> !HomeApi.matches(server.state()).isEmpty());
        HomeApi.Match match = HomeApi.matches(server.state()).values().iterator().next();
        assertEquals(2, match.mediaType);
        assertTrue(match.invites.containsValue(her.id));
    }
}
