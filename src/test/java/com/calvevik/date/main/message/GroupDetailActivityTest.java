/*
 * Exercises the group detail screen and the member and removal screens it opens, against a stub
 * server and the IM SDK. setUp builds a seven-member team, the owner, one named member and five
 * more, and gives it an intro. openController signs the chosen user in to the server and the IM
 * client, then builds the detail screen with the team's id as the "chat_id" extra. Tests act
 * through the UI and then check the stub server's team directly: its name, live flag and member
 * map, whose Boolean per user id the do-not-disturb test reads.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.calvevik.date.main.message.bean.GroupMemberBean;
import com.calvevik.date.main.message.session.GroupAllMemberActivity;
import com.calvevik.date.main.message.session.GroupDetailActivity;
import com.calvevik.date.main.message.session.GroupRemoveMemberActivity;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Group details: the server's card for the group, the member's do-not-disturb switch, the owner's member row,
 * all members, the owner removing a member, and the owner showing the group in their live room. */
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
        // Five extra members push the team past the three member cells the owner's row shows.
        StubState.User[] others = new StubState.User[5];
        for (int i = 0; i < others.length; i++) {
            others[i] = server.state().addMember("成员" + i, 1, 1990, "杭州");
        }
        // Seven members in all, owner listed first; the full-list test counts all seven.
        team = MessageApi.addTeam(server.state(), "周末爬山群", owner, member, others[0], others[1], others[2], others[3], others[4]);
        // The intro is written straight into the server's team, so the screen can only have it
        // from the server.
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
        // getText returns a CharSequence, so contentEquals compares it without converting it to a
        // String.
        waitFor(() -> "周末爬山群".contentEquals(name.getText()));
        assertEquals("周末爬山群", MessageJobs.read(name));
        assertEquals("每周六早上集合", MessageJobs.read(activity.findViewById(R.id.tv_group_detail_group_introduction)));

        MessageJobs.tap(activity.findViewById(R.id.switch_group_detail_message_do_not_disturb));
        // The member map holds a Boolean per user id. The member's entry turns true once the
        // server records do-not-disturb, and waitFor polls until it does.
        waitFor(() -> team.members.get(member.id));
        assertTrue(team.members.get(member.id));
    }

    @Test
    public void theOwnerRenamesTheGroupInTheNameDialog() {
        GroupDetailActivity activity = open(owner);
        waitFor(() -> "周末爬山群".contentEquals(((TextView) activity.findViewById(R.id.tv_group_detail_group_name)).getText()));
        MessageJobs.tap(activity.findViewById(R.id.fl_group_detail_group_name));

        // The name tap opens the rename dialog, which is the most recent dialog shown.
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        MessageJobs.type(rename.findViewById(R.id.et_amend_group_name), "周日徒步群");
        MessageJobs.tap(rename.findViewById(R.id.btn_amend_group_name_sure));
        // The check reads the server's team, so it passes only once the rename request has been
        // handled.
        waitFor(() -> "周日徒步群".equals(team.name));
        assertEquals("周日徒步群", team.name);
    }

    @Test
    public void theOwnersMemberRowShowsThreeMembersThenTheAddAndRemoveCells() {
        GroupDetailActivity activity = open(owner);
        RecyclerView row = activity.findViewById(R.id.rv_group_detail_member);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) row.getAdapter();
        waitFor(() -> adapter.getData().size() > 0);

        // Five entries: the first three members, owner first, followed by two action cells whose
        // user_id is "group_add" and "group_remove".
        assertEquals(5, adapter.getData().size());
        assertEquals(owner.id, ((GroupDetailBean.PreMembersBean) adapter.getData().get(0)).getUser_id());
        assertEquals("group_add", ((GroupDetailBean.PreMembersBean) adapter.getData().get(3)).getUser_id());
        assertEquals("group_remove", ((GroupDetailBean.PreMembersBean) adapter.getData().get(4)).getUser_id());
        assertEquals("群主", MessageJobs.read(row, 0, R.id.iv_item_group_detail_member_name));
        assertEquals("邀请好友", MessageJobs.read(row, 3, R.id.iv_item_group_detail_member_name));
        assertEquals("移除成员", MessageJobs.read(row, 4, R.id.iv_item_group_detail_member_name));
    }

    @Test
    public void checkAllMembersListsTheWholeGroupOwnerFirst() {
        GroupDetailActivity activity = open(member);
        TextView name = activity.findViewById(R.id.tv_group_detail_group_name);
        waitFor(() -> "周末爬山群".contentEquals(name.getText()));
        MessageJobs.tap(activity.findViewById(R.id.ll_group_detail_check_all_member));
        GroupAllMemberActivity all = Robolectric.buildActivity(GroupAllMemberActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = all.findViewById(R.id.rv_group_all_member);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() > 0);
        assertEquals("群主", MessageJobs.read(list, 0, R.id.tv_item_group_all_member_name));
        // Only the owner's row is expected to show the identity label here.
        MessageJobs.shown(MessageJobs.row(list, 0).findViewById(R.id.tv_item_group_all_member_identity));
        assertEquals("小美", MessageJobs.read(list, 1, R.id.tv_item_group_all_member_name));

        // Seven rows means the whole team: the owner, the named member and the five others.
        assertEquals(7, adapter.getData().size());
        GroupMemberBean.ListBean first = (GroupMemberBean.ListBean) adapter.getData().get(0);
        assertEquals(owner.id, first.getUser_id());
        assertEquals(1, first.getIs_owner());
    }

    @Test
    public void theOwnerRemovesAPickedMemberFromTheGroupAndItsChat() {
        GroupDetailActivity activity = open(owner);
        RecyclerView row = activity.findViewById(R.id.rv_group_detail_member);
        // Five cells means the member row is loaded; position 4 is the remove cell.
        waitFor(() -> row.getAdapter().getItemCount() == 5);
        MessageJobs.tap(MessageJobs.row(row, 4));
        GroupRemoveMemberActivity remove = Robolectric.buildActivity(GroupRemoveMemberActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView members = remove.findViewById(R.id.rv_group_remove_member);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) members.getAdapter();
        waitFor(() -> list.getData().size() > 0);
        // The removal list starts with the named member, so the owner is not offered for removal.
        assertEquals(member.id, ((GroupMemberBean.ListBean) list.getData().get(0)).getUser_id());
        assertEquals("小美", MessageJobs.read(members, 0, R.id.tv_item_group_remove_member_name));
        assertEquals("成员0", MessageJobs.read(members, 1, R.id.tv_item_group_remove_member_name));

        // Pick the member, press complete, then confirm in the common dialog.
        MessageJobs.tap(MessageJobs.row(members, 0));
        MessageJobs.tap(remove.findViewById(R.id.tv_group_remove_member_complete));
        MessageJobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_sure));
        // The list reloads without the member once the app has the server's answer.
        waitFor(() -> list.getData().stream().noneMatch(m -> member.id.equals(((GroupMemberBean.ListBean) m).getUser_id())));
        assertFalse(team.members.containsKey(member.id));
        // A null member block shows that the IM team dropped the member as well.
        assertNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.id, member.id));
    }

    @Test
    public void anOwnerWithALinkLevelShowsTheGroupInTheirLiveRoom() {
        // A link level of 1 on the owner's profile makes the live-room row visible.
        MeApi.state(server.state()).profile(owner.id).linkLevel = 1;
        GroupDetailActivity activity = open(owner);
        waitFor(() -> activity.findViewById(R.id.fl_group_detail_in_my_live_room).isShown());
        MessageJobs.tap(activity.findViewById(R.id.fl_group_detail_in_my_live_room));
        // The confirm dialog stands between the row tap and the server request.
        MessageJobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_sure));
        android.widget.Switch shown = activity.findViewById(R.id.switch_group_detail_in_my_live_room);
        // The switch is checked only after the server's answer, so the check waits for that.
        waitFor(shown::isChecked);

        assertTrue(team.live);
        assertTrue(shown.isChecked());
    }

    @Test
    public void openingAnotherGroupOverAnOpenDetailShowsTheNewGroup() {
        // The member owns the second team, so the signed-in owner is not its owner there.
        MessageApi.Team other = MessageApi.addTeam(server.state(), "读书会", member, owner);
        ActivityController<GroupDetailActivity> controller = openController(owner);
        GroupDetailActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.tv_group_detail_group_name);
        waitFor(() -> "周末爬山群".contentEquals(name.getText()));
        // The verification row shows for the group the user owns; the same screen hides it below
        // once it shows the other group.
        MessageJobs.shown(activity.findViewById(R.id.ll_group_detail_group_verification));

        // The other group's chat starts the detail again; single-top hands the open one the new intent.
        GroupDetailActivity.start(activity, other.id);
        // newIntent reuses the open instance, so `name` still points at the view on screen.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> "读书会".contentEquals(name.getText()));
        assertEquals("读书会", MessageJobs.read(name));
        assertFalse(activity.findViewById(R.id.ll_group_detail_group_verification).isShown());
    }

    @Test
    public void rowsTappedWhenTheGroupFailedToLoadDoNothing() {
        // The group was dismissed on the server after its chat was opened.
        MessageApi.teams(server.state()).remove(team.id);
        GroupDetailActivity activity = open(member);
        // Drains the main looper so the failed load has settled before any row is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // None of these taps may start a screen or crash, since there is no group to act on.
        MessageJobs.tap(activity.findViewById(R.id.fl_group_detail_group_name));
        MessageJobs.tap(activity.findViewById(R.id.ll_group_detail_group_introduction));
        MessageJobs.tap(activity.findViewById(R.id.ll_group_detail_group_qrcode));
        // The server refuses do-not-disturb for a group it no longer has; the switch goes back.
        android.widget.Switch silent = activity.findViewById(R.id.switch_group_detail_message_do_not_disturb);
        MessageJobs.tap(silent);
        waitFor(() -> !silent.isChecked());
        assertFalse(silent.isChecked());
        // The group name field keeps its empty text, because no group data was ever shown.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_group_detail_group_name)).getText().toString());
    }

    /**
     * Thin wrapper for tests that need only the activity, not its controller.
     */
    private GroupDetailActivity open(StubState.User user) {
        return openController(user).get();
    }

    private ActivityController<GroupDetailActivity> openController(StubState.User user) {
        MessageJobs.signIn(server, user);
        // The session gets a blank user; the identity the screens use comes from the server
        // sign-in and the IM login.
        UserSession.getInstance().setUser(new UserInfo());
        AppFacade.login(new LoginInfo(user.id, "im"), new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
            }
        });
        // Drains the main looper so the IM login has finished before the screen is built.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        // "chat_id" carries the team id that the screen loads.
        intent.putExtra("chat_id", team.id);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup();
    }
}
