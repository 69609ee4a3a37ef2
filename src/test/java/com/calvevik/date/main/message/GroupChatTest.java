/*
 * Drives the group chat screen against a stub server and the IM SDK, under Robolectric. setUp
 * builds an owner and a member, puts both in a two-member team, and signs the member in to the
 * server. It then gives the session a blank user and logs the IM client in as that member. Later
 * steps rely on this order, because the chat and the tests read the current IM account.
 * openGroupController opens the chat as a caller would, through openChat from a throwaway
 * activity, and then builds the real screen from the intent it queued. Server and IM work arrives
 * asynchronously, so each check first polls with waitFor.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.LiveRoomListActivity;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.message.adapter.MsgAdapter;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Group chat: a group the server keeps opens with its name and member count, and a typed text joins its list. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private StubServer server;

    /**
     * Runs after every test, failed ones included, so each test's server is stopped before the
     * next test starts its own.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kept as a field because later tests act as the owner: writing in the group, removing a user
     * and opening a live room.
     */
    private StubState.User owner;
    /**
     * The team's id is the IM session the chat opens, and it is the session id that sent messages
     * are checked against.
     */
    private MessageApi.Team team;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        owner = server.state().addMember("群主", 1, 1988, "北京");
        StubState.User me = server.state().addMember("小美", 2, 1996, "上海");
        // Both users are members, so the title of this team reads its name followed by (2).
        team = MessageApi.addTeam(server.state(), "周末爬山群", owner, me);
        // The stub server sign-in comes first, before the session and the IM login are set.
        MessageJobs.signIn(server, me);
        UserSession.getInstance().setUser(new UserInfo());
        // After this, NIMClient.getCurrentAccount returns the member's id, which later tests use
        // as the user to remove or to add to another team.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.id, "im"));
    }

    /** Opens the group's chat as the message list does. */
    private GroupMessageActivity openGroup() {
        return openGroupController().get();
    }

    private ActivityController<GroupMessageActivity> openGroupController() {
        // A bare FragmentActivity acts as the caller: openChat only queues an intent on its
        // shadow, and the next line reads that intent back.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupMessageActivity.openChat(from, team.id, false);
        // The screen is built from exactly that intent, so it gets the same extras openChat puts
        // in for real callers.
        ActivityController<GroupMessageActivity> controller = Robolectric.buildActivity(GroupMessageActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // The chat loads its content once the window has focus, so without this the screen stays
        // empty.
        controller.windowFocusChanged(true);
        GroupMessageActivity activity = controller.get();
        // The tests type into the input panel, so the method returns only once that view exists.
        waitFor(() -> activity.findViewById(R.id.et_input_panel) != null);
        return controller;
    }

    @Test
    public void aMemberOpensTheGroupAndSendsText() {
        // The owner has written in the group already.
        IMMessage hello = MessageBuilder.createTextMessage(team.id, SessionTypeEnum.Team, "大家好");
        // The message is marked as incoming from the owner, so it is shown as the other person's
        // text rather than the member's own.
        hello.setFromAccount(owner.id);
        hello.setDirect(MsgDirectionEnum.In);
        // The message is saved locally with the current time before the chat opens, so it is
        // loaded as the first row.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(hello, true, System.currentTimeMillis());
        GroupMessageActivity activity = openGroup();
        assertFalse(activity.isFinishing());
        // The title is the team name plus its member count in brackets: two members give
        // "周末爬山群(2)".
        assertEquals("周末爬山群(2)", MessageJobs.read(activity.titleView));

        MessageJobs.type(activity.findViewById(R.id.et_input_panel), "周六几点集合？");
        MessageJobs.tap(activity.findViewById(R.id.btn_input_panel_send));
        RecyclerView list = activity.findViewById(R.id.rv_group_message_content);
        MsgAdapter adapter = (MsgAdapter) list.getAdapter();
        // Read once the message has gone out: its row is rebound when the server takes it.
        waitFor(() -> adapter.getItemCount() == 2 && adapter.getItem(1).getStatus() == MsgStatusEnum.success);
        // The rows keep time order: the saved greeting is at position 0 and the typed text at
        // position 1.
        assertEquals(2, adapter.getItemCount());
        assertEquals("大家好", MessageJobs.read(list, 0, R.id.nim_message_item_text_body));
        assertEquals("周六几点集合？", MessageJobs.read(list, 1, R.id.nim_message_item_text_body));
        IMMessage sent = adapter.getItem(1);
        assertEquals(team.id, sent.getSessionId());
    }

    /** Someone joins the open group on the server: the title's member count follows. */
    @Test
    public void aNewMemberJoiningTheOpenGroupUpdatesTheTitle() {
        GroupMessageActivity activity = openGroup();
        assertEquals("周末爬山群(2)", MessageJobs.read(activity.titleView));

        // The newcomer gets a token of their own, and the join goes straight to the server's
        // router as a POST, so the app learns of it only as a server-side change.
        StubState.User newcomer = server.state().addMember("阿杰", 1, 1994, "杭州");
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("access_token", server.state().login(newcomer));
        p.put("team_id", team.id);
        server.router().dispatch(new com.calvevik.stubserver.ApiCall("POST", com.calvevik.date.http.ApiUrls.teamJoinPath,
                p, new java.util.HashMap<>()), server.state());
        // The count moves from 2 to 3 without the screen being reopened.
        waitFor(() -> "周末爬山群(3)".equals(MessageJobs.read(activity.titleView)));
        assertEquals("周末爬山群(3)", MessageJobs.read(activity.titleView));
    }

    /** While a group the IM has not synced yet is being looked up, the owner of another group removes the user. */
    @Test
    public void aGroupRemovalWhileTheGroupIsLookedUpLeavesTheChatToItsLookup() {
        // The id "100099" belongs to no team created in this test, so the chat's lookup of it
        // finds nothing.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupMessageActivity.openChat(from, "100099", false);
        // The screen is set up without window focus, so it has not loaded anything yet when the
        // removal below is sent.
        ActivityController<GroupMessageActivity> controller = Robolectric.buildActivity(GroupMessageActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // As owner of the set-up team, the owner removes the current IM account from that team.
        // This is a different group from the one being opened.
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("access_token", server.state().login(owner));
        p.put("team_id", team.id);
        p.put("user_ids", NIMClient.getCurrentAccount());
        server.router().dispatch(new com.calvevik.stubserver.ApiCall("POST", com.calvevik.date.http.ApiUrls.teamRemovePath,
                p, new java.util.HashMap<>()), server.state());

        // The window gains focus (the chat then loads) before the removal is delivered.
        controller.get().onWindowFocusChanged(true);
        waitFor(() -> controller.get().isFinishing());
        // The lookup finds no such group and closes the chat with its toast.
        assertTrue(controller.get().isFinishing());
    }

    /** Another group's chat is opened while this one is in the task: the reused screen shows the other group. */
    @Test
    public void openingAnotherGroupOverAnOpenChatShowsTheNewGroup() {
        // The second team also holds the owner and the current user, so its title reads "读书会(2)".
        MessageApi.Team other = MessageApi.addTeam(server.state(), "读书会", owner, server.state().user(NIMClient.getCurrentAccount()));
        ActivityController<GroupMessageActivity> controller = openGroupController();
        GroupMessageActivity activity = controller.get();

        // openChat is called from the open chat itself. newIntent then hands the queued intent to
        // the same instance, so `activity` still points at the screen on display.
        GroupMessageActivity.openChat(activity, other.id, false);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> "读书会(2)".equals(MessageJobs.read(activity.titleView)));
        assertEquals("读书会(2)", MessageJobs.read(activity.titleView));
        MessageJobs.type(activity.findViewById(R.id.et_input_panel), "新人报到");
        MessageJobs.tap(activity.findViewById(R.id.btn_input_panel_send));
        MsgAdapter adapter = (MsgAdapter) ((RecyclerView) activity.findViewById(R.id.rv_group_message_content)).getAdapter();
        // The other group starts with no messages, so exactly one row shows that the list switched
        // sessions instead of adding to the old one.
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals(other.id, adapter.getItem(0).getSessionId());
    }

    /** The group's owner is live: "go and see" takes the member into the owner's room. */
    @Test
    public void goAndSeeEntersTheLiveOfTheGroupsOwner() {
        LiveApi.Room room;
        // The state is locked while the room is built, because the server may read that state from
        // its own thread.
        synchronized (server.state()) {
            room = LiveApi.of(server.state()).openRoom(owner.id, 3, "晚上好");
            room.members.add(owner.id);
        }
        GroupMessageActivity activity = openGroup();
        // The chat shows the owner's live banner only after its lookup answers, hence the wait.
        waitFor(() -> activity.findViewById(R.id.ll_group_message_master_living).isShown());

        MessageJobs.tap(activity.findViewById(R.id.tv_group_message_living_go_and_see));
        // peek leaves the intent in place; getNextStartedActivity on the next line then consumes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomListActivity.class.getName(), live.getComponent().getClassName());
        // The room id travels as an int extra named "id"; the 0 default would only show up if the
        // extra were missing.
        assertEquals(room.id, live.getIntExtra("id", 0));
    }

    /** The emoji and add icons each open their panel below the input, the other one hidden; the text box hides them. */
    @Test
    public void theEmojiAndAddIconsOpenTheirPanels() {
        GroupMessageActivity activity = openGroup();
        android.view.View emoji = activity.findViewById(R.id.panel_emotion);
        android.view.View add = activity.findViewById(R.id.panel_addition);

        // Tapping emoji must show its panel and keep the add panel hidden; the add tap below
        // checks the reverse.
        MessageJobs.tap(activity.findViewById(R.id.iv_input_panel_emoji));
        waitFor(emoji::isShown);
        assertTrue(emoji.isShown());
        assertFalse(add.isShown());
        MessageJobs.tap(activity.findViewById(R.id.iv_input_panel_add));
        waitFor(add::isShown);
        assertTrue(add.isShown());
        assertFalse(emoji.isShown());
        // Focusing the text box closes whichever panel is open.
        MessageJobs.tap(activity.findViewById(R.id.et_input_panel));
        // Only the add panel is waited on, because the emoji panel was already hidden by the
        // previous tap.
        waitFor(() -> !add.isShown());
        assertFalse(add.isShown() || emoji.isShown());
    }
}
