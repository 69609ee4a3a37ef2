package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rankings (job 3): the charm ranking heads with the anchor who received the most; from the fourth on, a list. */
@RunWith(RobolectricTestRunner.class)
public class DetaLiveListActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        StubState.User small = s.addMember("小花", 2, 1998, "杭州");
        StubState.User big = s.addMember("大红", 2, 1997, "苏州");
        StubState.User fan = s.addMember("粉丝", 1, 1995, "上海");
        LiveJobs.signInToken(server, fan);
        synchronized (s) {
            LiveApi.LiveState live = LiveApi.of(s);
            gift(live, s, fan, small, 66);
            gift(live, s, fan, big, 520);
            gift(live, s, fan, s.addMember("三妹", 2, 1999, "南京"), 30);
            gift(live, s, fan, s.addMember("四妹", 2, 1996, "宁波"), 20);
            gift(live, s, fan, s.addMember("五妹", 2, 1995, "无锡"), 10);
        }
    }

    private static void gift(LiveApi.LiveState live, StubState s, StubState.User from, StubState.User to, int coin) {
        LiveApi.GiftRecord rec = new LiveApi.GiftRecord();
        rec.fromId = from.id;
        rec.toId = to.id;
        rec.giftId = 1;
        rec.num = 1;
        rec.coin = coin;
        rec.time = s.now();
        live.records.add(rec);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCharmRankingHeadsWithTheAnchorWhoReceivedMost() {
        DetaLiveListActivity activity = Robolectric.buildActivity(DetaLiveListActivity.class).setup().get();
        TextView first = activity.findViewById(R.id.net_list_highest_nickname_tv);
        TextView second = activity.findViewById(R.id.net_list_intermediate_nickname_tv);
        LiveJobs.waitFor(() -> "大红".contentEquals(first.getText()));

        assertEquals("大红", OnScreen.read(first));
        assertEquals("小花", OnScreen.read(second));
        assertEquals("三妹", OnScreen.read(activity.findViewById(R.id.live_reward_list_primary_nickname_tv)));
        RecyclerView rest = activity.findViewById(R.id.rv_net_list);
        LiveJobs.waitFor(() -> rest.getChildCount() == 2);
        assertEquals("四妹", OnScreen.read(rest.getChildAt(0).findViewById(R.id.tv_item_net_list_name)));
        assertEquals("五妹", OnScreen.read(rest.getChildAt(1).findViewById(R.id.tv_item_net_list_name)));
    }
}
