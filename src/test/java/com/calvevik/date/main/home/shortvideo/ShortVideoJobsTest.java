/*
 * Covers the short-video features against the stub server: the square's category tabs, nickname
 * search, live-room entry from search, the empty search hint, a player opened on one video id,
 * liking, and writing, listing and deleting comments. setUp signs in by hand: it creates `me`,
 * logs in for a token and writes token and account to both PreferenceStore and UserSession, then
 * installs a user info with sex 1. openVideo opens PersonalShortVideoActivity on one video the way
 * the interaction messages do. Comment dialogs and sheets are children of the fragment tagged
 * "ShortVideoFragment". One test stalls the server's check route with a latch and swaps the RxJava
 * error handler to catch errors raised after the comment box has closed. shownFeed finds the feed
 * on the visible square page.
 */
package com.calvevik.date.main.home.shortvideo;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.HomePageVideoFragment;
import com.calvevik.date.main.home.VideoSearchActivity;
import com.calvevik.date.main.home.adapter.ShortVideoAdapter;
import com.calvevik.date.main.home.shortvideo.comment.EditCommentDialog;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.LiveJobs;
import com.calvevik.date.main.live.LiveRoomListActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.Router;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Short videos: the category tabs, search, one video by id, like and comment in the player. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoJobsTest {

    /**
     * Started in setUp and stopped in tearDown; tests also swap routes and dispatch calls through
     * its router.
     */
    private StubServer server;
    private StubState.User me;
    /**
     * The other member, whose videos the viewer searches, likes and comments on.
     */
    private StubState.User author;
    /**
     * The server's video state: labels, videos and comments, checked directly by assertions.
     */
    private HomeVideoApi.HomeState home;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = server.state().addMember("阿明", 1, 1994, "杭州");
        author = server.state().addMember("小雨", 2, 1997, "上海");
        // The token comes from the stub server's own login, so requests made with it are accepted
        // as `me`.
        String token = server.state().login(me);
        // Token and account go into preferences as well as the session, so code reading either
        // source finds the same account.
        PreferenceStore.setString("access_token", token);
        PreferenceStore.setString("account", me.id);
        UserSession.getInstance().setCredentials(token, me.id);
        UserInfo info = new UserInfo();
        // Only sex 1 is set on the session user; every other field keeps its default.
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        home = HomeVideoApi.state(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the player on one video the way the interaction messages do. */
    private PersonalShortVideoActivity openVideo(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalShortVideoActivity.class);
        intent.putExtra("video_id", videoId);
        PersonalShortVideoActivity activity = Robolectric.buildActivity(PersonalShortVideoActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.frag_short_video_rv);
        // The first row is fetched and dropped: this only ensures the player has its first page
        // before callers use it.
        HomeJobs.row(rv, 1, 0);
        return activity;
    }

    @Test
    public void videoSquareHasOneTabPerLabelOfTheServer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomePageVideoFragment page = new HomePageVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Holds the category pager whose page count is checked against the server's labels.
        androidx.viewpager.widget.ViewPager pager = page.requireView().findViewById(R.id.frag_home_page_video_vp);
        await(() -> pager.getAdapter() != null);
        // One tab per label held by the server, so the count tracks whatever labels the state was
        // seeded with.
        assertEquals(home.labels.size(), pager.getAdapter().getCount());
    }

    @Test
    public void nicknameSearchListsTheAuthorsWithVideos() {
        home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // A second member with a video also matches the search text.
        home.addVideo(server.state().addMember("小雨点", 2, 1998, "南京").id, "雨后", "http://v/2.mp4", "", server.state().now());
        // A third matching member has no video, so the list must skip that member.
        server.state().addMember("小雨滴", 2, 1999, "南京");
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_video_search_content)).setText("小雨");
        HomeJobs.tap(activity, R.id.tv_video_search_search);
        RecyclerView names = activity.findViewById(R.id.rv_video_search_name);
        // Row 1 is the second author with a video, and the list holds just those two rows.
        assertEquals("小雨点", HomeJobs.read(HomeJobs.row(names, 2, 1), R.id.item_video_search_name));
        assertEquals(2, names.getAdapter().getItemCount());
    }

    @Test
    public void aLiveUserFoundByNameEntersTheRoom() {
        home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // The room id returned here is the one the started intent must carry.
        int room = LiveJobs.openLiveRoom(server, author, 3, "晚上好").id;
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_video_search_content)).setText("小雨");
        HomeJobs.tap(activity, R.id.tv_video_search_search);
        View row = HomeJobs.row(activity.findViewById(R.id.rv_video_search_name), 1, 0);
        // The row shows the live badge text because the author has a room open.
        assertEquals("直播中", HomeJobs.read(row, R.id.fl_item_video_search_living));
        OnScreen.tap(row);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomListActivity.class.getName(), live.getComponent().getClassName());
        // The room id travels under the "id" extra of LiveRoomListActivity's intent.
        assertEquals(room, live.getIntExtra("id", 0));
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyHint() {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_video_search_content)).setText("无此人");
        HomeJobs.tap(activity, R.id.tv_video_search_search);
        View empty = activity.findViewById(R.id.ll_common_no_data);
        // The empty view only becomes visible once the search answer has arrived.
        await(() -> empty.getVisibility() == View.VISIBLE);
        OnScreen.shown(empty);
    }

    @Test
    public void aVideoOpenedByIdIsShownInThePlayer() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        RecyclerView rv = openVideo(v.id).findViewById(R.id.frag_short_video_rv);
        ShortVideoAdapter adapter = (ShortVideoAdapter) rv.getAdapter();
        // The player opened by id holds just that one video.
        assertEquals(1, adapter.getContentItemCount());
        assertEquals(v.id, adapter.getVideo(0).getId());
    }

    @Test
    public void tappingLikeOnALikedVideoOfTheSquareTakesTheLikeBack() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // Both videos share label "1", so they land on the same square page.
        v.labelId = "1";
        // `me` already likes the video, so the tap below takes the like back instead of adding
        // one.
        v.likers.add(me.id);
        home.addVideo(author.id, "山顶日出", "http://v/2.mp4", "", server.state().now()).labelId = "1";
        // The square waits for the flag that the first user-info answer after a login raises.
        UserSession.getInstance().postFlag(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePageVideoFragment()).commitNow();
        RecyclerView[] feed = new RecyclerView[1];
        // shownFeed is needed because the pager keeps the neighbouring label pages attached beside
        // the one on screen.
        await(() -> (feed[0] = shownFeed(activity.getWindow().getDecorView())) != null);
        HomeJobs.tap(HomeJobs.row(feed[0], 2, 0), R.id.tem_short_video_like_end_svgiv);
        // The like is withdrawn once the server's likers set is empty.
        await(() -> v.likers.isEmpty());
        assertTrue(v.likers.isEmpty());
    }

    @Test
    public void aCommentTypedInThePlayerIsStoredOnTheVideo() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        FragmentActivity activity = openVideo(v.id);
        HomeJobs.tap(activity, R.id.item_short_video_trigger_comment_tv);
        // The edit dialog is a child of the player fragment, not of the activity.
        EditCommentDialog dialog = (EditCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ShortVideoFragment").getChildFragmentManager().findFragmentByTag("EditCommentDialog");
        assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        // Typing is only done once the input row is shown.
        await(() -> root.findViewById(R.id.layout_edit_comment_input_rl).isShown());
        ((EditText) root.findViewById(R.id.layout_edit_comment_input_edt)).setText("拍得真好");
        HomeJobs.tap(root, R.id.layout_edit_comment_submit_tv);
        // The server stores the comment only after the submit request is answered.
        await(() -> !home.comments.isEmpty());
        assertEquals(1, home.comments.size());
        // Exactly one stored comment, holding the typed text.
        assertEquals("拍得真好", home.comments.values().iterator().next().text);
    }

    /** The author has blocked the viewer, who sends a comment and closes the keyboard (and so the box) before the check answers. */
    @Test
    public void aCommentBoxClosedBeforeTheBlacklistCheckAnswersThrowsNothing() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // The author blocks `me`, so the check route answers with a block.
        MeApi.state(server.state()).block(author.id, me.id, server.state().now());
        CountDownLatch closed = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Keeps the server's own check handler so the wrapper below can still produce its real
        // answer.
        Router.Handler check = server.router().routes().get(ApiUrls.userCheckPath);
        // The replacement handler holds the answer until the box is closed, then asks the original
        // handler and records that the answer was given.
        server.router().on(ApiUrls.userCheckPath, (c, s) -> {
            try {
                // Waits for the box to close for at most 10 seconds, then answers anyway.
                closed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost.
                Thread.currentThread().interrupt();
            }
            ApiReply reply = check.handle(c, s);
            answered.set(true);
            return reply;
        });
        FragmentActivity activity = openVideo(v.id);
        HomeJobs.tap(activity, R.id.item_short_video_trigger_comment_tv);
        EditCommentDialog dialog = (EditCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ShortVideoFragment").getChildFragmentManager().findFragmentByTag("EditCommentDialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        await(() -> root.findViewById(R.id.layout_edit_comment_input_rl).isShown());
        ((EditText) root.findViewById(R.id.layout_edit_comment_input_edt)).setText("拍得真好");
        // The app's own handler drops every error of a request's callback unseen: these are kept.
        List<Throwable> thrown = new ArrayList<>();
        // The app's handler is saved so it can be put back once the test is done.
        Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        // Errors are collected into `thrown` instead of being passed to the app's handler.
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            HomeJobs.tap(root, R.id.layout_edit_comment_submit_tv);
            dialog.dismiss();   // what closing the keyboard does
            // Runs the work the dismissal posted before the check is allowed to answer.
            shadowOf(Looper.getMainLooper()).idle();
            // Releases the stalled check handler.
            closed.countDown();
            // Waits until the server has produced its answer.
            await(answered::get);
            // 25 rounds of 20 ms give about 500 ms of both looper time and real time for the reply
            // to be delivered.
            for (int i = 0; i < 25; i++) {   // the answer reaches the main thread
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Restored in finally, so later tests get the app's handler even when this one fails.
            RxJavaPlugins.setErrorHandler(appHandler);
        }
        assertTrue(answered.get());
        // Comparing the list's text with "[]" puts any caught errors into the failure message.
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void theCommentSheetListsTheVideosComments() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        for (String text : new String[]{"拍得真好", "好美的晚霞"}) {
            java.util.Map<String, String> p = new java.util.HashMap<>();
            // Each comment is posted with the author's token, so the server records the author as
            // its writer.
            p.put("access_token", server.state().login(author));
            p.put("video_id", v.id);
            p.put("text", text);
            // Dispatched straight through the router, so the comments exist before the player
            // opens.
            server.router().dispatch(new com.calvevik.stubserver.ApiCall("POST", HomeVideoApi.COMMENT_CREATE_PATH, p, new java.util.HashMap<>()), server.state());
        }
        FragmentActivity activity = openVideo(v.id);
        // Opens the comment sheet from the player page.
        HomeJobs.tap(activity, R.id.item_short_video_me_comment_tv);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ShortVideoFragment").getChildFragmentManager().findFragmentByTag("ShortVideoCommentDialogFragment");
        RecyclerView comments = sheet.getDialog().getWindow().getDecorView().findViewById(R.id.layout_comment_rv);
        // Collected into a set, so the order of the two rows does not matter.
        java.util.Set<String> texts = new java.util.HashSet<>();
        texts.add(HomeJobs.read(HomeJobs.row(comments, 2, 0), R.id.item_video_comment_content_tv));
        texts.add(HomeJobs.read(HomeJobs.row(comments, 2, 1), R.id.item_video_comment_content_tv));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("拍得真好", "好美的晚霞")), texts);
        // Written just now, so each says so.
        assertEquals("1分钟前", HomeJobs.read(HomeJobs.row(comments, 2, 0), R.id.item_video_comment_time_tv));
    }

    @Test
    public void aViewerDeletesHisOwnCommentFromTheSheet() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        for (StubState.User who : new StubState.User[]{me, author}) {
            java.util.Map<String, String> p = new java.util.HashMap<>();
            // `me` posts with the session's token and the author with a fresh login, so each
            // comment belongs to a different writer.
            p.put("access_token", who == me ? UserSession.getInstance().getAccessToken() : server.state().login(who));
            p.put("video_id", v.id);
            p.put("text", who == me ? "拍得真好" : "谢谢");
            server.router().dispatch(new com.calvevik.stubserver.ApiCall("POST", HomeVideoApi.COMMENT_CREATE_PATH, p, new java.util.HashMap<>()), server.state());
        }
        FragmentActivity activity = openVideo(v.id);
        HomeJobs.tap(activity, R.id.item_short_video_me_comment_tv);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ShortVideoFragment").getChildFragmentManager().findFragmentByTag("ShortVideoCommentDialogFragment");
        RecyclerView comments = sheet.getDialog().getWindow().getDecorView().findViewById(R.id.layout_comment_rv);
        // Finds which row holds my comment, since the test does not rely on the list's order.
        int mine = "拍得真好".equals(HomeJobs.read(HomeJobs.row(comments, 2, 0), R.id.item_video_comment_content_tv)) ? 0 : 1;
        HomeJobs.tap(HomeJobs.row(comments, 2, mine), R.id.item_video_comment_del_tv);
        // The confirmation dialog is a child of the sheet, not of the player.
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("TipsDialogFragment");
        HomeJobs.tap(confirm.getDialog().getWindow().getDecorView(), R.id.dialog_comm_confirm_tv);
        // The server removes the comment only after the confirmed delete request is answered.
        await(() -> home.comments.size() < 2);
        assertEquals(1, home.comments.size());
        // Only the author's comment is left.
        assertEquals("谢谢", home.comments.values().iterator().next().text);
    }

    /** The feed of the square page that shows (its pager keeps the other labels' pages beside it). */
    private static RecyclerView shownFeed(View v) {
        // A page beside the visible one can still count as shown; getGlobalVisibleRect returns
        // false for a view with no on-screen area, so only the visible feed passes.
        if (v instanceof RecyclerView && v.getId() == R.id.frag_short_video_rv && v.isShown()
                && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (RecyclerView) v;
        }
        // The loop condition rechecks for a ViewGroup, so a leaf view runs no iterations and falls
        // through to null.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = shownFeed(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        // null makes the caller's await try again.
        return null;
    }
}
