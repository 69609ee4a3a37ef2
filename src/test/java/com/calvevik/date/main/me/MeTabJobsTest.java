package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab (MeFragment, as MainActivity adds it): the signed-in member's profile and flowers from the server. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        me.coin = 120;
        MeJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void meTabShowsTheMembersNameFlowersAndVisitorsRefreshedByAPullAndOpensRecharge() {
        StubState.User visitor = server.state().addMember("小美", 2, 1997, "杭州");
        visitor.invitedBy = me.id;                           // two signed up with my invite code
        server.state().addMember("小雪", 2, 1998, "杭州").invitedBy = me.id;
        synchronized (server.state()) {                      // she viewed my profile
            MeApi.state(server.state()).visits.computeIfAbsent(me.id, k -> new java.util.LinkedHashMap<>())
                    .put(visitor.id, server.state().now());
        }
        // MainActivity has the member's profile loaded before its tabs bind it.
        MeJobs.signIn(server, me);
        FragmentActivity activity = MeJobs.openMeTab().requireActivity();
        TextView flowers = activity.findViewById(R.id.tv_me_item_flower);
        MeJobs.waitFor(() -> "鲜花：120".contentEquals(flowers.getText()));

        assertEquals("阿杰", MeJobs.read(activity, R.id.me_nickname_tv));
        assertEquals("鲜花：120", MeJobs.read(flowers));
        assertEquals("1", MeJobs.read(activity, R.id.me_friend_fans_tv));   // 最近访客
        assertEquals("人脉数：2", MeJobs.read(activity, R.id.tv_me_item_contact));

        StubState.User another = server.state().addMember("小雨", 2, 1996, "上海");
        synchronized (server.state()) {                      // another visit, then a pull down brings it in
            MeApi.state(server.state()).visits.get(me.id).put(another.id, server.state().now());
        }
        MeJobs.pullDown(activity.findViewById(R.id.frag_me_head_srl));
        TextView visitors = activity.findViewById(R.id.me_friend_fans_tv);
        MeJobs.waitFor(() -> "2".contentEquals(visitors.getText()));
        assertEquals("2", MeJobs.read(visitors));

        MeJobs.tap(activity, R.id.me_item_flower);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("page_index", -1));
    }

    @Test
    public void theGroupsCellOpensTheGroupsList() {
        MessageApi.addTeam(server.state(), "周末爬山群", server.state().addMember("群主", 2, 1992, "北京"), me);
        FragmentActivity activity = MeJobs.openMeTab().requireActivity();
        MeJobs.tap(activity, R.id.tv_me_groups_txt);
        CommActivity page = MeJobs.open(shadowOf(activity).getNextStartedActivity());
        RecyclerView groups = page.findViewById(R.id.rv_my_groups);
        MeJobs.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        assertEquals("周末爬山群", MeJobs.read((TextView) MeJobs.row(groups, 0).findViewById(R.id.tv_item_my_groups_name)));
    }
}
