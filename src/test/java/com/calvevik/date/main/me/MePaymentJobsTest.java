/*
 * Drives flower recharges with union pay against the stub server, both from the consumer page and
 * from the recharge dialog. Each test waits until the pay options are on screen, taps union pay
 * and then pay, and polls the server's order map. The assertions check that the order exists with
 * its pay type and stays unpaid, and that the member's coins are unchanged at 5. setUp sets those
 * 5 coins on the server member before signing in, and tearDown stops the server.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Recharge of flowers (the pay stand-ins answer unpaid), against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MePaymentJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        // The member is added directly instead of through signInNew, so coin can be set before the
        // session starts.
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        me.coin = 5;
        MeJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unionPayRechargeLeavesAnUnpaidOrderAndNoFlowers() {
        MeApi.MeState state = MeApi.state(server.state());
        CommActivity activity = MeJobs.openVia(CommActivity::startConsumer);
        // The confirm bar shows once the recharge menu and pay ways have loaded.
        MeJobs.waitFor(() -> activity.findViewById(R.id.confirm_ll).isShown());

        // Union pay is chosen before confirming, so the order carries its pay type.
        MeJobs.tap(activity.findViewById(R.id.pay_union_tv));
        MeJobs.tap(activity.findViewById(R.id.frag_consumer_confirm_pay_tv));
        // The wait covers both the server's order and the order handed to ThirdPlatformManager, so
        // both sides are in place before the assertions.
        MeJobs.waitFor(() -> !state.orders.isEmpty() && ThirdPlatformManager.getInstance().getLastOrder() != null);

        MeApi.MeState.Order order = state.orders.values().iterator().next();
        assertEquals(98, order.price);          // the third menu item is preselected
        assertEquals(4, order.payType);
        assertFalse(order.paid);
        assertNotNull(ThirdPlatformManager.getInstance().getLastOrder());
        // No payment completes, so the server coins stay at 5.
        assertEquals(5, me.coin);
    }

    /** The recharge dialog a room or chat opens (not enough flowers): union pay leaves an unpaid order too. */
    @Test
    public void theRechargeDialogsUnionPayLeavesAnUnpaidOrder() {
        MeApi.MeState state = MeApi.state(server.state());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RechargeDialogFragment.newInstance(3).show(host.getSupportFragmentManager(), "RechargeDialogFragment");
        // The fragment's private selectedMenuId field is read by reflection. A value of -1 means
        // no menu item is chosen yet, and the cast to int unboxes the field value.
        MeJobs.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment") != null   // its views are in its dialog
                && (int) ReflectionHelpers.getField(host.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment"),
                "selectedMenuId") != -1);
        // The pay ways answer on their own and preselect their default way: tap union pay after they came.
        MeJobs.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment").requireView()
                .findViewById(R.id.btn_recharge_pay_now).isShown());

        // The fragment is looked up by tag again for each tap instead of being held in a variable.
        MeJobs.tap(host.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment").requireView()
                .findViewById(R.id.pay_union_tv));
        MeJobs.tap(host.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment").requireView()
                .findViewById(R.id.btn_recharge_pay_now));
        MeJobs.waitFor(() -> !state.orders.isEmpty());

        MeApi.MeState.Order order = state.orders.values().iterator().next();
        assertEquals(4, order.payType);
        assertFalse(order.paid);
        assertEquals(5, me.coin);
    }
}
