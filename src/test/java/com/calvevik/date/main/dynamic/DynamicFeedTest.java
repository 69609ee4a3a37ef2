package com.calvevik.date.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.dynamic.presenter.DynamicPresenter;
import com.calvevik.date.main.dynamic.presenter.DynamicView;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.DynamicApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The post feed through DynamicPresenter against the stand-in server: paging, visibility, follow feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DynamicFeedTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User author;
    private String authorToken;

    /** Records what the presenter hands the page. */
    private static class Page implements DynamicView {
        List<Post> shown;
        List<Post> appended;
        boolean empty;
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
        PreferenceStore.putString("access_token", server.state().login(me));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiReply publish(String token, String text, int accessType) {
        Map<String, String> p = new HashMap<>();
        p.put("access_token", token);
        p.put("text", text);
        p.put("access_type", String.valueOf(accessType));
        return server.router().dispatch(new ApiCall("POST", DynamicApi.POST_CREATE_PATH, p, new HashMap<>()), server.state());
    }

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
        for (int i = 1; i <= 25; i++) {
            assertTrue(publish(authorToken, "第" + i + "条", DynamicApi.ACCESS_PUBLIC).isOk());
        }
        Page page = new Page();
        DynamicPresenter presenter = new DynamicPresenter();
        presenter.attachView(page);
        presenter.loadPosts(null, null, false, 1);
        await(() -> page.shown != null || page.message != null);
        assertEquals(20, page.shown.size());
        assertEquals("第25条", page.shown.get(0).getText());
        assertTrue(presenter.hasMore());

        presenter.loadPosts(null, null, true, 1);
        await(() -> page.appended != null || page.message != null);
        assertEquals(5, page.appended.size());
        assertEquals("第1条", page.appended.get(4).getText());
        assertFalse(presenter.hasMore());
    }

    @Test
    public void privatePostsAndUnfollowedUsersStayOut() {
        publish(authorToken, "公开", DynamicApi.ACCESS_PUBLIC);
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

        MeApi.state(server.state()).follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(author.id);
        Page follow2 = new Page();
        followPresenter.attachView(follow2);
        followPresenter.loadPosts(null, null, false, 2);
        await(() -> follow2.empty || follow2.shown != null);
        assertEquals(1, follow2.shown.size());
    }
}
