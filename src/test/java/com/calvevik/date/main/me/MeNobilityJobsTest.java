/*
 * Opens the nobility rank pages from a bare host activity and follows the activities they start,
 * building each one from its captured intent. One test picks a price row, chooses union pay and
 * confirms, then checks that the server holds one unpaid order at the expected price. The other
 * tests give the member a rank, or leave it without one, and check where the title bar and renew
 * buttons lead. Before each test, setUp starts the server and signs in a new member, and tearDown
 * stops it.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.me.nobility.MyNobilityActivity;
import com.calvevik.date.main.me.nobility.MyNobilitySettingActivity;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Nobility ranks (NobilityActivity → NobilityFragment → NobleClassFragment) and the buy dialog, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeNobilityJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRanksPricesShowAndBuyingLeavesAnUnpaidOrder() {
        // A plain FragmentActivity only hosts the start call. Its next started intent is then
        // built into the real page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NobilityActivity.start(host, 1);
        FragmentActivity page = Robolectric.buildActivity(NobilityActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The prices list may exist before its data does, so the wait checks both the view and its
        // count of three.
        MeJobs.waitFor(() -> prices(page) != null && prices(page).getAdapter().getItemCount() == 3);
        assertEquals(3, prices(page).getAdapter().getItemCount());  // one, three and twelve months
        // The grid lays its items out on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Row 1 is the second price, which the assertion below expects to be 60.
        MeJobs.tap(MeJobs.row(prices(page), 1));
        // The latest dialog shown is the buy dialog opened by the row tap.
        Dialog buy = ShadowDialog.getLatestDialog();
        MeJobs.tap(buy.findViewById(R.id.rl_pay_union));
        MeJobs.tap(buy.findViewById(R.id.btn_nobility_recharge_pay_now));
        MeApi.MeState state = MeApi.state(server.state());
        // The order is written on the server asynchronously after pay now.
        MeJobs.waitFor(() -> !state.orders.isEmpty());

        // The first value is taken from the map, which is unambiguous only because exactly one
        // order is made.
        MeApi.MeState.Order order = state.orders.values().iterator().next();
        assertEquals(60, order.price);                          // 骑士, three months
        assertFalse(order.paid);
    }

    @Test
    public void myNobilityFromTheRanksPageShowsMyRankAndOpensItsSettings() {
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        mine.nobleId = 1;
        // The rank end is 30 × 86,400,000 ms = 2,592,000,000 ms past now. That exceeds
        // Integer.MAX_VALUE, so the long literals are needed for the product to stay correct.
        mine.nobleUntil = server.state().now() + 30L * 86400000L;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NobilityActivity.start(host, 1);
        FragmentActivity ranks = Robolectric.buildActivity(NobilityActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The ranks page's right title text opens My Nobility.
        MeJobs.tap(ranks.findViewById(R.id.fl_nobility_title_bar).findViewById(R.id.top_bar_right_tv));
        FragmentActivity my = Robolectric.buildActivity(MyNobilityActivity.class, shadowOf(ranks).getNextStartedActivity()).setup().get();
        TextView rights = my.findViewById(R.id.tv_my_nobility_rights);
        // The rights text changes to the rank's name once the member's rank has loaded.
        MeJobs.waitFor(() -> "骑士特权".contentEquals(rights.getText()));

        assertEquals("阿杰", MeJobs.read((TextView) my.findViewById(R.id.tv_my_nobility_user_name)));
        assertEquals("骑士特权", MeJobs.read(rights));
        MeJobs.tap(my.findViewById(R.id.fl_my_nobility_title_bar).findViewById(R.id.top_bar_right_tv));
        assertEquals(MyNobilitySettingActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renewWithoutANobleOpensTheRanks() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyNobilityActivity.start(host);
        FragmentActivity my = Robolectric.buildActivity(MyNobilityActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = my.findViewById(R.id.tv_my_nobility_user_name);
        // The tap waits until the member's name shows, so the page's data has loaded before renew
        // is pressed.
        MeJobs.waitFor(() -> "阿杰".contentEquals(name.getText()));

        // With no rank set, renew opens the ranks page.
        MeJobs.tap(my.findViewById(R.id.tv_my_nobility_renew));
        assertEquals(NobilityActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    private static RecyclerView prices(FragmentActivity page) {
        return page.findViewById(R.id.rv_noble_class_prices);
    }
}
