package com.calvevik.date.im;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.FastClickUtils;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.calvevik.stubsocket.ImSocketServer;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 21, server side: what user A does through the API reaches user B, signed in and on the home screen, as a
 * command-12 push over the IM socket (the API stand-in raises it through the socket stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

    private StubServer server;
    private ImSocketServer socket;
    private String socketUrl;
    private StubState.User b;
    private String tokenB;

    @Before
    public void setUp() throws Exception {
        socket = ImSocketServer.start(0);
        server = StubServer.start(0).pointApp().socket(socket);
        socketUrl = ApiUrls.imSocketUrl;
        ApiUrls.setImSocketUrl(socket.url());
        synchronized (server.state()) {
            b = server.state().addMember("小雨", 2, 1997, "杭州");
            tokenB = server.state().login(b);
        }
        PreferenceStore.setString("access_token", tokenB);
        PreferenceStore.setString("account", b.id);
        UserSession.getInstance().setCredentials(tokenB, b.id);
        UserInfo info = new UserInfo();
        info.setId(b.id);
        info.setSex(2);
        // As the server's user info has it: the Me tab binds the album list.
        info.setPhotos(new java.util.ArrayList<>());
        UserSession.getInstance().setUser(info);
        // The double-tap guard is static and the clock restarts with each test: a tap in an earlier test must not
        // count as the first tap of a double tap here.
        ReflectionHelpers.setStaticField(FastClickUtils.class, "lastDoubleClick", 0L);
    }

    @After
    public void tearDown() throws InterruptedException {
        // No call may outlive the test (the call manager is process-wide); it drops a call id restarted within
        // 1 s of its close, and each test's server numbers calls from 1.
        VideoCallManager.getInstance().endCall(true);
        LiveManager.getInstance().release();
        Thread.sleep(1100);
        ImManager.getInstance().logout();
        ApiUrls.setImSocketUrl(socketUrl);
        socket.stop();
        server.stop();
    }

    /** B (a woman, signed in as a login leaves her) on the home screen, connected to the socket. */
    private MainActivity homeOfB() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> socket.isOnline(tokenB));
        return main;
    }

    /** A man with coins, signed in on the server; answers his token. */
    private String signInA() {
        synchronized (server.state()) {
            StubState.User a = server.state().addMember("阿杰", 1, 1994, "上海");
            a.coin = 500;
            return server.state().login(a);
        }
    }

    /** What A's app does: a form post to the API; answers the reply's code. */
    private int post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        byte[] reply = c.getInputStream().readAllBytes();
        return JSONObject.parseObject(new String(reply, StandardCharsets.UTF_8)).getIntValue("code");
    }

    /** A calls B (video); answers B's incoming call screen, opened from the push as the app opens it. */
    private CallActivity callFromA(String tokenA) throws IOException {
        MainActivity main = homeOfB();
        assertEquals(0, post(ApiUrls.callCreatePath, "access_token=" + tokenA + "&uid=" + b.id + "&type=2"));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // B lets the call screen have camera and microphone (it asks on open), and the ring asset plays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(CallActivity.class, call).setup().get();
    }

    @Test
    public void aCallFromAOpensTheIncomingCallScreenOfB() throws IOException {
        CallActivity screen = callFromA(signInA());
        await(() -> screen.findViewById(R.id.tv_call_name) != null);
        assertEquals("阿杰", OnScreen.read(screen.findViewById(R.id.tv_call_name)));
        // The callee can hang up or answer.
        OnScreen.shown(screen.findViewById(R.id.tv_video_call_cancel));
        OnScreen.shown(screen.findViewById(R.id.tv_video_call_get));
    }

    @Test
    public void aCallThatAHangsUpClosesTheCallScreenOfB() throws IOException {
        String tokenA = signInA();
        CallActivity screen = callFromA(tokenA);
        int cid = server.state().calls.keySet().iterator().next();
        assertFalse(screen.isFinishing());
        assertEquals(0, post(ApiUrls.callCancelPath, "access_token=" + tokenA + "&cid=" + cid));

        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("对方已取消通话", String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void bAcceptsTheCallAndTheServerConnectsIt() throws IOException {
        useTestAgoraAppId();
        CallActivity screen = callFromA(signInA());
        StubState.Call call = server.state().calls.values().iterator().next();
        await(() -> screen.findViewById(R.id.tv_video_call_get) != null);

        OnScreen.tap(screen.findViewById(R.id.tv_video_call_get));
        await(() -> call.status == MessageApi.CALL_CONNECTED);
        assertEquals(MessageApi.CALL_CONNECTED, call.status);
    }

    @Test
    public void bRejectsTheCallSoARingsNoMoreAndBsScreenCloses() throws IOException {
        useTestAgoraAppId();
        String tokenA = signInA();
        List<String> toA = new CopyOnWriteArrayList<>();
        WebSocket appOfA = java.net.http.HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                URI.create(socket.url() + tokenA), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence text, boolean last) {
                        toA.add(JSONObject.parseObject(text.toString()).getString("msg"));
                        ws.request(1);
                        return null;
                    }
                }).join();
        CallActivity screen = callFromA(tokenA);
        StubState.Call call = server.state().calls.values().iterator().next();
        await(() -> screen.findViewById(R.id.tv_video_call_cancel) != null);

        OnScreen.tap(screen.findViewById(R.id.tv_video_call_cancel));
        await(() -> !toA.isEmpty() && screen.isFinishing());
        assertEquals(MessageApi.CALL_REJECTED, call.status);
        JSONObject push = JSONObject.parseObject(toA.get(0));
        assertEquals(1003, push.getIntValue("id"));
        assertEquals(call.cid, push.getIntValue("cid"));
        assertTrue(screen.isFinishing());
        appOfA.abort();
    }

    /** No Agora app id is shipped: the call screen runs on a test one, as the live tests do. */
    private static void useTestAgoraAppId() {
        LiveManager.getInstance().release();
        LiveManager.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-id");
    }

    @Test
    public void aSpeedMatchStartedByAShowsTheInviteBannerToB() throws IOException {
        MainActivity main = homeOfB();
        assertEquals(0, post(ApiUrls.userMatchUserPath, "access_token=" + signInA() + "&mediaType=2"));

        await(() -> main.findViewById(R.id.item_nickname_tv) != null);
        assertEquals("阿杰", OnScreen.read(main.findViewById(R.id.item_nickname_tv)));
    }
}
