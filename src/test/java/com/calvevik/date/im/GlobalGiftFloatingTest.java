/*
 * Feeds a global-gift push straight into the IM manager and checks that the resumed CommActivity
 * shows a floating gift banner. The push is a command-12, type-1 frame whose msg is the gift as a
 * JSON string. A hierarchy listener on the content root records the thread of every child view
 * added. The test polls for up to 5 s until the floating container holds an SVGA view with a
 * drawable. It then asserts that exactly one view was added, on the main thread.
 */
package com.calvevik.date.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import com.calvevik.date.R;
import com.calvevik.date.main.me.CommActivity;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A global-gift push over the IM pipeline shows the floating gift banner on the open page, built on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class GlobalGiftFloatingTest {

    @Test
    public void globalGiftPushAttachesTheFloatingBannerToTheResumedPage() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        intent.putExtra("page_index", 17);
        CommActivity activity = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        // A copy-on-write list is used because the listener may be called from a thread other than
        // the test thread.
        List<Thread> addedOn = new CopyOnWriteArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        addedOn.add(Thread.currentThread());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

        JSONObject gift = new JSONObject();
        gift.put("id", 56);
        gift.put("type", 1);
        gift.put("num", 9);
        gift.put("userinfo", JSONObject.parseObject("{\"name\":\"阿杰\",\"avatar\":\"http://127.0.0.1/a.png\"}"));
        gift.put("toUser", JSONObject.parseObject("{\"name\":\"小美\"}"));
        gift.put("gift", JSONObject.parseObject("{\"name\":\"玫瑰\",\"icon\":\"http://127.0.0.1/rose.png\"}"));
        JSONObject frame = new JSONObject();
        frame.put("command", 12);
        frame.put("type", 1);
        // msg carries the gift as a JSON string nested inside the frame, so it is parsed a second
        // time after the frame.
        frame.put("msg", gift.toJSONString());
        // The frame is passed in on the test thread; no socket connection is made in this test.
        ImManager.getInstance().receiveMessage(frame.toJSONString());

        long end = System.currentTimeMillis() + 5000;
        // Each round runs posted main-looper work, then sleeps 20 ms so a worker thread can post
        // its result.
        while (!showsGift(activity) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(showsGift(activity));
        // Views are only touched on the main thread, never on the IM worker that parsed the push.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), addedOn);
    }

    private static boolean showsGift(CommActivity activity) {
        ViewGroup container = activity.findViewById(R.id.app_floating_plugin_container_fl);
        // The cast assumes the container's first child is an SVGAImageView; the check stays false
        // until that child's drawable is an SVGADrawable.
        return container != null && container.getChildCount() > 0
                && ((SVGAImageView) container.getChildAt(0)).getDrawable() instanceof SVGADrawable;
    }
}
