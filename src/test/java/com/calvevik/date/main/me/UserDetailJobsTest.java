package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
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

        RecyclerView profile = page.findViewById(R.id.frag_user_detail_content_rv);
        MeJobs.waitFor(() -> profile.getAdapter().getItemCount() >= 2);
        MeJobs.row(profile, 1);
        assertEquals("小雨", MeJobs.read((TextView) MeJobs.row(profile, 0).findViewById(R.id.tv_info_name)));
    }

    @Test
    public void likeOnTheProfileReachesTheServer() {
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, startFromAHost(other.id)).setup().get();
        page.onWindowFocusChanged(true);
        MeJobs.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.act_use_detail_container) instanceof NewUserDetailFragment
                && page.findViewById(R.id.greet_cl) != null && page.findViewById(R.id.greet_cl).isShown());

        java.util.Set<String> myLikes = HomeVideoApi.state(server.state()).liked(me.id);
        MeJobs.tap(page.findViewById(R.id.greet_cl));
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

        MeJobs.tap(page.findViewById(R.id.greet_cl));
        MeJobs.waitFor(() -> MeApi.state(server.state()).likes.getOrDefault(me.id, new HashMap<>()).containsKey(other.id));
        assertTrue(MeApi.state(server.state()).likes.get(me.id).containsKey(other.id));
    }

    @Test
    public void aMemberWhoBlockedMeCannotBeOpened() {
        MeApi.state(server.state()).block(other.id, me.id, server.state().now());
        assertNull(startFromAHost(other.id));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_blacklist_visit), String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void profileShowsTheAgeBesideItsLabel() {
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, startFromAHost(other.id)).setup().get();
        page.onWindowFocusChanged(true);
        MeJobs.waitFor(() -> page.findViewById(R.id.frag_user_detail_content_rv) != null);
        RecyclerView content = page.findViewById(R.id.frag_user_detail_content_rv);
        MeJobs.waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() > 0);
        content.scrollToPosition(content.getAdapter().getItemCount() - 1);
        MeJobs.waitFor(() -> label(content, "年龄") != null);
        TextView age = OnScreen.shown(label(content, "年龄"));
        assertEquals(String.valueOf(other.age(server.state().currentYear())),
                OnScreen.read(((View) age.getParent()).findViewById(R.id.item_val_tv)));
    }

    /** The basic-info label with this text among the laid-out rows, or null. */
    private static TextView label(View view, String text) {
        if (view instanceof TextView && view.getId() == R.id.item_key_tv && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = label(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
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
