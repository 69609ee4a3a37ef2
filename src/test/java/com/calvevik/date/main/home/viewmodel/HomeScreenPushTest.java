/*
 * Checks that a speed-match invite pushed over IM to a signed-in woman shows the invite banner on
 * the home screen. setUp adds a member with sex 2 and stores her token and id in PreferenceStore,
 * so MainActivity signs her in from there. The test waits for the user to load and checks the
 * banner is absent. It then builds an IM frame, hands it to ImManager.receiveMessage and waits for
 * the banner to show the inviter's nickname.
 */
package com.calvevik.date.main.home.viewmodel;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10, push side: a speed-match invite pushed to a woman on the home screen slides in the invite banner.
 * (The app takes these pushes in MainApplication's observer; HomeModel's own observer is retired in the first
 * commit: its setActive has no body.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenPushTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        // The app reads the token and account from here at start, so both must be stored before
        // MainActivity is built.
        PreferenceStore.setString("access_token", server.state().login(her));
        PreferenceStore.setString("account", her.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anInvitePushedToAWomanShowsTheInviteBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the user to load, so the push arrives only after the screen knows who is
        // signed in.
        await(() -> UserSession.getInstance().getUser() != null);
        // No banner yet before the push.
        assertNull(main.findViewById(R.id.item_nickname_tv));

        // The invite body: the inviter's id, nickname, media type, sex and the current time.
        JSONObject msg = new JSONObject();
        msg.put("id", 405);
        msg.put("user_id", "300");
        msg.put("nick_name", "阿杰");
        msg.put("mediaType", 2);
        msg.put("sex", 1);
        msg.put("cTime", System.currentTimeMillis());
        JSONObject frame = new JSONObject();
        frame.put("command", 12);
        frame.put("type", 2);
        // The body is nested as a JSON string, not as an object, inside the frame.
        frame.put("msg", msg.toJSONString());
        ImManager.getInstance().receiveMessage(frame.toJSONString());
        // The banner is added asynchronously, so the test waits for its nickname view to exist.
        await(() -> main.findViewById(R.id.item_nickname_tv) != null);
        assertEquals("阿杰", HomeJobs.read(main, R.id.item_nickname_tv));
    }
}
