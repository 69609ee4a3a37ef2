/*
 * Checks CommActivity's friend picker, started through CommActivity.startFriendMain from a bare
 * host activity. Robolectric records the resulting intent, and the test builds the page from it.
 * Friends and fans come from MeApi's follow map, and groups, posts, videos and live rooms are
 * created directly in the server's state. The invite tests use type 4 with a group id and end by
 * checking the group's invited set. The share tests use types 2, 5 and 6 through
 * shareToAPickedFriend and check that the shared item's shareCount reaches 1. list finds a tab's
 * RecyclerView inside the picker fragment and returns null until it exists, so waitFor conditions
 * keep polling instead of throwing.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.friend.FansFragment;
import com.calvevik.date.main.message.friend.FriendFragment;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashSet;

/** Friend picker (CommActivity page 16): inviting a picked friend into a group, as the group details page does; sharing a post or a video to one. */
@RunWith(RobolectricTestRunner.class)
public class FriendPickerTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        MessageJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPickedFriendIsInvitedIntoTheGroup() {
        StubState.User friend = server.state().addMember("小美", 2, 1996, "上海");
        StubState.User other = server.state().addMember("阿花", 2, 1995, "广州");
        // follows maps a follower's id to the ids they follow. The member follows both users, so
        // both appear in the friend tab. computeIfAbsent creates the set on first use.
        MeApi.state(server.state()).follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(friend.id);
        MeApi.state(server.state()).follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(other.id);
        MessageApi.Team team = MessageApi.addTeam(server.state(), "周末爬山群", me);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are a title, the group's id, an empty string and type 4, the type both
        // invite tests use.
        CommActivity.startFriendMain(host, "邀请好友", team.id, "", 4);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommActivity page = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        // Waits for exactly two rows, one per followed user.
        waitFor(() -> friendList(page) != null && friendList(page).getAdapter() != null
                && friendList(page).getAdapter().getItemCount() == 2);
        // Inviting picks people only: no 群组 tab, whose rows would open a group's chat in the middle of the pick.
        TabLayout tabs = page.findViewById(R.id.frag_friend_main_tab_layout);
        // No tab title may start with the groups string.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse(String.valueOf(tabs.getTabAt(i).getText()).startsWith(page.getString(R.string.groups)));
        }
        RecyclerView list = friendList(page);
        // Row order is not assumed. The picked row is whichever one shows the intended friend, and
        // the other row must show the second user.
        int row = "小美".equals(MessageJobs.read(list, 0, R.id.tv_item_friend_name)) ? 0 : 1;
        assertEquals("阿花", MessageJobs.read(list, 1 - row, R.id.tv_item_friend_name));
        MessageJobs.tap(MessageJobs.row(list, row));
        // Tapping a row checks its checkbox.
        assertTrue(((CheckBox) MessageJobs.row(list, row).findViewById(R.id.cb_item_friend_select)).isChecked());

        MessageJobs.tap(page.findViewById(R.id.frag_friend_main_toolbar_complete_tv));
        // The server fills the group's invited set when the invite request arrives.
        waitFor(() -> !team.invited.isEmpty());

        // Only the picked friend was invited, not the other followed user.
        assertEquals(Collections.singleton(friend.id), team.invited);
        // After the invite completes, the page finishes.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPickIsTakenBackAtTheLimitOfTwenty() {
        // Creates exactly twenty followed users, which is the size of a full pick.
        for (int i = 0; i < 20; i++) {
            StubState.User friend = server.state().addMember("好友" + i, 2, 1996, "上海");
            MeApi.state(server.state()).follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(friend.id);
        }
        MessageApi.Team team = MessageApi.addTeam(server.state(), "周末爬山群", me);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommActivity.startFriendMain(host, "邀请好友", team.id, "", 4);
        CommActivity page = Robolectric.buildActivity(CommActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> friendList(page) != null && friendList(page).getAdapter() != null
                && friendList(page).getAdapter().getItemCount() == 20);
        RecyclerView list = friendList(page);
        // Tapping every row picks all twenty.
        for (int i = 0; i < 20; i++) {
            MessageJobs.tap(MessageJobs.row(list, i));
        }
        // Twenty is the most a pick holds; tapping a picked friend again takes them back out.
        MessageJobs.tap(MessageJobs.row(list, 0));
        assertFalse(((CheckBox) MessageJobs.row(list, 0).findViewById(R.id.cb_item_friend_select)).isChecked());

        MessageJobs.tap(page.findViewById(R.id.frag_friend_main_toolbar_complete_tv));
        waitFor(() -> !team.invited.isEmpty());
        // Twenty picks minus the one taken back leaves 19 invited.
        assertEquals(19, team.invited.size());
    }

    @Test
    public void theFansTabListsWhoFollowsMe() {
        StubState.User fan = server.state().addMember("小美", 2, 1996, "上海");
        // Here the new user follows the member, not the other way round, so they appear in
        // FansFragment and not in the friend list.
        MeApi.state(server.state()).follows.computeIfAbsent(fan.id, k -> new LinkedHashSet<>()).add(me.id);
        MessageApi.Team team = MessageApi.addTeam(server.state(), "周末爬山群", me);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommActivity.startFriendMain(host, "邀请好友", team.id, "", 4);
        CommActivity page = Robolectric.buildActivity(CommActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> list(page, FansFragment.class) != null && list(page, FansFragment.class).getAdapter() != null
                && list(page, FansFragment.class).getAdapter().getItemCount() == 1);

        BaseQuickAdapter<?, ?> fans = (BaseQuickAdapter<?, ?>) list(page, FansFragment.class).getAdapter();
        // The fans adapter's first item is the follower's FriendBean.
        assertEquals(fan.id, ((FriendBean) fans.getItem(0)).getId());
    }

    @Test
    public void aPostSharedToAPickedFriendCountsAsAShare() {
        java.util.Map<String, String> p = new java.util.HashMap<>();
        // The post is created as the signed-in member by reading back the token stored at sign-in.
        p.put("access_token", com.calvevik.date.storage.PreferenceStore.getString2("access_token"));
        p.put("text", "今天的晚霞");
        // The create call goes straight through the server's router instead of through the app,
        // and the new post's id is read from the response's info object.
        int postId = server.router().dispatch(new com.calvevik.stubserver.ApiCall("POST", com.calvevik.stubserver.DynamicApi.POST_CREATE_PATH,
                p, new java.util.HashMap<>()), server.state()).info.getAsJsonObject().get("id").getAsInt();
        // The post record is fetched from the server's state so its shareCount can be watched.
        com.calvevik.stubserver.DynamicApi.Post post = com.calvevik.stubserver.DynamicApi.state(server.state()).posts.get(postId);

        CommActivity page = shareToAPickedFriend(String.valueOf(postId), 6);
        waitFor(() -> post.shareCount == 1);
        assertEquals(1, post.shareCount);
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aVideoSharedToAPickedFriendCountsAsAShare() {
        // addVideo stores the video under the member with the current server time. Its id is
        // already a string.
        com.calvevik.stubserver.HomeVideoApi.Video video = com.calvevik.stubserver.HomeVideoApi.state(server.state())
                .addVideo(me.id, "海边日落", "http://v/1.mp4", "", server.state().now());

        CommActivity page = shareToAPickedFriend(video.id, 5);
        waitFor(() -> video.shareCount == 1);
        assertEquals(1, video.shareCount);
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLiveSharedToAPickedFriendCountsAsAShare() {
        StubState.User anchor = server.state().addMember("主播", 2, 1998, "杭州");
        // The live room belongs to another member, and only its share count is checked.
        com.calvevik.stubserver.LiveApi.Room room = com.calvevik.stubserver.LiveApi.of(server.state()).openRoom(anchor.id, 3, "晚上好");

        CommActivity page = shareToAPickedFriend(String.valueOf(room.id), 2);
        waitFor(() -> room.shareCount == 1);
        assertEquals(1, room.shareCount);
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    /** Opens the picker for a share of the type (2 live, 5 video, 6 post), picks the one friend and taps done. */
    private CommActivity shareToAPickedFriend(String id, int type) {
        // Each call adds exactly one followed friend, which is why the wait expects one row and
        // row 0 is picked.
        StubState.User friend = server.state().addMember("小美", 2, 1996, "上海");
        MeApi.state(server.state()).follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(friend.id);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommActivity.startFriendMain(host, "分享", id, "", type);
        CommActivity page = Robolectric.buildActivity(CommActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> friendList(page) != null && friendList(page).getAdapter() != null
                && friendList(page).getAdapter().getItemCount() == 1);
        // Picks the only friend and taps done, then returns without waiting. Each caller waits on
        // its own shared item's count.
        MessageJobs.tap(MessageJobs.row(friendList(page), 0));
        MessageJobs.tap(page.findViewById(R.id.frag_friend_main_toolbar_complete_tv));
        return page;
    }

    private static RecyclerView friendList(CommActivity page) {
        return list(page, FriendFragment.class);
    }

    private static RecyclerView list(CommActivity page, Class<? extends Fragment> tab) {
        Fragment picker = page.getSupportFragmentManager().findFragmentByTag("FriendMainFragment");
        // Returns null while the picker fragment is missing or not yet added.
        if (picker == null || !picker.isAdded()) {
            return null;
        }
        for (Fragment f : picker.getChildFragmentManager().getFragments()) {
            // A tab counts only once it has a view, since the RecyclerView is looked up inside
            // that view.
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.frag_base_list_sub_rv);
            }
        }
        return null;
    }
}
