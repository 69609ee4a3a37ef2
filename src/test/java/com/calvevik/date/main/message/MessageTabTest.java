/*
 * Exercises the message tab (BaseMessageFragment), hosted alone in a plain FragmentActivity. Chats
 * are seeded straight into the NIM SDK's local store with saveMessageToLocalEx. setUp signs the
 * member in on the StubServer and logs into NIM under the same id. receive stores an incoming text
 * and idles the main looper so an open tab hears of it. The IM store outlives each test, so
 * several tests delete the chats they add, and rowOf finds rows by chat id rather than by
 * position. The "+" menu tests go through pickLastMenuItem and then the confirm dialog that each
 * item opens.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.message.adapter.OftenContactAdapter;
import com.calvevik.date.message.cache.StickTopCache;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.view.dialog.AppAlertDialogFragment;
import com.calvevik.date.view.dialog.MenuActionListDialog;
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
import org.robolectric.shadows.ShadowDialog;

/** Message tab: a group's row, and the "+" menu: one-click read, and deleting every recent chat except intimate and
 * official ones. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private StubServer server;
    private StubState.User me;
    /**
     * One service object is shared by receive, the seeding code and the assertions, so all of them
     * read and write the same NIM store.
     */
    private final MsgService msgService = NIMClient.getService(MsgService.class);

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        MessageJobs.signIn(server, me);
        UserInfo info = new UserInfo();
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        // Logs NIM in as the member, so the locally saved messages and recent contacts are those
        // of this account.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.id, "im"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void oneClickReadFromThePlusMenuClearsTheUnreadCount() {
        BaseMessageFragment tab = openTab();
        // The tab is already open when the two messages arrive. Its list therefore has to follow
        // the store's changes, not only its first load, to reach the 2 rows awaited below.
        receive("3002", "在吗");
        receive("3003", "你好");
        // Each receive adds one unread message to its own chat, so chat 3002 starts with an unread
        // count of exactly 1.
        assertEquals(1, msgService.queryRecentContact("3002", SessionTypeEnum.P2P).getUnreadCount());
        RecyclerView sessions = tab.requireView().findViewById(R.id.rv_message_home);
        waitFor(() -> sessions.getAdapter().getItemCount() == 2);
        // Chat 3003 arrived last, so it sorts above 3002. Row 0 reads "你好", and row 1 reads "在吗"
        // with the unread badge "1".
        assertEquals("你好", MessageJobs.read(sessions, 0, R.id.tv_item_often_contact_content));
        assertEquals("在吗", MessageJobs.read(sessions, 1, R.id.tv_item_often_contact_content));
        assertEquals("1", MessageJobs.read(sessions, 1, R.id.tv_item_often_contact_unread));

        // fromEnd 0 picks the menu's last item, mark all read. It opens a confirm dialog rather
        // than acting at once, so the test taps that dialog's confirm button next.
        pickLastMenuItem(tab, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        MessageJobs.tap(confirm.findViewById(R.id.btn_unread_message_clear_sure));

        // The count is read straight from the SDK, so this checks that the store itself was
        // cleared, not just the badge.
        assertEquals(0, msgService.queryRecentContact("3002", SessionTypeEnum.P2P).getUnreadCount());
    }

    @Test
    public void deletingAllRecentChatsKeepsIntimateAndOfficialOnes() {
        StubState.User close = server.state().addMember("小美", 2, 1996, "上海");
        StubState.User stranger = server.state().addMember("路人", 2, 1995, "广州");
        // An intimacy of 20 between the member and this contact is what sets this chat apart from
        // the stranger's as one to keep.
        MessageApi.addIntimacy(server.state(), me.id, close.id, 20);
        receive(close.id, "晚安");
        receive(stranger.id, "你好");
        // The chat with id t88888888 is seeded alongside the other two, and the test expects it to
        // survive the delete as well.
        receive("t88888888", "系统通知");
        // The tab opens after all three chats exist, so its first load lists them all.
        BaseMessageFragment tab = openTab();

        // fromEnd 1 picks the second-to-last item, delete all chats. It asks for confirmation in
        // an AppAlertDialogFragment found by its tag in the tab's child fragment manager.
        pickLastMenuItem(tab, 1);
        AppAlertDialogFragment alert = (AppAlertDialogFragment) tab.getChildFragmentManager()
                .findFragmentByTag("AppAlertDialogFragment");
        assertEquals(tab.getString(R.string.del_all_recent_contract_msg), MessageJobs.read(alert.requireView().findViewById(R.id.dialog_msg_tv)));
        MessageJobs.tap(alert.requireView().findViewById(R.id.dialog_confirm_tv));
        // The deletion finishes asynchronously, so the test waits until the stranger's chat is
        // gone before checking which chats remain.
        waitFor(() -> msgService.queryRecentContact(stranger.id, SessionTypeEnum.P2P) == null);

        assertNull(msgService.queryRecentContact(stranger.id, SessionTypeEnum.P2P));
        assertNotNull(msgService.queryRecentContact(close.id, SessionTypeEnum.P2P));
        assertNotNull(msgService.queryRecentContact("t88888888", SessionTypeEnum.P2P));
    }

    @Test
    public void aGroupsRowShowsItsNameAndOpensTheGroupChat() {
        StubState.User owner = server.state().addMember("群主", 1, 1988, "北京");
        MessageApi.Team team = MessageApi.addTeam(server.state(), "周末爬山群", owner, me);
        IMMessage incoming = MessageBuilder.createTextMessage(team.id, SessionTypeEnum.Team, "周六见");
        incoming.setFromAccount(owner.id);
        incoming.setDirect(MsgDirectionEnum.In);
        // The group message gets the current time and the private one a minute less, so the group
        // chat is row 0 and the owner's private chat is row 1.
        msgService.saveMessageToLocalEx(incoming, true, System.currentTimeMillis());
        IMMessage older = MessageBuilder.createTextMessage(owner.id, SessionTypeEnum.P2P, "在吗");
        older.setFromAccount(owner.id);
        older.setDirect(MsgDirectionEnum.In);
        msgService.saveMessageToLocalEx(older, true, System.currentTimeMillis() - 60000);
        BaseMessageFragment tab = openTab();

        RecyclerView list = tab.requireView().findViewById(R.id.rv_message_home);
        // The wait is for more than one row, so that both the group row and the private row exist
        // before either is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertEquals("在吗", MessageJobs.read(list, 1, R.id.tv_item_often_contact_content));
        assertEquals("周末爬山群", MessageJobs.read(list, 0, R.id.tv_item_often_contact_name));
        // The tap goes to the whole row view. Robolectric records the started intent instead of
        // launching the chat.
        OnScreen.tap(MessageJobs.row(list, 0));
        Intent chat = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(GroupMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The group chat is addressed by the team's id under the "chat_id" extra, the same key the
        // private chat test reads a user id from.
        assertEquals(team.id, chat.getStringExtra("chat_id"));
    }

    @Test
    public void chatsWhoseLastMessageIsAGiftOrAPictureShowItsTag() throws Exception {
        // The assertions check only the tag text, so an empty temp file is enough to build the
        // image message.
        java.io.File picture = java.io.File.createTempFile("pic", ".jpg");
        IMMessage image = MessageBuilder.createImageMessage("3005", SessionTypeEnum.P2P, picture, "pic.jpg");
        image.setFromAccount("3005");
        image.setDirect(MsgDirectionEnum.In);
        // The picture is stamped 500 ms ahead of now and the gift 1000 ms ahead. The gift chat
        // therefore sorts to row 0 and the picture chat to row 1, above any chats other tests left
        // at earlier times.
        msgService.saveMessageToLocalEx(image, true, System.currentTimeMillis() + 500);
        ChatGiftAttachment gift = new ChatGiftAttachment();
        gift.setGiftName("玫瑰");
        gift.setGiftNum(3);
        IMMessage incoming = MessageBuilder.createCustomMessage("3004", SessionTypeEnum.P2P, gift);
        incoming.setFromAccount("3004");
        incoming.setDirect(MsgDirectionEnum.In);
        msgService.saveMessageToLocalEx(incoming, true, System.currentTimeMillis() + 1000);
        BaseMessageFragment tab = openTab();

        RecyclerView list = tab.requireView().findViewById(R.id.rv_message_home);
        // The wait checks that 3005 is at index 1, not just the count, because chats left by other
        // tests can also be in the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2
                && "3005".equals(((OftenContactAdapter) list.getAdapter()).getData().get(1).id));
        assertEquals("[礼物]", MessageJobs.read(list, 0, R.id.tv_item_often_contact_content));
        assertEquals("[图片]", MessageJobs.read(list, 1, R.id.tv_item_often_contact_content));
        // The IM store lives on for the class's other tests.
        msgService.deleteRecentContact2("3004", SessionTypeEnum.P2P);
        msgService.deleteRecentContact2("3005", SessionTypeEnum.P2P);
    }

    @Test
    public void aPinnedChatStaysAboveANewerOne() {
        IMMessage older = MessageBuilder.createTextMessage("3006", SessionTypeEnum.P2P, "周末见");
        older.setFromAccount("3006");
        older.setDirect(MsgDirectionEnum.In);
        msgService.saveMessageToLocalEx(older, true, System.currentTimeMillis() - 60000);
        // Pinned as the chat settings' 置顶聊天 leaves it.
        StickTopCache.setStickTop("3006", SessionTypeEnum.P2P, true);
        // try/finally undoes the pin and deletes both chats even when an assertion fails, since
        // StickTopCache and the IM store outlive the test.
        try {
            BaseMessageFragment tab = openTab();
            // Chat 3007 arrives after the tab opens, stamped now, so it is newer than the pinned
            // chat by a minute.
            receive("3007", "在吗");

            RecyclerView list = tab.requireView().findViewById(R.id.rv_message_home);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // By time alone, chat 3007 would be on top. Row 0 holding "周末见" shows that the pin,
            // not the time, decides the order.
            assertEquals("周末见", MessageJobs.read(list, 0, R.id.tv_item_often_contact_content));
            assertEquals("在吗", MessageJobs.read(list, 1, R.id.tv_item_often_contact_content));
        } finally {
            // The pins and the IM store live on for the class's other tests.
            StickTopCache.setStickTop("3006", SessionTypeEnum.P2P, false);
            msgService.deleteRecentContact2("3006", SessionTypeEnum.P2P);
            msgService.deleteRecentContact2("3007", SessionTypeEnum.P2P);
        }
    }

    @Test
    public void aChatsTimeReadsAsTheHourTodayAndAsYesterdayBefore() {
        // Midnight at the start of today, in the default time zone. The two chats are stamped 30
        // minutes after it and 3.5 hours before it, one on each side of the day boundary.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        receive("3008", "早", midnight.getTimeInMillis() + 30 * 60000L);           // today 00:30
        receive("3009", "晚安", midnight.getTimeInMillis() - 3 * 3600000L - 1800000L); // yesterday 20:30
        try {
            BaseMessageFragment tab = openTab();
            RecyclerView list = tab.requireView().findViewById(R.id.rv_message_home);
            // Rows are looked up by id because chats from other tests may sit between them. The
            // wait ends once 3009 is listed.
            waitFor(() -> rowOf(list, "3009") >= 0);
            // An early-morning hour today reads as the 凌晨 prefix plus the time, while yesterday's
            // chat reads as 昨天 alone, with no hour.
            assertEquals("凌晨 00:30", MessageJobs.read(list, rowOf(list, "3008"), R.id.tv_item_often_contact_time));
            assertEquals("昨天", MessageJobs.read(list, rowOf(list, "3009"), R.id.tv_item_often_contact_time));
        } finally {
            msgService.deleteRecentContact2("3008", SessionTypeEnum.P2P);
            msgService.deleteRecentContact2("3009", SessionTypeEnum.P2P);
        }
    }

    /** The row of chat {@code id} in the list, -1 while it is not there (other tests' chats stay in the IM store). */
    private static int rowOf(RecyclerView list, String id) {
        // While no adapter is set, the chat counts as absent instead of throwing, so rowOf can be
        // polled from waitFor.
        if (list.getAdapter() == null) {
            return -1;
        }
        // A linear scan over the adapter's beans; the first row with a matching id wins.
        java.util.List<com.calvevik.date.main.message.bean.RecentContactBean> rows = ((OftenContactAdapter) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (id.equals(rows.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    private BaseMessageFragment openTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set on the activity before commitNow, so the fragment's view inflates under
        // an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        BaseMessageFragment tab = BaseMessageFragment.newInstance();
        // commitNow runs the add synchronously, so the tab's view exists when openTab returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private void receive(String from, String text) {
        receive(from, text, System.currentTimeMillis());
    }

    private void receive(String from, String text, long time) {
        IMMessage incoming = MessageBuilder.createTextMessage(from, SessionTypeEnum.P2P, text);
        incoming.setFromAccount(from);
        incoming.setDirect(MsgDirectionEnum.In);
        msgService.saveMessageToLocalEx(incoming, true, time);
        // Idling after the save lets the SDK's change callbacks on the main looper reach an open
        // tab before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the "+" menu and taps an item counted from the end (0: mark all read, 1: delete all chats). */
    private static void pickLastMenuItem(BaseMessageFragment tab, int fromEnd) {
        MessageJobs.tap(tab.requireView().findViewById(R.id.iv_message_home_add));
        // The menu is a dialog fragment in the tab's child fragment manager, found by its tag
        // after the "+" tap.
        MenuActionListDialog menu = (MenuActionListDialog) tab.getChildFragmentManager()
                .findFragmentByTag("MenuActionListDialog");
        RecyclerView items = menu.requireView().findViewById(R.id.dialog_menu_list_rv);
        // The position counts from the end: with n items, fromEnd 0 is n-1 and fromEnd 1 is n-2.
        // Only the menu's last two items matter to these tests.
        MessageJobs.tap(MessageJobs.row(items, items.getAdapter().getItemCount() - 1 - fromEnd));
    }
}
