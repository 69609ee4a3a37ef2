/*
 * Shows ChooseCouponFragment in a bare FragmentActivity for a user signed in to the stub server.
 * It checks how the loaded coupons are ordered and marked usable for a given amount. Each test
 * builds the fragment from three string arguments, commits it at once, takes the BaseQuickAdapter
 * from its RecyclerView, and polls until both coupons are in. The second test also registers an
 * EventBus subscriber around the confirm tap to catch the type-108 event.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.me.bean.DiscountCouponBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Choosing a coupon for a flower recharge: the user's coupons come from the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChooseCouponFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User user = server.state().addMember("小林", 1, 1995, "杭州");
        // Only the access token is stored here; the fragment's requests reach the server as this
        // user through it.
        PreferenceStore.setString("access_token", server.state().login(user));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMatchingCouponIsPreselectedAndTheOtherIsUnusable() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The first argument is 30 here, against 10 in the second test; that difference separates
        // a usable first coupon from an invalid one.
        Fragment fragment = ChooseCouponFragment.newInstance("30", "1", "2");
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_choose_discount);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();

        // The list fills only after the server replies, so the data is read only once both coupons
        // are there.
        waitFor(() -> adapter.getData().size() == 2);
        DiscountCouponBean.ListBean first = (DiscountCouponBean.ListBean) adapter.getData().get(0);
        DiscountCouponBean.ListBean second = (DiscountCouponBean.ListBean) adapter.getData().get(1);
        // Item type 0 marks the coupon listed first, and type 1 marks the other coupon; the first
        // coupon's product is 1.
        assertEquals(1, first.getProduct());
        assertEquals(0, first.getItemType());
        assertEquals(1, second.getItemType());
        // Each row's name text must match its bean, so the row order on screen follows the data
        // order.
        assertEquals(first.getName(), MeJobs.read((TextView) MeJobs.row(list, 0).findViewById(R.id.tv_new_discount)));
        assertEquals(second.getName(), MeJobs.read((TextView) MeJobs.row(list, 1).findViewById(R.id.tv_new_discount)));
        TextView money = fragment.requireView().findViewById(R.id.tv_choose_coupon_money);
        assertEquals("优惠金额30.0", MeJobs.read(money));
    }

    /**
     * EventBus subscriber that keeps only events of type 108, the type the confirm test counts.
     */
    public static class Events {
        final List<MsgEvent> chosen = new ArrayList<>();

        @Subscribe
        public void on(MsgEvent event) {
            if (event.getType() == 108) {
                chosen.add(event);
            }
        }
    }

    @Test
    public void withNoUsableCouponConfirmAttachesNone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A 10 yuan flower recharge: both of the user's coupons need a larger amount.
        Fragment fragment = ChooseCouponFragment.newInstance("10", "1", "2");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_choose_discount);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 2);
        // At 10 the first coupon has is_invalid set to 1, and the next line expects an empty money
        // label.
        assertEquals(1, ((DiscountCouponBean.ListBean) adapter.getData().get(0)).getIs_invalid());
        assertEquals("", MeJobs.read((TextView) fragment.requireView().findViewById(R.id.tv_choose_coupon_money)));

        Events events = new Events();
        // Registering only around the tap, with unregister in finally, keeps this subscriber off
        // the default bus after the test, even if the tap throws.
        EventBus.getDefault().register(events);
        try {
            MeJobs.tap(fragment.requireView().findViewById(R.id.tv_choose_confirm));
            // Idling runs anything the tap posted to the main looper before the events are
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, events.chosen.size());
        // Exactly one choice event is expected, and it carries no coupon info.
        assertNull(events.chosen.get(0).getCouponInfoBean());
    }

    /**
     * Polls the condition every 20 ms for up to five seconds, idling the main looper on each pass.
     * On timeout or interrupt it returns quietly and leaves the caller's assertions to fail.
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
}
