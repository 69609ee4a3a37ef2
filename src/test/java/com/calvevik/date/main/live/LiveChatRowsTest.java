/*
 * Robolectric tests that feed chat-room messages into a LiveChatController and read back the rows
 * it puts in a RecyclerView. setUp starts a StubServer and registers the signed-in member's id as
 * the current account. boundChatList places a list with the chat list's id on a bare screen and
 * binds the controller to SESSION. Messages are then passed to onChatMessage, and rows() scrolls
 * to each position and joins the visible text of that row. Every bound list starts with a
 * join-hint row, so position 0 is the hint and the events start at position 1. The resend test
 * also logs into the NIM client and watches message statuses.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.chatroom.model.BlacklistAttachment;
import com.calvevik.date.chatroom.model.DisableLinkMicAttachment;
import com.calvevik.date.chatroom.model.ExitChatRoomAttachment;
import com.calvevik.date.chatroom.model.HourListTopAttachment;
import com.calvevik.date.chatroom.model.LuckyTurntableAttachment;
import com.calvevik.date.chatroom.model.MagicWheelAttachment;
import com.calvevik.date.chatroom.model.OpenFinishWishListAttachment;
import com.calvevik.date.chatroom.model.RoomManagerAttachment;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.live.view.LiveChatController;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.stubserver.StubServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Chat rows of room events (job 27): each event reaches the room's chat list through the room's chat controller and reads as it should. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatRowsTest {

    /**
     * The chat room id used both for binding and for every message the tests build, so all
     * messages land in the bound room.
     */
    private static final String SESSION = "880001";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        // The NIM account a signed-in session has (rows name "you" by it).
        AppCore.setAccount(HomeJobs.signIn(server).id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void roomEventsShowAsChatRowsWithTheirText() {
        LiveChatController chat = new LiveChatController();
        RecyclerView list = boundChatList(chat);

        MsgAttachment[] events = events();
        // Each attachment is wrapped as a custom message of SESSION and fed in array order, which
        // is the order the rows are expected in.
        for (MsgAttachment a : events) {
            chat.onChatMessage(ChatRoomMessageBuilder.createChatRoomCustomMessage(SESSION, a));
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // There are 8 events plus the join hint, so the wait ends once the adapter holds at least
        // 9 items.
        HomeJobs.await(() -> adapter.getItemCount() > events.length);

        // The list opens with the room's join hint; the events follow in the order they came.
        List<String> rows = rows(list);
        // rows.toString() is the failure message, so a wrong count prints every row's text.
        assertEquals(rows.toString(), events.length + 1, rows.size());
        // Dropping the join hint makes index 0 the first event, the turntable row.
        rows.remove(0);
        // Only the start is compared. The text built from send_type 19, use_times 3, the two names
        // and the gift name continues with a value part the test does not fix.
        assertTrue(rows.get(0), rows.get(0).startsWith("阿杰 通过3次幸运转盘为小美 送出 玫瑰 价值"));
        assertTrue(rows.get(1), rows.get(1).startsWith("阿花") && rows.get(1).contains("魔法转盘"));
        // The hour-list row is built from num 2 alone; no name is set on that attachment.
        assertEquals("登上小时榜第2名", rows.get(2));
        assertEquals("主播将 老王 设为房管", rows.get(3));
        assertEquals("小美 开启了心愿单", rows.get(4));
        assertEquals("捣乱者 被主播拉入了小黑屋", rows.get(5));
        assertEquals("路人 离开了直播间", rows.get(6));
        // The link-mic ban row carries only the reason that was set.
        assertEquals("被禁止上麦，原因：刷屏", rows.get(7));
    }

    @Test
    public void anHourListNoticeForANameWithABracketShowsAsARow() {
        LiveChatController chat = new LiveChatController();
        RecyclerView list = boundChatList(chat);

        ChatRoomMemberInAttachment hour = new ChatRoomMemberInAttachment();
        hour.setName("小雨]");
        // Enter type 2 makes this member-in message read as an hour-list member row. The name's
        // trailing bracket must survive into the row text.
        hour.setEnterType(2);
        chat.onChatMessage(ChatRoomMessageBuilder.createChatRoomCustomMessage(SESSION, hour));
        HomeJobs.await(() -> list.getAdapter().getItemCount() > 1);

        List<String> rows = rows(list);
        // Index 1, because index 0 is the join hint.
        assertTrue(rows.get(1), rows.get(1).endsWith("小雨] 小时榜成员"));
    }

    /** The chat room entered again (the room binds its chat anew): the list starts over with one join hint. */
    @Test
    public void bindingTheChatAgainShowsOneJoinHint() {
        LiveChatController chat = new LiveChatController();
        RecyclerView list = boundChatList(chat);

        // The list's parent is the root FrameLayout that boundChatList passed on the first bind,
        // so this rebinds the same list.
        chat.bindChatRoom(list.getContext(), (View) list.getParent(), SESSION, false);
        // Runs the work the rebind posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one item means the list started over: after the rebind it holds a single join
        // hint, not a second one added to the first.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** My message failed (not yet in the room) and is resent from its failed mark; a second tap before the row redraws sends nothing more. */
    @Test
    public void aMessageResentFromItsFailedMarkIsSentOnce() {
        // Logs the NIM client in as the registered account so the chat room service accepts the
        // send below.
        NIMClient.getService(AuthService.class).login(new LoginInfo(AppCore.getAccountId(), "im"));
        LiveChatController chat = new LiveChatController();
        RecyclerView list = boundChatList(chat);
        ChatRoomMessage hello = ChatRoomMessageBuilder.createChatRoomTextMessage(SESSION, "你好");
        // Sent before the room is entered, so this message ends up failed and its row shows the
        // failed mark.
        NIMClient.getService(ChatRoomService.class).sendMessage(hello, false);
        chat.onChatMessage(hello);
        HomeJobs.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the message's row, since row 0 is the join hint.
        View failed = OnScreen.shown(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chatroom_message_item_alert));
        // Enters the room only now, so the resend triggered from the mark can succeed.
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(new EnterChatRoomData(SESSION), 0);
        List<MsgStatusEnum> sends = new ArrayList<>();
        // Registered after the first failed send, so only status changes from the resend taps are
        // recorded.
        Observer<ChatRoomMessage> status = m -> sends.add(m.getStatus());
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(status, true);

        failed.performClick();
        failed.performClick();   // a second tap before the row redraws without the mark: the message is sent by then
        shadowOf(Looper.getMainLooper()).idle();
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(status, false);

        // A single success entry means the two taps produced exactly one send.
        assertEquals("[success]", sends.toString());
    }

    /** The room's chat list on a plain screen, bound to SESSION through the controller. */
    private static RecyclerView boundChatList(LiveChatController chat) {
        // This activity is not kept or destroyed by tearDown.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        // The controller is handed the root, and the test reads the adapter from this list, so the
        // list must carry the id the controller binds to.
        list.setId(R.id.rv_live_chat_room);
        // Both -1 values are MATCH_PARENT, giving the list room to lay out rows so view holders
        // exist.
        root.addView(list, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        chat.bindChatRoom(activity, root, SESSION, false);
        return list;
    }

    /** One of each event, in the room's order: turntable, magic wheel, hour list, manager, wish list, blacklist, exit, link-mic ban. */
    private static MsgAttachment[] events() {
        LuckyTurntableAttachment turntable = new LuckyTurntableAttachment();
        turntable.setName("阿杰");
        turntable.setToName("小美");
        // The test uses send type 19 for the turntable gift and 20 for the magic wheel below.
        turntable.setSend_type(19);
        turntable.setUse_times(3);
        turntable.setGiftName("玫瑰");
        MagicWheelAttachment wheel = new MagicWheelAttachment();
        wheel.setName("阿花");
        wheel.setSend_type(20);
        HourListTopAttachment hour = new HourListTopAttachment();
        hour.setNum(2);
        RoomManagerAttachment manager = new RoomManagerAttachment();
        manager.setToId("700001");
        manager.setToName("老王");
        OpenFinishWishListAttachment wish = new OpenFinishWishListAttachment();
        wish.setName("小美");
        wish.setText("开启了心愿单");
        BlacklistAttachment black = new BlacklistAttachment();
        black.setName("捣乱者");
        ExitChatRoomAttachment exit = new ExitChatRoomAttachment();
        exit.setId("700002");
        exit.setName("路人");
        DisableLinkMicAttachment ban = new DisableLinkMicAttachment();
        ban.setReason("刷屏");
        return new MsgAttachment[]{turntable, wheel, hour, manager, wish, black, exit, ban};
    }

    /** The text each row of the list shows on the screen, the list scrolled to it. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row only has a view holder once it is laid out, so the list is scrolled to each
            // position and the test waits for that position's holder.
            list.scrollToPosition(i);
            // A copy of i that the lambda can capture, because the loop variable is not
            // effectively final.
            int position = i;
            HomeJobs.await(() -> list.findViewHolderForAdapterPosition(position) != null);
            StringBuilder text = new StringBuilder();
            collect(OnScreen.shown(list.findViewHolderForAdapterPosition(i).itemView), text);
            // The visible parts are joined without separators, so the expected strings include
            // only the spaces the views themselves show.
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collect(View v, StringBuilder out) {
        // Walks the row depth-first and appends only visible TextViews with text. Empty or hidden
        // text views add nothing. The TextView test comes before the ViewGroup one, and children
        // are visited in layout order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            out.append(OnScreen.read((TextView) v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
