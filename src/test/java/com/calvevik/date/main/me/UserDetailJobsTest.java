package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.main.me.detail.NewUserDetailFragment;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Another member's profile page (UserDetailActivity → NewUserDetailFragment), from the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User other;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
        other = server.state().addMember("小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profilePageShowsTheMembersName() {
        Intent intent = startFromAHost(other.id);
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        page.onWindowFocusChanged(true);      // this page builds itself once its window has focus
        MeJobs.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.act_use_detail_container) instanceof NewUserDetailFragment
                && "小雨".contentEquals(((TextView) page.findViewById(R.id.title_tv)).getText()));

        assertEquals("小雨", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void likeOnTheProfileReachesTheServer() {
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, startFromAHost(other.id)).setup().get();
        page.onWindowFocusChanged(true);
        MeJobs.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.act_use_detail_container) instanceof NewUserDetailFragment
                && page.findViewById(R.id.greet_cl) != null && page.findViewById(R.id.greet_cl).isShown());

        java.util.Set<String> myLikes = HomeVideoApi.state(server.state()).liked(me.id);
        page.findViewById(R.id.greet_cl).performClick();
        MeJobs.waitFor(() -> myLikes.contains(other.id));
        assertTrue(myLikes.contains(other.id));
    }

    /** A member already liked: the profile's like button likes them on the profile too. */
    @Test
    public void likingALikedMemberOnTheProfileReachesTheServer() {
        HomeVideoApi.state(server.state()).liked(me.id).add(other.id);
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, startFromAHost(other.id)).setup().get();
        page.onWindowFocusChanged(true);
        MeJobs.waitFor(() -> page.findViewById(R.id.greet_cl) != null && page.findViewById(R.id.greet_cl).isShown());

        page.findViewById(R.id.greet_cl).performClick();
        MeJobs.waitFor(() -> MeApi.state(server.state()).likes.getOrDefault(me.id, new HashMap<>()).containsKey(other.id));
        assertTrue(MeApi.state(server.state()).likes.get(me.id).containsKey(other.id));
    }

    @Test
    public void aMemberWhoBlockedMeCannotBeOpened() {
        MeApi.state(server.state()).block(other.id, me.id, server.state().now());
        assertNull(startFromAHost(other.id));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_blacklist_visit), String.valueOf(ToastUtils.getLastText()));
    }

    /** UserDetailActivity.start asks the server about the account first, then starts the page (or not). */
    private static Intent startFromAHost(String userId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserDetailActivity.start(host, userId);
        AtomicReference<Intent> started = new AtomicReference<>();
        MeJobs.waitFor(() -> {
            if (started.get() == null) {
                started.set(shadowOf(host).getNextStartedActivity());
            }
            return started.get() != null || RuntimeEnvironment.getApplication().getString(R.string.account_blacklist_visit)
                    .contentEquals(String.valueOf(ToastUtils.getLastText()));
        });
        return started.get();
    }
}
