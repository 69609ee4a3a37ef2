/*
 * Exercises the post feed with a StubServer. DynamicPresenter's paging and filtering are recorded
 * through a DynamicView, and DynamicFragment's first child list is used to show, like, reward,
 * vote, share and open the guide. setUp adds two members and logs in the author for publishing and
 * the viewer, whose token goes to PreferenceStore and UserSession; tearDown stops the server.
 * Posts are created by dispatching API calls straight through the server's router, and await idles
 * the main looper until the expected state appears. Server-side effects are read back from
 * DynamicApi.state and MeApi.state.
 */
package com.calvevik.date.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.dynamic.presenter.DynamicPresenter;
import com.calvevik.date.main.dynamic.presenter.DynamicView;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.DynamicApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The post feed (MainActivity's square page and its DynamicPresenter) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DynamicFeedTest {

    private StubServer server;
    private StubState.User me;
    /**
     * The member who publishes posts with authorToken; me is the viewer the app is logged in as.
     */
    private StubState.User author;
    private String authorToken;

    /** Records what the presenter hands the page. */
    private static class Page implements DynamicView {
        /**
         * Filled by appendPosts; the first load in theFeedPagesByTwenty waits on this field.
         */
        List<Post> shown;
        /**
         * Filled by showPosts; the load-more call in theFeedPagesByTwenty waits on this field.
         */
        List<Post> appended;
        /**
         * Set to true by showEmpty and showNoMore alike.
         */
        boolean empty;
        /**
         * Holds the text given to showMessage, or error after showLoadError; the waits below also
         * end once it is set.
         */
        String message;

        public void showLoading() { }
        public void showEmpty() { empty = true; }
        public void showNoMore() { empty = true; }
        public void showLoadError() { message = "error"; }
        public void showPosts(List<Post> posts) { appended = new ArrayList<>(posts); }
        public void appendPosts(List<Post> posts) { shown = new ArrayList<>(posts); }
        public void showTopics(TopicResult result) { }
        public void showVoteError() { }
        public void showVoteResult(VoteResult result) { }
        public void showMessage(String m) { message = m; }
    }

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("小林", 1, 1995, "杭州");
        author = server.state().addMember("小雨", 2, 1997, "上海");
        authorToken = server.state().login(author);
        String token = server.state().login(me);
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, me.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Dispatches a POST to DynamicApi.POST_CREATE_PATH straight to the router, with the token,
     * text and access_type as parameters and no headers, and returns the server's reply.
     */
    private ApiReply publish(String token, String text, int accessType) {
        Map<String, String> p = new HashMap<>();
        p.put("access_token", token);
        p.put("text", text);
        p.put("access_type", String.valueOf(accessType));
        return server.router().dispatch(new ApiCall("POST", DynamicApi.POST_CREATE_PATH, p, new HashMap<>()), server.state());
    }

    /**
     * Checks the condition, idling the main looper and sleeping 20 ms between checks, for up to
     * 5000 ms. It returns quietly on timeout or interrupt, so the asserts after it report any
     * failure.
     */
    private void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Test
    public void theFeedPagesByTwenty() {
        // Creates 25 public posts numbered 1 to 25; the newest, 第25条, is expected first in the
        // feed.
        for (int i = 1; i <= 25; i++) {
            assertTrue(publish(authorToken, "第" + i + "条", DynamicApi.ACCESS_PUBLIC).isOk());
        }
        Page page = new Page();
        DynamicPresenter presenter = new DynamicPresenter();
        presenter.attachView(page);
        // Page type 1 is the square; false asks for the first page, and the later call with true
        // asks for the next one.
        presenter.loadPosts(null, null, false, 1);
        await(() -> page.shown != null || page.message != null);
        // With 25 posts and 20 per page, the first page holds posts 25 down to 6 and hasMore stays
        // true.
        assertEquals(20, page.shown.size());
        assertEquals("第25条", page.shown.get(0).getText());
        assertTrue(presenter.hasMore());

        presenter.loadPosts(null, null, true, 1);
        await(() -> page.appended != null || page.message != null);
        // The second page holds the other 5, posts 5 down to 1, so its last entry is 第1条 and
        // hasMore turns false.
        assertEquals(5, page.appended.size());
        assertEquals("第1条", page.appended.get(4).getText());
        assertFalse(presenter.hasMore());
    }

    @Test
    public void privatePostsAndUnfollowedUsersStayOut() {
        publish(authorToken, "公开", DynamicApi.ACCESS_PUBLIC);
        // The ACCESS_SELF post must not reach the square, so only the public post is expected.
        publish(authorToken, "仅自己", DynamicApi.ACCESS_SELF);
        Page square = new Page();
        DynamicPresenter presenter = new DynamicPresenter();
        presenter.attachView(square);
        presenter.loadPosts(null, null, false, 1);
        await(() -> square.shown != null || square.message != null);
        assertEquals(1, square.shown.size());
        assertEquals("公开", square.shown.get(0).getText());

        // The follow feed (page type 2) is empty until I follow the author.
        Page follow = new Page();
        DynamicPresenter followPresenter = new DynamicPresenter();
        followPresenter.attachView(follow);
        followPresenter.loadPosts(null, null, false, 2);
        await(() -> follow.empty || follow.shown != null);
        assertTrue(follow.empty);

        // Writes the follow straight into MeApi's state, adding the author's id to the set me
        // follows and creating that set on first use.
        MeApi.state(server.state()).follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(author.id);
        Page follow2 = new Page();
        // The same presenter is attached to a fresh Page, so follow2 records only the result of
        // the second load.
        followPresenter.attachView(follow2);
        followPresenter.loadPosts(null, null, false, 2);
        await(() -> follow2.empty || follow2.shown != null);
        assertEquals(1, follow2.shown.size());
    }

    /** MainActivity's page 1 in a plain activity; returns the square tab's list once it shows posts. */
    static RecyclerView showSquare() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        DynamicFragment host = DynamicFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The host's first child fragment is taken as the square tab's list.
        Fragment list = host.getChildFragmentManager().getFragments().get(0);
        RecyclerView rv = list.requireView().findViewById(R.id.frag_base_list_dynamic_publish_rv);
        PostAdapter adapter = (PostAdapter) rv.getAdapter();
        // Blocks until the adapter holds at least one post.
        HomeJobs.await(() -> !adapter.getPosts().isEmpty());
        HomeJobs.row(rv, 2, 1);
        return rv;
    }

    @Test
    public void squareShowsPostsUnderTheTopTopics() {
        publish(authorToken, "周末去爬山", DynamicApi.ACCESS_PUBLIC);
        RecyclerView rv = showSquare();
        PostAdapter adapter = (PostAdapter) rv.getAdapter();
        assertEquals("周末去爬山", adapter.getPosts().get(0).getText());
        // Row 0 is the top-topic header (three seeded topics), row 1 the post.
        assertEquals(2, adapter.getItemCount());
        assertEquals("周末去爬山", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.item_row_intro_tv));
    }

    @Test
    public void likingAPostReachesTheServerAndTheRow() {
        // The reply's info object carries the new post's id, which is used to look the post up in
        // DynamicApi.state.
        int postId = publish(authorToken, "晒晒晚饭", DynamicApi.ACCESS_PUBLIC).info.getAsJsonObject().get("id").getAsInt();
        RecyclerView rv = showSquare();
        // Row 1 is the first post under the topic header; the tap lands on its like count.
        HomeJobs.tap(HomeJobs.row(rv, 2, 1), R.id.item_row_like_count_tv);
        DynamicApi.Post post = DynamicApi.state(server.state()).posts.get(postId);
        // Waits for both the server's like set to hold me and the row's count to read 1; textAt
        // gives null while row 1 has no holder.
        await(() -> post.likes.contains(me.id) && "1".equals(textAt(rv, 1, R.id.item_row_like_count_tv)));
        assertTrue(post.likes.contains(me.id));
        assertEquals("1", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.item_row_like_count_tv));
    }

    @Test
    public void rewardingAPostMovesCoinsToItsAuthor() {
        int postId = publish(authorToken, "唱首歌", DynamicApi.ACCESS_PUBLIC).info.getAsJsonObject().get("id").getAsInt();
        // The viewer starts with 25 coins and the author's balance is noted, so the asserts can
        // check that REWARD_COINS moves from one to the other.
        me.coin = 25;
        int authorCoins = author.coin;
        RecyclerView rv = showSquare();
        HomeJobs.tap(HomeJobs.row(rv, 2, 1), R.id.item_row_gift_count_tv);
        await(() -> "1".equals(textAt(rv, 1, R.id.item_row_gift_count_tv)));
        assertEquals(1, DynamicApi.state(server.state()).posts.get(postId).rewardCount);
        assertEquals(25 - DynamicApi.REWARD_COINS, me.coin);
        assertEquals(authorCoins + DynamicApi.REWARD_COINS, author.coin);
        assertEquals("1", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.item_row_gift_count_tv));
    }

    @Test
    public void rewardingWithoutCoinsOpensTheRechargeDialog() {
        int postId = publish(authorToken, "唱首歌", DynamicApi.ACCESS_PUBLIC).info.getAsJsonObject().get("id").getAsInt();
        // With zero coins, the reward tap is expected to open the dialog tagged
        // NewRechargeDialogFragment and leave rewardCount at 0.
        me.coin = 0;
        RecyclerView rv = showSquare();
        FragmentActivity activity = (FragmentActivity) rv.getContext();
        HomeJobs.tap(HomeJobs.row(rv, 2, 1), R.id.item_row_gift_count_tv);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("NewRechargeDialogFragment") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NewRechargeDialogFragment") != null);
        assertEquals(0, DynamicApi.state(server.state()).posts.get(postId).rewardCount);
    }

    @Test
    public void votingOnATextPollCountsTheVote() {
        // A text poll: vote_type 1, with options 爬山 at index 0 and 看电影 at index 1, sent as a JSON
        // array string.
        Map<String, String> p = new HashMap<>();
        p.put("access_token", authorToken);
        p.put("text", "周末去哪儿");
        p.put("vote_type", "1");
        p.put("vote_options", "[\"爬山\",\"看电影\"]");
        int postId = server.router().dispatch(new ApiCall("POST", DynamicApi.POST_CREATE_PATH, p, new HashMap<>()),
                server.state()).info.getAsJsonObject().get("id").getAsInt();
        RecyclerView rv = showSquare();
        // The options sit in a RecyclerView nested in the post row; the option row fetched here
        // shows 看电影, index 1.
        RecyclerView options = HomeJobs.row(rv, 2, 1).findViewById(R.id.rv_vote);
        View option = HomeJobs.row(options, 2, 1);
        assertEquals("看电影", HomeJobs.read(option, R.id.tv_option));
        OnScreen.tap(option);
        DynamicApi.Post post = DynamicApi.state(server.state()).posts.get(postId);
        // Once the server records me as a voter, only the second option's count should be 1.
        await(() -> post.voters.containsKey(me.id));
        assertEquals(1, post.options.get(1).num);
        assertEquals(0, post.options.get(0).num);
    }

    @Test
    public void theFirstVisitsGuideOpensThePublishScreen() {
        publish(authorToken, "周末去爬山", DynamicApi.ACCESS_PUBLIC);
        RecyclerView rv = showSquare();
        // The guide is a DialogFragment tagged DynamicGuideDialog in the child manager of the
        // fragment that owns rv.
        DialogFragment guide = (DialogFragment) FragmentManager.findFragment(rv).getChildFragmentManager().findFragmentByTag("DynamicGuideDialog");
        HomeJobs.tap(guide.getDialog().getWindow().getDecorView(), R.id.iv_dynamic_guide_df);
        // getNextStartedActivity returns the intent that the guide tap started from the activity
        // hosting the list.
        Intent next = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sharingAPostToAFriendFromItsMenuOpensTheFriendPicker() {
        int postId = publish(authorToken, "晒晒晚饭", DynamicApi.ACCESS_PUBLIC).info.getAsJsonObject().get("id").getAsInt();
        RecyclerView rv = showSquare();
        // Tapping rl_function opens a popup window whose content holds the rv_function menu list.
        HomeJobs.tap(HomeJobs.row(rv, 2, 1), R.id.rl_function);
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_function);
        View share = HomeJobs.row(menu, 2, 1);
        assertEquals(rv.getContext().getString(R.string.hp_share), ((TextView) share.findViewById(R.id.tv_function_name)).getText().toString());
        OnScreen.tap(share);
        // The share tap shows a dialog; tapping its friends entry starts the friend picker.
        HomeJobs.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_personal_live_share_date_friends);
        Intent picker = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        // The picker gets page_index 16 and group_id set to the post id as a string.
        assertEquals(16, picker.getIntExtra("page_index", -1));
        assertEquals(String.valueOf(postId), picker.getStringExtra("group_id"));
    }

    @Test
    public void aPostWithoutAPlaceShowsNoPlaceAfterOneWithAPlace() {
        // This post has no access_type but has address_desc, and the square shows it with 西湖文化广场
        // in tv_location.
        Map<String, String> p = new HashMap<>();
        p.put("access_token", authorToken);
        p.put("text", "湖边散步");
        p.put("address_desc", "西湖文化广场");
        server.router().dispatch(new ApiCall("POST", DynamicApi.POST_CREATE_PATH, p, new HashMap<>()), server.state());
        RecyclerView rv = showSquare();
        assertEquals("西湖文化广场", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.tv_location));

        publish(authorToken, "在家看书", DynamicApi.ACCESS_PUBLIC);
        // After dragging by a third of the list height, the test waits for the newer post to reach
        // row 1.
        OnScreen.drag(rv, rv.getHeight() / 3f);
        await(() -> "在家看书".equals(textAt(rv, 1, R.id.item_row_intro_tv)));
        assertEquals("在家看书", HomeJobs.read(HomeJobs.row(rv, 3, 1), R.id.item_row_intro_tv));
        // The newer post has no place, so its location view must not be shown even though the
        // earlier post had one.
        assertFalse(HomeJobs.row(rv, 3, 1).findViewById(R.id.tv_location).isShown());
    }

    @Test
    public void aGreetReachesTheAuthorsPostsWithOrWithoutAuthorData() {
        // Built on the application context with four false flags and never attached to a list;
        // only its post list is used.
        PostAdapter adapter = new PostAdapter(RuntimeEnvironment.getApplication(), false, false, false, false);
        // bare has only a user id, while full also carries a FromBean with the same id, so both
        // ways a post may name its author are covered.
        Post bare = new Post();
        bare.setUser_id("7");
        Post full = new Post();
        full.setUser_id("7");
        full.setFrom(new FromBean());
        full.getFrom().setUser_id("7");
        adapter.getPosts().addAll(Arrays.asList(bare, full));
        // Greeting user 7 with state 1 is expected to set is_love to 1 on both posts.
        adapter.updateGreetState("7", 1);
        assertEquals(1, bare.getIs_love());
        assertEquals(1, full.getIs_love());
    }

    /**
     * Returns the text of the given view id in the row at that position, or null while the
     * position has no holder, so await can poll before the row is bound.
     */
    private static String textAt(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }
}
