/*
 * Checks the message home fragment's session list and LiveDataHub.sendMessage. openSessionList
 * attaches the fragment to a bare FragmentActivity. The first test saves an earlier incoming chat
 * locally, sends to a second account through the hub, and expects both rows with the newest first
 * and the empty hint hidden. The second test sends while logged out and expects a failed result
 * carrying the NIM error code. Both tests observe the returned LiveData forever and idle the main
 * looper before reading it.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.message.MessageHomeFragment;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.LiveDataRespData;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageSessionListTest {

    private MessageHomeFragment openSessionList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageHomeFragment fragment = MessageHomeFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists when a test reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void sendingP2PTextShowsItInTheSessionList() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        MessageHomeFragment fragment = openSessionList();
        IMMessage incoming = MessageBuilder.createTextMessage("2001", SessionTypeEnum.P2P, "在吗");
        incoming.setFromAccount("2001");
        incoming.setDirect(MsgDirectionEnum.In);
        // Saved one second in the past, this incoming message makes 2001 a session older than the
        // send below, which fixes the expected row order.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(incoming, true, System.currentTimeMillis() - 1000);

        IMMessage message = MessageBuilder.createTextMessage("2002", SessionTypeEnum.P2P, "你好呀");
        List<LiveDataRespData<Void>> results = new ArrayList<>();
        // sendMessage returns LiveData; observeForever collects its result without a lifecycle
        // owner, and the idle below delivers it.
        LiveDataHub.getInstance().sendMessage(message, false).observeForever(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results.get(0).success);
        RecentContactBean row = null;
        // The row is found by session id; if the send never reached the list, row stays null and
        // the next assertion fails with a NullPointerException.
        for (RecentContactBean bean : fragment.getContacts()) {
            if ("2002".equals(bean.id)) row = bean;
        }
        assertEquals("你好呀", row.content);
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_message_home);
        // Both chats show, each in its row, the newest first.
        assertEquals("你好呀", read(list, 0));
        assertEquals("在吗", read(list, 1));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.tv_message_home_empty).getVisibility());
    }

    /**
     * Fails through OnScreen.shown if the row at that position is not visible, then returns the
     * text of its content view.
     */
    private static String read(RecyclerView list, int position) {
        View row = OnScreen.shown(list.findViewHolderForAdapterPosition(position).itemView);
        return OnScreen.read(row.findViewById(R.id.tv_item_often_contact_content));
    }

    @Test
    public void sendingWhileLoggedOutFailsWithTheNimCode() {
        NIMClient.getService(AuthService.class).logout();
        List<LiveDataRespData<Void>> results = new ArrayList<>();
        LiveDataHub.getInstance().sendMessage(MessageBuilder.createTextMessage("2003", SessionTypeEnum.P2P, "hi"), false)
                .observeForever(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(results.get(0).success);
        // The hub must pass the NIM failure code 302 on through mException.
        assertEquals(302, results.get(0).mException.getCode());
    }
}
