/*
 * Drives CommActivity's interaction-message list against a StubServer whose state holds one post
 * by the signed-in member, with comments from both the member and a peer. setUp starts the server,
 * signs the member in and seeds comments 1 and 2. Each test then adds or replaces comments before
 * openList builds the activity, so the list's first load already sees them. The assertions check
 * both the adapter's beans and the labels the rows show, so the data and its binding are tested
 * together.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.model.InteractionMessageBean;
import com.calvevik.stubserver.DynamicApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Interaction messages (CommActivity page 17): comments others left on my posts, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InteractionMessageFragmentTest {

    private StubServer server;
    private StubState.User peer;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User me = server.state().addMember("阿杰", 1, 1990, "北京");
        peer = server.state().addMember("小美", 2, 1996, "上海");
        MessageJobs.signIn(server, me);
        UserSession.getInstance().setUser(new UserInfo());
        DynamicApi.Post post = new DynamicApi.Post();
        post.id = 1;
        post.userId = me.id;
        post.text = "周末爬山";
        DynamicApi.state(server.state()).posts.put(post.id, post);
        // The member's own reply (id 2) is seeded on purpose: the first test expects 2 items from
        // 3 comments, so the member's own comment must be left out.
        comment(post, 1, peer.id, "风景真好", 1000);
        comment(post, 2, me.id, "谢谢", 2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void othersCommentsOnMyPostsAreListed() {
        // Comment 3 has the latest ctime (3000), so the newest-first list puts it at row 0 and
        // comment 1 (ctime 1000) at row 1. Dropping the member's own comment 2 leaves a count of
        // 2.
        comment(DynamicApi.state(server.state()).posts.get(1), 3, peer.id, "下次带上我", 3000);
        BaseQuickAdapter<?, ?> adapter = openList();
        // waitFor gives up quietly after 15 s, so if the server never answers, it is the size
        // assertion below that fails.
        waitFor(() -> adapter.getData().size() > 0);
        assertEquals(2, adapter.getData().size());
        // Each item carries the commented post's id as well as its own text, which is why row 1
        // also shows the post's text "周末爬山".
        InteractionMessageBean.ListBean item = (InteractionMessageBean.ListBean) adapter.getData().get(1);
        assertEquals("风景真好", item.getMsg());
        assertEquals(1, item.getPost_id());
        RecyclerView list = list();
        assertEquals("下次带上我", MessageJobs.read(list, 0, R.id.tv_interaction_message_content));
        assertEquals("风景真好", MessageJobs.read(list, 1, R.id.tv_interaction_message_content));
        assertEquals("周末爬山", MessageJobs.read(list, 1, R.id.tv_interaction_message_text));
    }

    @Test
    public void loadingMoreAsksForItemsOlderThanTheLastOneShown() {
        DynamicApi.Post post = DynamicApi.state(server.state()).posts.get(1);
        // Clearing removes setUp's comments, including the member's own, so exactly 21 peer
        // comments remain, with ctimes 1000 to 21000.
        post.comments.clear();
        for (int i = 1; i <= 21; i++) {
            comment(post, i, peer.id, "评论" + i, i * 1000L);
        }
        BaseQuickAdapter<?, ?> adapter = openList();
        waitFor(() -> adapter.getData().size() > 0);
        // The first page holds 20 items, newest first: comment 21 on top and comment 2 last, which
        // leaves comment 1 for the next page.
        assertEquals(20, adapter.getData().size());
        assertEquals("评论21", ((InteractionMessageBean.ListBean) adapter.getData().get(0)).getMsg());

        // Triggering the load-more module directly asks for the next page. The only item older
        // than the last one shown (comment 2) is comment 1, so it lands at index 20.
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> adapter.getData().size() > 20);
        assertEquals(21, adapter.getData().size());
        assertEquals("评论1", ((InteractionMessageBean.ListBean) adapter.getData().get(20)).getMsg());
    }

    /**
     * Set by openList and read by list(), so list() works only after openList has run in the same
     * test.
     */
    private CommActivity page;

    private BaseQuickAdapter<?, ?> openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        intent.putExtra("page_index", 17);
        CommActivity activity = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        page = activity;
        // The list view is looked up after setup, so waitFor idles the main looper until the page
        // has inflated it.
        waitFor(() -> activity.findViewById(R.id.rv_interaction_message) != null);
        return (BaseQuickAdapter<?, ?>) list().getAdapter();
    }

    private RecyclerView list() {
        return page.findViewById(R.id.rv_interaction_message);
    }

    private static void comment(DynamicApi.Post post, int id, String userId, String text, long ctime) {
        DynamicApi.Comment c = new DynamicApi.Comment();
        c.id = id;
        c.postId = post.id;
        c.userId = userId;
        c.text = text;
        c.ctime = ctime;
        post.comments.put(id, c);
    }
}
