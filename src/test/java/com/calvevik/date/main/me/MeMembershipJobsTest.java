/*
 * Exercises three Me-tab pages against the stub server: the VIP page, the task center and the
 * coupon history. Each test seeds or changes server state through MeApi, opens a page via
 * MeJobs.openVia and polls the page's adapter with MeJobs.waitFor until the server's answer has
 * arrived. It then taps rows and checks both the views and the server's records, such as coins,
 * claimed tasks, sign-in days and reward days. The helpers adapter, plans and welfareRow find the
 * list adapter and the rows of interest, and they return null or -1 while data is still loading.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.NewUserTaskBean;
import com.calvevik.date.main.me.bean.DiscountCouponBean;
import com.calvevik.date.main.me.bean.VipBean;
import com.calvevik.date.main.webview.InviteWebViewActivity;
import com.calvevik.date.main.webview.InviteWebViewFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.WebViewWithProgress;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** VIP page, task center and coupon history of the Me tab, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeMembershipJobsTest {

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
    public void vipPageOffersTheServersPlans() {
        CommActivity activity = MeJobs.openVia(CommActivity::startVip);
        BaseQuickAdapter<?, ?> adapter = adapter(activity, R.id.vip_content_rv);
        MeJobs.waitFor(() -> plans(adapter) != null);

        VipBean plans = plans(adapter);
        assertEquals(3, plans.mVipItems.size());
        assertEquals(1, plans.mVipItems.get(0).month);
        // The plans item sits at its own index in the outer list, and that row holds a nested
        // grid. Its first two rows show the current prices 30 and 78.
        RecyclerView grid = (RecyclerView) MeJobs.row(activity.findViewById(R.id.vip_content_rv), adapter.getData().indexOf(plans));
        assertEquals("30", MeJobs.read((TextView) MeJobs.row(grid, 0).findViewById(R.id.vip_item_curr_price_tv)));
        assertEquals("78", MeJobs.read((TextView) MeJobs.row(grid, 1).findViewById(R.id.vip_item_curr_price_tv)));
    }

    @Test
    public void aVipClaimsTheDailyFlowersOncePerDay() {
        // The VIP end is set ten days past the server's now, that is 10 × 86,400,000 ms =
        // 864,000,000 ms. The long literals keep the product in long arithmetic.
        MeApi.state(server.state()).profile(me.id).vipUntil = server.state().now() + 10L * 86400000L;
        // Signing in again after the profile edit makes the new session start with vipUntil
        // already set.
        MeJobs.signIn(server, me);                          // a VIP member's session
        int coin = me.coin;
        CommActivity activity = MeJobs.openVia(CommActivity::startVip);
        BaseQuickAdapter<?, ?> adapter = adapter(activity, R.id.vip_content_rv);
        // The wait requires both the welfare row and its mIsVip flag, not just the row, so the
        // claim is tapped only on a VIP-state row.
        MeJobs.waitFor(() -> welfareRow(adapter) >= 0 && ((VipBean) adapter.getData().get(welfareRow(adapter))).mIsVip);
        int row = welfareRow(adapter);
        assertFalse(((VipBean) adapter.getData().get(row)).isReceived);

        MeJobs.tap(MeJobs.row(activity.findViewById(R.id.vip_content_rv), row).findViewById(R.id.item_receiver_tv));
        MeJobs.waitFor(() -> ((VipBean) adapter.getData().get(row)).isReceived);
        // The claim adds 20 coins, and the server records today as the member's reward day.
        assertEquals(coin + 20, me.coin);
        assertEquals(server.state().today(), MeApi.state(server.state()).profile(me.id).vipRewardDay);
    }

    /**
     * Returns the index of the first item whose type is 5, or -1 if there is none. The waitFor
     * above treats -1 as not loaded yet.
     */
    private static int welfareRow(BaseQuickAdapter<?, ?> adapter) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Every item is cast to VipBean, so an item of another class would throw
            // ClassCastException.
            if (((VipBean) adapter.getData().get(i)).type == 5) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aFinishedTaskPaysItsFlowersOnceClaimed() {
        me.avatar = "http://127.0.0.1/a.png";          // task 1 "上传头像" is done
        int coin = me.coin;
        CommActivity activity = MeJobs.openVia(CommActivity::startTaskCenter);
        BaseQuickAdapter<?, ?> adapter = adapter(activity, R.id.rv_task);
        // The task list is ready once all five tasks are present.
        MeJobs.waitFor(() -> adapter.getData().size() == 5);
        // The bean is kept by reference, so the wait below sees its status move from 1 to 2 in
        // place after the claim.
        NewUserTaskBean.ListBean avatarTask = (NewUserTaskBean.ListBean) adapter.getData().get(0);
        assertEquals(1, avatarTask.getStatus());
        // Row 1 shows the tag task's progress as 0 of 1 done.
        assertEquals("完善个人标签（0/1）", MeJobs.read((TextView) MeJobs.row(activity.findViewById(R.id.rv_task), 1)
                .findViewById(R.id.tv_item_task_user_content)));
        // Tapping receive on row 0 claims the finished avatar task.
        MeJobs.tap(MeJobs.row(activity.findViewById(R.id.rv_task), 0).findViewById(R.id.tv_item_task_user_receive));
        MeJobs.waitFor(() -> avatarTask.getStatus() == 2);

        assertEquals("领取成功，获得10朵鲜花", String.valueOf(ToastUtils.getLastText()));
        assertEquals(coin + 10, me.coin);
        assertTrue(MeApi.state(server.state()).profile(me.id).claimedTasks.contains(1));
        assertEquals(2, avatarTask.getStatus());
    }

    /** The share task opens the invite page; its script's share to WeChat friends marks the task done on the server. */
    @Test
    public void sharingTheInvitePageFinishesTheShareTask() {
        CommActivity activity = MeJobs.openVia(CommActivity::startTaskCenter);
        BaseQuickAdapter<?, ?> adapter = adapter(activity, R.id.rv_task);
        MeJobs.waitFor(() -> adapter.getData().size() == 5);
        // Row 4's receive button opens the invite page rather than paying out.
        MeJobs.tap(MeJobs.row(activity.findViewById(R.id.rv_task), 4).findViewById(R.id.tv_item_task_user_receive));
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteWebViewActivity.class.getName(), invite.getComponent().getClassName());
        // The invite activity is built from the captured intent, because Robolectric does not
        // launch it.
        InviteWebViewActivity page = Robolectric.buildActivity(InviteWebViewActivity.class, invite).setup().get();
        MeJobs.idle();
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();
        ((InviteWebViewFragment) shadowOf(web).getJavascriptInterface("GET_SHARE_URL")).getShare_url("http://127.0.0.1/h5/i?code=1", 1);

        // The server's sharedInvite flag is set asynchronously, so it is polled before the
        // assertion.
        MeJobs.waitFor(() -> MeApi.state(server.state()).profile(me.id).sharedInvite);
        assertTrue(MeApi.state(server.state()).profile(me.id).sharedInvite);
    }

    @Test
    public void signingInFromTheTaskCenterPaysTodaysFlowersOnce() {
        int coin = me.coin;
        CommActivity activity = MeJobs.openVia(CommActivity::startTaskCenter);
        TextView button = activity.findViewById(R.id.btn_task_sign_in);
        // The button shows the to-sign-in text only once today's sign-in state has loaded.
        MeJobs.waitFor(() -> activity.getString(R.string.to_sign_in).contentEquals(button.getText()));
        // The calendar tells each day's prize: flowers (today's the first) or a gift by name.
        RecyclerView days = activity.findViewById(R.id.fragment_sign_in_rv);
        // The calendar is ready when all seven days are bound. Day 0 shows +10 with the currency
        // unit, and day 2 shows a gift name.
        MeJobs.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 7);
        assertEquals("+10" + activity.getString(R.string.currency_unit),
                MeJobs.read((TextView) MeJobs.row(days, 0).findViewById(R.id.item_sign_in_reward_tv)));
        assertEquals("玫瑰", MeJobs.read((TextView) MeJobs.row(days, 2).findViewById(R.id.item_sign_in_reward_tv)));
        MeJobs.tap(button);
        // The button text changing to sign_in_done marks a finished sign-in.
        MeJobs.waitFor(() -> activity.getString(R.string.sign_in_done).contentEquals(button.getText()));

        assertEquals(activity.getString(R.string.sign_in_done), MeJobs.read(button));
        assertTrue(me.signedDays.contains(server.state().today()));
        assertEquals(coin + 10, me.coin);                     // day 1 of the cycle: 10 flowers
        // The reward pop-up tells what was given, and the member's coins are fetched anew.
        MeJobs.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SignInDialogFragment") != null
                && UserSession.getInstance().getUser().getCoin() == coin + 10);
        DialogFragment reward = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SignInDialogFragment");
        assertEquals("+10" + activity.getString(R.string.currency_unit),
                MeJobs.read((TextView) reward.requireDialog().findViewById(R.id.dialog_sign_in_gift_coin_tv)));
        assertEquals(coin + 10, UserSession.getInstance().getUser().getCoin());
    }

    @Test
    public void couponHistoryListsTheUsedCoupons() {
        // Marking all of the member's server coupons as used before the page opens makes them
        // appear on the used tab.
        for (MeApi.MeState.Coupon c : MeApi.state(server.state()).coupons(me.id)) {
            c.used = true;
        }
        CommActivity activity = MeJobs.openVia(CommActivity::startHistoryCoupon);
        // The used tab is the first child fragment of the page fragment.
        HaveBeenUsedFragment usedTab = (HaveBeenUsedFragment) MeJobs.page(activity).getChildFragmentManager().getFragments().get(0);
        RecyclerView rows = usedTab.requireView().findViewById(R.id.rv_history_coupon);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        // The wait stops at two or more rows, and the next line then demands exactly two.
        MeJobs.waitFor(() -> list.getData().size() > 1);

        assertEquals(2, list.getData().size());
        for (int i = 0; i < 2; i++) {
            DiscountCouponBean.ListBean coupon = (DiscountCouponBean.ListBean) list.getData().get(i);
            // Each row shows its bean's name in tv_new_discount.
            assertEquals(coupon.getName(), MeJobs.read((TextView) MeJobs.row(rows, i).findViewById(R.id.tv_new_discount)));
        }
    }

    /**
     * Casts the list view to RecyclerView and its adapter to BaseQuickAdapter, so either cast
     * fails if the id or the adapter type differs.
     */
    private static BaseQuickAdapter<?, ?> adapter(CommActivity activity, int listId) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    /**
     * Returns the first item whose type is ITEM_VIP, or null while no such item is loaded. waitFor
     * keeps polling on null.
     */
    private static VipBean plans(BaseQuickAdapter<?, ?> adapter) {
        for (Object item : adapter.getData()) {
            if (((VipBean) item).type == VipBean.ITEM_VIP) {
                return (VipBean) item;
            }
        }
        return null;
    }
}
