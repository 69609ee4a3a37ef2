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

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.HomePageVideoFragment;
import com.calvevik.date.main.home.VideoSearchActivity;
import com.calvevik.date.main.home.adapter.ShortVideoAdapter;
import com.calvevik.date.main.home.shortvideo.comment.EditCommentDialog;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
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

/** Short videos: the category tabs, search, one video by id, like and comment in the player. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User author;
    private HomeVideoApi.HomeState home;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = server.state().addMember("阿明", 1, 1994, "杭州");
        author = server.state().addMember("小雨", 2, 1997, "上海");
        String token = server.state().login(me);
        PreferenceStore.setString("access_token", token);
        PreferenceStore.setString("account", me.id);
        UserSession.getInstance().setCredentials(token, me.id);
        UserInfo info = new UserInfo();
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
        await(() -> rv.getAdapter() != null && ((ShortVideoAdapter) rv.getAdapter()).getContentItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void videoSquareHasOneTabPerLabelOfTheServer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomePageVideoFragment page = new HomePageVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        androidx.viewpager.widget.ViewPager pager = page.requireView().findViewById(R.id.frag_home_page_video_vp);
        await(() -> pager.getAdapter() != null);
        assertEquals(home.labels.size(), pager.getAdapter().getCount());
    }

    @Test
    public void nicknameSearchListsTheAuthorWithVideos() {
        home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_video_search_content)).setText("小雨");
        activity.findViewById(R.id.tv_video_search_search).performClick();
        RecyclerView names = activity.findViewById(R.id.rv_video_search_name);
        await(() -> names.getAdapter().getItemCount() > 0);
        assertEquals(1, names.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, names.getVisibility());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyHint() {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_video_search_content)).setText("无此人");
        activity.findViewById(R.id.tv_video_search_search).performClick();
        View empty = activity.findViewById(R.id.ll_common_no_data);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aVideoOpenedByIdIsShownInThePlayer() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        RecyclerView rv = openVideo(v.id).findViewById(R.id.frag_short_video_rv);
        ShortVideoAdapter adapter = (ShortVideoAdapter) rv.getAdapter();
        assertEquals(1, adapter.getContentItemCount());
        assertEquals(v.id, adapter.getVideo(0).getId());
    }

    @Test
    public void tappingLikeOnALikedVideoTakesTheLikeBack() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        v.likers.add(me.id);
        RecyclerView rv = openVideo(v.id).findViewById(R.id.frag_short_video_rv);
        rv.findViewById(R.id.tem_short_video_like_end_svgiv).performClick();
        await(() -> v.likers.isEmpty());
        assertTrue(v.likers.isEmpty());
    }

    @Test
    public void aCommentTypedInThePlayerIsStoredOnTheVideo() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        FragmentActivity activity = openVideo(v.id);
        activity.findViewById(R.id.item_short_video_trigger_comment_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditCommentDialog dialog = (EditCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ShortVideoFragment").getChildFragmentManager().findFragmentByTag("EditCommentDialog");
        assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.layout_edit_comment_input_edt)).setText("拍得真好");
        root.findViewById(R.id.layout_edit_comment_submit_tv).performClick();
        await(() -> !home.comments.isEmpty());
        assertEquals(1, home.comments.size());
        assertEquals("拍得真好", home.comments.values().iterator().next().text);
    }
}
