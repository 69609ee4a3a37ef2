/*
 * Tests the topic list and a single topic's feed against a stub server that the app is pointed at.
 * Each test publishes posts straight through the server's router as a second member, then drives
 * the screens as the signed-in member. The tests poll the main looper until lists fill. Screens
 * are started from a host activity, and the recorded intent is used to build the target, so extras
 * arrive exactly as the app packs them.
 */
package com.calvevik.date.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.publish.AllTopicActivity;
import com.calvevik.date.main.dynamic.publish.TopicDynamicListActivity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.DynamicApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The topic list ("all topics" in the feed) and one topic's feed, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TopicTest {

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Token of the second member, so posts made by publish come from someone other than the
     * viewer.
     */
    private String authorToken;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User me = server.state().addMember("小林", 1, 1995, "杭州");
        StubState.User author = server.state().addMember("小雨", 2, 1997, "上海");
        // Both members log in, but only the viewer's token goes into preferences and the session,
        // so the app acts as the viewer.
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
     * Sends a create-post call directly into the router against the server state, so the post
     * exists before any screen loads and the app's own request path is not involved.
     */
    private void publish(String text, int topicId) {
        Map<String, String> p = new HashMap<>();
        p.put("access_token", authorToken);
        p.put("text", text);
        p.put("topic_id", String.valueOf(topicId));
        server.router().dispatch(new ApiCall("POST", DynamicApi.POST_CREATE_PATH, p, new HashMap<>()), server.state());
    }

    /**
     * Polls for up to 5 s, draining the main looper every 20 ms round. It returns quietly on
     * timeout or interrupt, so the assertion after it is what reports a failure.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void allTopicsListsTheTopicsAndOpensOne() {
        publish("新裙子", 1);
        AllTopicActivity activity = Robolectric.buildActivity(AllTopicActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_all_topic);
        // The adapter must report exactly three rows before any row is read.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        HomeJobs.row(rv, 3, 2);
        View first = HomeJobs.row(rv, 3, 0);
        // Topic 1 is shown with its name behind the prefix, and its count of 1 comes from the
        // single post published above.
        assertEquals(activity.getString(R.string.dynamic_topic_prefix, "今日穿搭"), HomeJobs.read(first, R.id.tv_topic));
        assertEquals(activity.getString(R.string.topic_dynamic_count, 1), HomeJobs.read(first, R.id.tv_topic_count));

        // Tapping the row should start the topic feed, carrying a TopicInfo with id 1 under the
        // extra key the feed reads.
        OnScreen.tap(first);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDynamicListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((TopicInfo) next.getSerializableExtra("extra_name_topic_info")).getId());
    }

    @Test
    public void aTopicFeedShowsOnlyThatTopicsPosts() {
        // One post goes into topic 1 and two into topic 2, so a feed that ignored the topic would
        // show three.
        publish("新裙子", 1);
        publish("红烧肉", 2);
        publish("糖醋排骨", 2);
        TopicInfo topic = new TopicInfo();
        topic.setId(2);
        topic.setTopic("晒晒美食");
        AllTopicActivity from = Robolectric.buildActivity(AllTopicActivity.class).setup().get();
        // The intent recorded from the host is reused, so the feed activity receives exactly the
        // extras that start packs.
        TopicDynamicListActivity.start(from, topic);
        Intent intent = shadowOf(from).getNextStartedActivity();
        TopicDynamicListActivity activity = Robolectric.buildActivity(TopicDynamicListActivity.class, intent).setup().get();
        // Idling lets the feed fragment attach before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("TopicDynamicFragment");
        RecyclerView rv = list.requireView().findViewById(R.id.frag_base_list_dynamic_publish_rv);
        PostAdapter adapter = (PostAdapter) rv.getAdapter();
        waitFor(() -> !adapter.getPosts().isEmpty());
        assertEquals(2, adapter.getPosts().size());
        // 红烧肉 was published before 糖醋排骨 and sits at row 1, so the later post is shown above it.
        assertEquals("红烧肉", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.item_row_intro_tv));
    }

    @Test
    public void openingAnotherTopicOverAnOpenTopicShowsTheNewOne() {
        publish("新裙子", 1);
        publish("红烧肉", 2);
        publish("糖醋排骨", 2);
        TopicInfo first = new TopicInfo();
        first.setId(1);
        first.setTopic("今日穿搭");
        TopicInfo second = new TopicInfo();
        second.setId(2);
        second.setTopic("晒晒美食");
        AllTopicActivity from = Robolectric.buildActivity(AllTopicActivity.class).setup().get();
        TopicDynamicListActivity.start(from, first);
        ActivityController<TopicDynamicListActivity> controller =
                Robolectric.buildActivity(TopicDynamicListActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A post's topic in a page above the list starts the list again; single-top hands it the new intent.
        TopicDynamicListActivity.start(controller.get(), second);
        // newIntent delivers the second start to the same activity instance instead of building a
        // new one, just as a single-top launch does.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = controller.get().getSupportFragmentManager().findFragmentByTag("TopicDynamicFragment");
        RecyclerView rv = list.requireView().findViewById(R.id.frag_base_list_dynamic_publish_rv);
        PostAdapter adapter = (PostAdapter) rv.getAdapter();
        // Topic 1 has one post, so a count of 2 can only mean the list now shows topic 2.
        waitFor(() -> adapter.getPosts().size() == 2);
        assertEquals(2, adapter.getPosts().size());
        assertEquals("红烧肉", HomeJobs.read(HomeJobs.row(rv, 2, 1), R.id.item_row_intro_tv));
    }
}
