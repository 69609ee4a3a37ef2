/*
 * Checks the intimacy tab (OftenContactFragment). The StubServer holds intimacy records for two of
 * three members, and NIM holds a last message for one of them. The fragment is added to a bare
 * FragmentActivity, and the test waits for its list to fill. It then checks the beans and the
 * rows, and taps the first row to see which chat opens.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Intimacy tab of the message page: the server's close contacts, closest first, with their last NIM message. */
@RunWith(RobolectricTestRunner.class)
public class OftenContactFragmentTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        MessageJobs.signIn(server, me);
        UserSession.getInstance().setUser(new UserInfo());
        // Logs NIM in under the member's id, so the message saved below belongs to this account's
        // store.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.id, "im"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void closestContactComesFirstWithItsLastMessageAndOpensTheChat() {
        StubState.User friend = server.state().addMember("小美", 2, 1996, "上海");
        StubState.User closest = server.state().addMember("小雨", 2, 1997, "杭州");
        // A third member with no intimacy record is added. The expected size of 2 shows that
        // members without a record are left out.
        server.state().addMember("路人", 2, 1995, "广州");
        MessageApi.addIntimacy(server.state(), me.id, friend.id, 10);
        // Intimacies of 40 and 10 should put the second-added member first, so the order follows
        // intimacy, not the order of adding.
        MessageApi.addIntimacy(server.state(), me.id, closest.id, 40);
        IMMessage last = MessageBuilder.createTextMessage(closest.id, SessionTypeEnum.P2P, "晚安");
        last.setFromAccount(closest.id);
        last.setDirect(MsgDirectionEnum.In);
        // The last message is saved only for the closest contact, so the first bean's content,
        // "晚安", must come from NIM.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(last, false, System.currentTimeMillis());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, OftenContactFragment.newInstance()).commitNow();
        // waitFor idles the main looper until the fragment's list view is in the activity's
        // hierarchy.
        waitFor(() -> activity.findViewById(R.id.frag_recent_heat_rv) != null);
        RecyclerView list = activity.findViewById(R.id.frag_recent_heat_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The adapter fills only after the server answers. Exactly 2 items are expected, one per
        // intimacy record.
        waitFor(() -> adapter.getData().size() == 2);

        RecentContactBean first = (RecentContactBean) adapter.getData().get(0);
        assertEquals(closest.id, first.id);
        assertEquals("晚安", first.content);
        assertEquals(friend.id, ((RecentContactBean) adapter.getData().get(1)).id);

        assertEquals("晚安", MessageJobs.read(list, 0, R.id.tv_item_often_contact_content));
        // This only requires the second row's name label to be shown on the screen; its text is
        // not compared.
        MessageJobs.shown(MessageJobs.row(list, 1).findViewById(R.id.tv_item_often_contact_name));

        MessageJobs.tap(MessageJobs.row(list, 0));
        // Robolectric records the started intent instead of launching the chat, so its target
        // class and "chat_id" extra can be read.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(closest.id, started.getStringExtra("chat_id"));
    }
}
