/*
 * Checks that a flower-rain dialog produces no reward dialog once it is closed, or once its host
 * activity is destroyed, while the rain is running. Each test registers a stub-server handler for
 * the first-click request that replies with flower_love_id 7, then shows the dialog. It advances
 * the paused main looper past the request delay and waits in real time for the server thread to
 * answer. It then drains the main looper in small slices so the reply's callback can run. Finally
 * it jumps the virtual clock 17 s and checks which dialog was shown last.
 */
package com.calvevik.date.dialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The flower rain in a live room: its first request and the reward when the rain ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes the flower image as a device does
public class FlowerRainDialogTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own server and its
     * own routes.
     */
    private final StubServer server = StubServer.start(0).pointApp();

    @After
    public void tearDown() {
        // Stopping here lets the next test's instance start a fresh server without routes left
        // over from this one.
        server.stop();
    }

    @Test
    public void closingTheRainWhileItLoadsBringsNoRewardLater() throws InterruptedException {
        // The handler blocks on this latch until the close tap has run, so the reply is still
        // pending when the dialog closes.
        CountDownLatch closed = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        server.router().on(ApiUrls.FLOWER_RAIN_FIRST_CLICK, (c, s) -> {
            try {
                // The wait is capped at 10 s so a test that never counts down cannot hold the
                // server thread forever; a timeout still lets the reply go out.
                closed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // This restores the interrupt flag so the server thread can still see it.
                Thread.currentThread().interrupt();
            }
            JsonObject info = new JsonObject();
            info.addProperty("flower_love_id", 7);
            // The flag is set just before the reply is returned, so the polling loop below knows
            // the answer is on its way but not that it has been delivered.
            answered.set(true);
            return ApiReply.ok(info);
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowerRainDialog rain = new FlowerRainDialog(activity);
        rain.show();
        // This is virtual time, and 600 ms leaves a 100 ms margin past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the request starts 500 ms after layout

        rain.findViewById(R.id.iv_flower_rain_close).performClick();
        // Idling runs any work the close click posted before the held reply is released.
        shadowOf(Looper.getMainLooper()).idle();
        closed.countDown();
        // The loop waits at most 100 × 20 ms = 2 s of real time for the server thread.
        for (int i = 0; i < 100 && !answered.get(); i++) {
            Thread.sleep(20);
        }
        // Each round advances the looper 20 ms and sleeps 20 ms of real time, about 500 ms in
        // total. The reply comes from another thread, so idling without sleeping could finish
        // before it is posted.
        for (int i = 0; i < 25; i++) {   // the answer reaches the main thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));   // past the rain's 16 s

        assertFalse(rain.isShowing());
        // Any reward shown after the close would be the most recently shown dialog, so this fails
        // if one appeared.
        assertFalse(ShadowDialog.getLatestDialog() instanceof FlowerRainRewardDialog);
    }

    @Test
    public void leavingTheRoomDuringTheRainBringsNoRewardOnTheClosedRoom() throws InterruptedException {
        // There is no latch here, so the reply goes out at once and the countdown can start before
        // the room closes.
        AtomicBoolean answered = new AtomicBoolean();
        server.router().on(ApiUrls.FLOWER_RAIN_FIRST_CLICK, (c, s) -> {
            JsonObject info = new JsonObject();
            info.addProperty("flower_love_id", 7);
            answered.set(true);
            return ApiReply.ok(info);
        });
        // The controller is kept so the activity's lifecycle can be driven later, in the middle of
        // the rain.
        ActivityController<FragmentActivity> room = Robolectric.buildActivity(FragmentActivity.class).setup();
        new FlowerRainDialog(room.get()).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the request starts 500 ms after layout
        for (int i = 0; i < 100 && !answered.get(); i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {   // the answer reaches the main thread and the countdown starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        // The activity is destroyed while the 16 s countdown is still running, and only afterwards
        // is the clock jumped past its end.
        room.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));   // past the rain's 16 s

        assertFalse(ShadowDialog.getLatestDialog() instanceof FlowerRainRewardDialog);
    }
}
