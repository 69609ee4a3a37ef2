/*
 * Checks VipViewModel against a StubServer that is started fresh for every test. setUp registers
 * one member, logs them in, and stores the token in both PreferenceStore and UserSession, so the
 * view model's requests run as that member. Each test calls a view-model method that returns
 * LiveData, waits for its first value with await, and then compares the value with the server's
 * own records as MeApi exposes them.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.bean.OrderListBean;
import com.calvevik.date.main.me.viewmodel.VipViewModel;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** VIP page data (VipViewModel) against the stand-in API server: plans, status, and an order that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VipViewModelTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The server is running and pointed to before any view model exists, so every request in
        // the test goes to this server's state. tearDown stops it, so no server outlives its test.
        server = StubServer.start(0).pointApp();
        StubState.User user = server.state().addMember("阿杰", 1, 1992, "广州");
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheMemberPlans() {
        List<OrderListBean.OrderItem> plans = await(new VipViewModel().getOrderList());
        // Three plans, the first being 1 month for 30, are what this server's plan list holds for
        // a new member.
        assertEquals(3, plans.size());
        assertEquals(1, plans.get(0).month);
        assertEquals(30, plans.get(0).money);
    }

    @Test
    public void anOrderThatIsNotPaidGrantsNoVip() {
        VipViewModel vm = new VipViewModel();
        // The order is created but never paid, so the server keeps paid false on its record.
        RechargeAlipayBean order = await(vm.createAlipayOrder(2, 3));
        assertNotNull(order);
        MeApi.MeState me = MeApi.state(server.state());
        // The server keys its orders by the order id as a string, so the numeric id is converted
        // before the lookup.
        assertFalse(me.orders.get(String.valueOf(order.getOrder_id())).paid);

        LiveDataRespData<VIPInfo> info = await(vm.getVipInfo());
        // With the only order unpaid, vipState stays 0.
        assertEquals(0, info.mData.vipState);
    }

    /**
     * observeForever needs no lifecycle owner, so the value is delivered as soon as the main
     * looper runs it. If nothing arrives within the wait, the result is null and the caller's
     * assertion fails instead.
     */
    private static <T> T await(LiveData<T> data) {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        // A null value counts as "not yet". A LiveData that emits null therefore runs the full 5
        // seconds.
        waitFor(() -> value.get() != null);
        return value.get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 5000 ms from now, checked before every pass.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the tasks posted to the main looper, which is where LiveData delivers
            // values. The 20 ms sleep gives background request threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, and whatever value is present is returned.
                return;
            }
        }
    }
}
