package com.calvevik.date.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.bean.GroupDetailBean;
import com.calvevik.date.main.message.session.GroupDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Group details: the server's card for the group, the member's do-not-disturb switch, the owner's member row. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    private StubServer server;
    private StubState.User owner;
    private StubState.User member;
    private MessageApi.Team team;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        owner = server.state().addMember("群主", 1, 1988, "北京");
        member = server.state().addMember("小美", 2, 1996, "上海");
        StubState.User[] others = new StubState.User[5];
        for (int i = 0; i < others.length; i++) {
            others[i] = server.state().addMember("成员" + i, 1, 1990, "杭州");
        }
        team = MessageApi.addTeam(server.state(), "周末爬山群", owner, member, others[0], others[1], others[2], others[3], others[4]);
        team.intro = "每周六早上集合";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMemberSeesTheGroupAndTurnsOnDoNotDisturb() {
        GroupDetailActivity activity = open(member);
        TextView name = activity.findViewById(R.id.tv_group_detail_group_name);
        waitFor(() -> "周末爬山群".contentEquals(name.getText()));
        assertEquals("每周六早上集合", ((TextView) activity.findViewById(R.id.tv_group_detail_group_introduction)).getText().toString());

        activity.findViewById(R.id.switch_group_detail_message_do_not_disturb).performClick();
        waitFor(() -> team.members.get(member.id));
        assertTrue(team.members.get(member.id));
    }

    @Test
    public void theOwnersMemberRowShowsThreeMembersThenTheAddAndRemoveCells() {
        GroupDetailActivity activity = open(owner);
        RecyclerView row = activity.findViewById(R.id.rv_group_detail_member);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) row.getAdapter();
        waitFor(() -> adapter.getData().size() > 0);

        assertEquals(5, adapter.getData().size());
        assertEquals(owner.id, ((GroupDetailBean.PreMembersBean) adapter.getData().get(0)).getUser_id());
        assertEquals("group_add", ((GroupDetailBean.PreMembersBean) adapter.getData().get(3)).getUser_id());
        assertEquals("group_remove", ((GroupDetailBean.PreMembersBean) adapter.getData().get(4)).getUser_id());
    }

    private GroupDetailActivity open(StubState.User user) {
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
        UserSession.getInstance().setUser(new UserInfo());
        AppFacade.login(new LoginInfo(user.id, "im"), new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        intent.putExtra("chat_id", team.id);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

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
