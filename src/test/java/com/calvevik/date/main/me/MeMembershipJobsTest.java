package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.NewUserTaskBean;
import com.calvevik.date.main.me.bean.DiscountCouponBean;
import com.calvevik.date.main.me.bean.VipBean;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals(30, plans.mVipItems.get(0).money);
    }

    @Test
    public void aVipClaimsTheDailyFlowersOncePerDay() {
        MeApi.state(server.state()).profile(me.id).vipUntil = server.state().now() + 10L * 86400000L;
        MeJobs.signIn(server, me);                          // a VIP member's session
        int coin = me.coin;
        CommActivity activity = MeJobs.openVia(CommActivity::startVip);
        BaseQuickAdapter<?, ?> adapter = adapter(activity, R.id.vip_content_rv);
        MeJobs.waitFor(() -> welfareRow(adapter) >= 0 && ((VipBean) adapter.getData().get(welfareRow(adapter))).mIsVip);
        int row = welfareRow(adapter);
        assertFalse(((VipBean) adapter.getData().get(row)).isReceived);

        adapter.getOnItemChildClickListener().onItemChildClick(adapter, activity.findViewById(R.id.vip_content_rv), row);
        MeJobs.waitFor(() -> ((VipBean) adapter.getData().get(row)).isReceived);
        assertEquals(coin + 20, me.coin);
        assertEquals(server.state().today(), MeApi.state(server.state()).profile(me.id).vipRewardDay);
    }

    private static int welfareRow(BaseQuickAdapter<?, ?> adapter) {
        for (int i = 0; i < adapter.getData().size(); i++) {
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
        MeJobs.waitFor(() -> adapter.getData().size() == 4);
        NewUserTaskBean.ListBean avatarTask = (NewUserTaskBean.ListBean) adapter.getData().get(0);
        assertEquals(1, avatarTask.getStatus());

        adapter.getOnItemChildClickListener().onItemChildClick(adapter, activity.findViewById(R.id.rv_task), 0);
        MeJobs.waitFor(() -> avatarTask.getStatus() == 2);

        assertEquals(coin + 10, me.coin);
        assertTrue(MeApi.state(server.state()).profile(me.id).claimedTasks.contains(1));
        assertEquals(2, avatarTask.getStatus());
    }

    @Test
    public void signingInFromTheTaskCenterPaysTodaysFlowersOnce() {
        int coin = me.coin;
        CommActivity activity = MeJobs.openVia(CommActivity::startTaskCenter);
        TextView button = activity.findViewById(R.id.btn_task_sign_in);
        MeJobs.waitFor(() -> activity.getString(R.string.to_sign_in).contentEquals(button.getText()));
        button.performClick();
        MeJobs.waitFor(() -> activity.getString(R.string.sign_in_done).contentEquals(button.getText()));

        assertEquals(activity.getString(R.string.sign_in_done), button.getText().toString());
        assertTrue(me.signedDays.contains(server.state().today()));
        assertEquals(coin + 10, me.coin);                     // day 1 of the cycle: 10 flowers
    }

    @Test
    public void couponHistoryListsTheUsedCoupon() {
        MeApi.MeState.Coupon used = MeApi.state(server.state()).coupons(me.id).get(0);
        used.used = true;
        CommActivity activity = MeJobs.openVia(CommActivity::startHistoryCoupon);
        HaveBeenUsedFragment usedTab = (HaveBeenUsedFragment) MeJobs.page(activity).getChildFragmentManager().getFragments().get(0);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) usedTab.requireView().findViewById(R.id.rv_history_coupon)).getAdapter();
        MeJobs.waitFor(() -> list.getData().size() > 0);

        assertEquals(1, list.getData().size());
        assertEquals(used.code, ((DiscountCouponBean.ListBean) list.getData().get(0)).getCode());
    }

    private static BaseQuickAdapter<?, ?> adapter(CommActivity activity, int listId) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    private static VipBean plans(BaseQuickAdapter<?, ?> adapter) {
        for (Object item : adapter.getData()) {
            if (((VipBean) item).type == VipBean.ITEM_VIP) {
                return (VipBean) item;
            }
        }
        return null;
    }
}
