/*
 * Tests the chat message list panel by hosting a RecyclerView with the rv_group_message_content id
 * in a bare FragmentActivity and feeding the panel messages sent through the NIM client. Each test
 * logs in or out first, since that decides whether a send succeeds. It then drains the main looper
 * so send results and list updates land before the assertions. The three tests cover where a sent
 * message shows and its status, a reload to another chat while the first chat's history is
 * pending, and a double tap on a failed message giving a single resend.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.model.list.MessageListPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageListTest {

    @Test
    public void aSentMessageShowsOnTheSendersSideOnceSent() {
        // Logging in lets the sends below succeed; the third test logs out instead so that its
        // send fails.
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.rv_group_message_content);
        root.addView(list);
        activity.setContentView(root);
        // Container binds the panel to the P2P session 6006, which is also the address of the
        // messages sent below.
        Container container = new Container(activity, "6006", SessionTypeEnum.P2P, null);
        MessageListPanel panel = new MessageListPanel(container, root, null, false, false, false, null);

        for (String text : new String[]{"你好", "在吗"}) {
            IMMessage message = MessageBuilder.createTextMessage("6006", SessionTypeEnum.P2P, text);
            NIMClient.getService(MsgService.class).sendMessage(message, false);
            // onMsgSend hands each message to the panel. Idling after every send lets the send
            // result update its status before the next one, so the second item ends as success.
            panel.onMsgSend(message);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Two items means one entry for each send.
        assertEquals(2, panel.getItems().size());
        assertEquals(MsgStatusEnum.success, panel.getItems().get(1).getStatus());
        OnScreen.shown(list.findViewHolderForAdapterPosition(0).itemView);
        // Position 1 holds the second text. Because it was sent by us, it shows the right
        // portrait, hides the left one and hides the progress view, since the send completed.
        View row = OnScreen.shown(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("在吗", OnScreen.read(row.findViewById(R.id.nim_message_item_text_body)));
        OnScreen.shown(row.findViewById(R.id.message_item_portrait_right));
        assertEquals(View.GONE, row.findViewById(R.id.message_item_portrait_left).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.message_item_progress).getVisibility());
    }

    @Test
    public void switchingToAnotherChatBeforeTheHistoryArrivesShowsOnlyTheNewChat() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.rv_group_message_content);
        root.addView(list);
        activity.setContentView(root);
        // A message in session 6006 is sent and settled before the panel exists, so history for
        // 6006 is there to load.
        IMMessage earlier = MessageBuilder.createTextMessage("6006", SessionTypeEnum.P2P, "你好");
        NIMClient.getService(MsgService.class).sendMessage(earlier, false);
        shadowOf(Looper.getMainLooper()).idle();

        MessageListPanel panel = new MessageListPanel(new Container(activity, "6006", SessionTypeEnum.P2P, null),
                root, null, false, false, false, null);
        // reload switches to session 7007 before the looper runs, so the 6006 history query is
        // still pending. After idling, the list must be empty: 7007 has no messages, and the late
        // 6006 result must not be shown.
        panel.reload(new Container(activity, "7007", SessionTypeEnum.P2P, null), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, panel.getItems().size());
    }
    /** A message sent while signed out failed; tapped twice on its failed mark before the row redraws, it is resent once. */
    @Test
    public void aFailedMessageTappedTwiceIsResentOnce() {
        // Signed out, the send fails, which gives the row its failed mark.
        NIMClient.getService(AuthService.class).logout();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.rv_group_message_content);
        root.addView(list);
        activity.setContentView(root);
        MessageListPanel panel = new MessageListPanel(new Container(activity, "8008", SessionTypeEnum.P2P, null),
                root, null, false, false, false, null);
        IMMessage message = MessageBuilder.createTextMessage("8008", SessionTypeEnum.P2P, "你好");
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        panel.onMsgSend(message);
        shadowOf(Looper.getMainLooper()).idle();
        View failed = OnScreen.shown(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_item_alert));
        // Logging in after the failure lets a resend go through; from here the observer collects
        // every status update the client reports.
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        List<IMMessage> sends = new ArrayList<>();
        Observer<IMMessage> status = sends::add;
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(status, true);

        // Both clicks come before any idling. The first resend puts the message into sending, so
        // the second click must not start another one, and the assertion expects exactly one
        // status update.
        failed.performClick();
        failed.performClick();   // before the row redraws: the message is sending by then
        shadowOf(Looper.getMainLooper()).idle();
        // The observer is unregistered before asserting, so it does not outlive this test.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(status, false);

        assertEquals(1, sends.size());
    }
}
