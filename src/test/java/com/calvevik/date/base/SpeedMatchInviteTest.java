package com.calvevik.date.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.Router;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.im.ImManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Job 23: a speed-match invite for a man on the home screen pops the answer dialog (MainApplication's observer). */
@RunWith(RobolectricTestRunner.class)
public class SpeedMatchInviteTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        synchronized (s) {
            me = s.addMember("阿杰", 1, 1994, "上海");
            PreferenceStore.setString("access_token", s.login(me));
            PreferenceStore.setString("account", me.id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The invite as the IM socket pushes it: a command-12 frame of the single channel (type 2). */
    private static void invite(int id, long cTime) {
        JSONObject msg = new JSONObject();
        msg.put("id", id);
        msg.put("user_id", "300");
        msg.put("nick_name", "小雨");
        msg.put("mediaType", 2);
        msg.put("sex", 2);
        msg.put("cTime", cTime);
        JSONObject frame = new JSONObject();
        frame.put("command", 12);
        frame.put("type", 2);
        frame.put("msg", msg.toJSONString());
        ImManager.getInstance().receiveMessage(frame.toJSONString());
    }

    @Test
    public void anInviteShowsTheAnswerDialogOnTheHomeScreen() {
        // The home screen asks for the new member's invite settings 5 s after it opens; the invite comes after that.
        Router.Handler settings = server.router().routes().get(ApiUrls.userMatchBanShowTipsPath);
        AtomicBoolean asked = new AtomicBoolean();
        server.router().on(ApiUrls.userMatchBanShowTipsPath, (c, s) -> {
            ApiReply reply = settings.handle(c, s);
            asked.set(true);
            return reply;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserSession.getInstance().getUser() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(asked::get);
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(answerDialog(main));

        invite(405, System.currentTimeMillis());
        waitFor(() -> answerDialog(main) != null);
        assertNotNull(answerDialog(main));
    }

    @Test
    public void withSpeedMatchSwitchedOffNoDialogComes() {
        AppSettings.getInstance().setSpeedMatchEnabled(false, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserSession.getInstance().getUser() != null);
        invite(405, System.currentTimeMillis());
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> answerDialog(main) != null || System.currentTimeMillis() > end);
        assertNull(answerDialog(main));
        AppSettings.getInstance().setSpeedMatchEnabled(true, true);
    }

    private static Fragment answerDialog(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("VideoVoiceAnswerDialogFragment");
    }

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
}
