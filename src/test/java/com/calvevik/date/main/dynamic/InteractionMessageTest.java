package com.calvevik.date.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.ApiCall;
import com.calvevik.stubserver.DynamicApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The interaction-message rows (comments on my posts) in CommActivity's page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InteractionMessageTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiCall call(String path, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return new ApiCall("POST", path, p, new HashMap<>());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the clock a frame, so the list lays out its rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static RecyclerView.ViewHolder firstRow(CommActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv_interaction_message);
        return rv == null ? null : rv.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void aCommentOnMyPostShowsAsARowThatOpensThePost() {
        StubState.User me = server.state().addMember("小雨", 2, 1997, "上海");
        StubState.User fan = server.state().addMember("小林", 1, 1995, "杭州");
        String myToken = server.state().login(me);
        PreferenceStore.putString("access_token", myToken);
        UserSession.getInstance().setCredentials(myToken, me.id);
        int postId = server.router().dispatch(call(DynamicApi.POST_CREATE_PATH, "access_token", myToken, "text", "今天的晚霞"),
                server.state()).info.getAsJsonObject().get("id").getAsInt();
        server.router().dispatch(call(DynamicApi.COMMENT_CREATE_PATH, "access_token", server.state().login(fan),
                "post_id", String.valueOf(postId), "text", "真好看"), server.state());
        server.router().dispatch(call(DynamicApi.COMMENT_CREATE_PATH, "access_token", server.state().login(fan),
                "post_id", String.valueOf(postId), "text", "在哪儿拍的"), server.state());

        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommActivity.startInteractionMessage(from);
        CommActivity activity = Robolectric.buildActivity(CommActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> firstRow(activity) != null);
        RecyclerView rv = activity.findViewById(R.id.rv_interaction_message);
        View row = HomeJobs.row(rv, 2, 1);
        assertEquals("小林", HomeJobs.read(row, R.id.tv_interaction_message_name));
        assertEquals("今天的晚霞", HomeJobs.read(row, R.id.tv_interaction_message_text));

        OnScreen.tap(row);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(postId), detail.getStringExtra(PostDetailActivity.EXTRA_POST_ID));
    }
}
