/*
 * Seeds two incomes from another member into the bills of a member, the older one a second before
 * the newer. It then signs in, opens the account bill on its first tab and taps an income row. The
 * detail page's first line must show the newer income's +12 value and its description.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The income detail page, opened from an income row of the bills. */
@RunWith(RobolectricTestRunner.class)
public class MeIncomeDetailJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        // addMember is used rather than signInNew so that the incomes exist before signIn runs at
        // the end of setUp.
        StubState.User me = server.state().addMember("小雨", 2, 1996, "上海");
        StubState.User fan = server.state().addMember("阿杰", 1, 1990, "北京");
        MeApi.state(server.state()).addIncome(me.id, 5, "收到礼物：百合", fan, server.state().now() - 1000);
        MeApi.state(server.state()).addIncome(me.id, 12, "收到礼物：玫瑰", fan, server.state().now());
        MeJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anIncomeRowOfTheBillsOpensItsDetail() {
        CommActivity bills = MeJobs.openVia(host -> CommActivity.startAccountBill(host, 0));
        Fragment incomes = MeJobs.page(bills).getChildFragmentManager().getFragments().get(0);
        // The wait needs the child fragment's view to exist and three items, a header plus the two
        // incomes.
        MeJobs.waitFor(() -> incomes.getView() != null && list(incomes.getView()).getAdapter().getItemCount() == 3);
        // Scrolling to row 2 first lays out the rows before row 1 is tapped.
        MeJobs.row(list(incomes.getView()), 2);
        MeJobs.tap(MeJobs.row(list(incomes.getView()), 1));     // row 0 is the day's header

        CommActivity detail = MeJobs.open(shadowOf(bills).getNextStartedActivity());
        RecyclerView lines = list(MeJobs.page(detail).getView());
        // The detail list may not have its adapter yet, so the null check comes before the count.
        MeJobs.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() > 0);
        View line = MeJobs.row(lines, 0);
        assertEquals("+12", MeJobs.read((TextView) line.findViewById(R.id.item_account_detail_val_tv)));
        assertEquals("收到礼物：玫瑰", MeJobs.read((TextView) line.findViewById(R.id.item_account_detail_des_tv)));
    }

    /**
     * Both the bills tab and the detail page hold their list under frag_bill_sub_rv.
     */
    private static RecyclerView list(View page) {
        return page.findViewById(R.id.frag_bill_sub_rv);
    }
}
