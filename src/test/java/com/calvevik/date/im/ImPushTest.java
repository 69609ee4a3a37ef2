/*
 * Checks how IM pushes reach a push listener. A dispatcher is registered on the event bus for two
 * chat events, and its listener queues each video-call invite it hears. The first test connects
 * the IM manager to a socket server, waits until the token is online, and pushes a type-2 message.
 * It expects the invite and a receipt with cmd 101 and type 2. The other tests feed raw frames
 * into receiveMessage and check that a non-12 command and a msg that is not JSON are dropped,
 * while a later valid frame still arrives. Teardown unregisters the dispatcher, logs the manager
 * out and stops the server.
 */
package com.calvevik.date.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.stubsocket.ImSocketServer;
import com.normebex.netty.config.ImsOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImPushTest {
    /**
     * The same array is used to register and unregister, so teardown removes exactly what setup
     * added.
     */
    private static final String[] EVENTS = {"chat_group_message", "chat_single_message"};
    private ImSocketServer server;
    private final PushEventDispatcher dispatcher = new PushEventDispatcher();
    /**
     * add() throws IllegalStateException once 4 invites sit unread, so a flood of invites fails
     * the test.
     */
    private final BlockingQueue<JSONObject> invites = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        server = ImSocketServer.start(0);
        // Only the invite callback is overridden; other pushes fall through to the empty listener.
        dispatcher.setPushListener(new EmptyPushListener() {
            @Override
            public void onVideoCallInvite(JSONObject o) {
                invites.add(o);
            }
        });
        ImEventBus.register(dispatcher, EVENTS);
    }

    @After
    public void tearDown() {
        ImEventBus.unregister(dispatcher, EVENTS);
        // The IM manager is a singleton, so logging out keeps a connection from carrying into the
        // next test.
        ImManager.getInstance().logout();
        server.stop();
    }

    /** The next invite the listener heard within ms, letting the main thread (where listeners hear) run. */
    private JSONObject next(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        JSONObject invite = null;
        while (invite == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round idles the main looper and waits up to 20 ms on the queue; the method
            // returns null if nothing arrives within ms.
            invite = invites.poll(20, TimeUnit.MILLISECONDS);
        }
        return invite;
    }

    @Test
    public void callInvitePushedOverSocketReachesListenerAndIsAcknowledged() throws Exception {
        // The token is appended to the server URL, so the server knows this client as "token-1".
        ImsOptions options = new ImsOptions.Builder().setServerList(server.url() + "token-1").build();
        assertTrue(ImManager.getInstance().init(RuntimeEnvironment.getApplication(), options));
        ImManager.getInstance().connect();
        long deadline = System.currentTimeMillis() + 10000;
        while (!server.isOnline("token-1") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // A true result shows that the server accepted the push for an online token.
        assertTrue(server.push("token-1", 2, "{\"id\":1001,\"from\":\"u2\"}", null));

        JSONObject invite = next(10000);
        assertEquals("u2", invite.getString("from"));
        // This loop shares the deadline set before connecting, so after a slow invite it may have
        // little or no time left.
        while (server.getReceipts().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        JSONObject receipt = JSONObject.parseObject(server.getReceipts().get(0));
        // The receipt is the first message the client sent back: cmd 101, with the type of the
        // pushed message.
        assertEquals(101, receipt.getIntValue("cmd"));
        assertEquals(2, receipt.getIntValue("type"));
    }

    @Test
    public void pushWithoutCommand12IsDropped() throws Exception {
        // This command-7 frame comes first; if it were passed on, the first invite would have no
        // "from" and the "u3" check would fail.
        ImManager.getInstance().receiveMessage("{\"command\":7,\"type\":2,\"msg\":\"{\\\"id\\\":1001}\"}");
        ImManager.getInstance().receiveMessage("{\"command\":12,\"type\":2,\"msg\":\"{\\\"id\\\":1001,\\\"from\\\":\\\"u3\\\"}\"}");
        assertEquals("u3", next(10000).getString("from"));
        // A second wait of 300 ms finds nothing, so exactly one invite came out of the two frames.
        assertEquals(null, next(300));
    }

    @Test
    public void aPushWhoseTextIsNotJsonIsDroppedAndTheNextStillArrives() throws Exception {
        // The "{not json}" payload must be dropped without stopping the pipeline, so the valid
        // frame sent after it still reaches the listener.
        ImManager.getInstance().receiveMessage("{\"command\":12,\"type\":2,\"msg\":\"{not json}\"}");
        ImManager.getInstance().receiveMessage("{\"command\":12,\"type\":2,\"msg\":\"{\\\"id\\\":1001,\\\"from\\\":\\\"u4\\\"}\"}");
        assertEquals("u4", next(10000).getString("from"));
    }
}
