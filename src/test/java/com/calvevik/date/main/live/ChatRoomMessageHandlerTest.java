/*
 * Feeds hand-built NIM chat-room messages and custom notifications straight into a
 * ChatRoomMessageHandler, with no server. The handler is bound to session 880001 and room 10001. A
 * callback adapter copies what reaches three hooks into lists: shown chat rows, seat media modes
 * and queue joins. Each test then compares those lists with what should have passed the handler's
 * session and room checks. All three lists start empty in each test, because JUnit builds a new
 * instance for every test method.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvevik.date.chatroom.model.DisableLinkMicAttachment;
import com.calvevik.date.chatroom.model.SeatAudioTypeAttachment;
import com.calvevik.date.chatroom.model.SeatVideoTypeAttachment;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallbackAdapter;
import com.calvevik.date.main.live.room2.ChatRoomMessageHandler;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A room's chat (job 9): which chat-room messages reach the room's chat list and which are handled or dropped. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomMessageHandlerTest {

    /**
     * Matching inputs use these two values; the other-room inputs differ from them in the session
     * id or the rid only.
     */
    private static final String SESSION = "880001";
    private static final int ROOM = 10001;

    private final List<ChatRoomMessage> shown = new ArrayList<>();
    private final List<Integer> seatModes = new ArrayList<>();
    private final List<String> queueChanges = new ArrayList<>();
    private ChatRoomMessageHandler handler;

    @Before
    public void setUp() {
        handler = new ChatRoomMessageHandler(SESSION, ROOM);
        // Only three hooks are overridden; callbacks outside these three are ignored by these
        // tests, so a test can only observe these three hooks.
        handler.setCallback(new ChatRoomCallbackAdapter() {
            @Override
            public void onMessageReceived(ChatRoomMessage chatRoomMessage) {
                shown.add(chatRoomMessage);
            }

            @Override
            public void onSeatMediaTypeChanged(int rank) {
                seatModes.add(rank);
            }

            @Override
            public void onJoinQueue(String key, String value) {
                queueChanges.add(value);
            }
        });
    }

    @Test
    public void textOfThisRoomIsShownAndOtherRoomsAreSkipped() {
        ChatRoomMessage mine = ChatRoomMessageBuilder.createChatRoomTextMessage(SESSION, "大家好");
        ChatRoomMessage other = ChatRoomMessageBuilder.createChatRoomTextMessage("990001", "串门");

        // The other room's message comes first, so the check shows that filtering skips it rather
        // than the handler just taking the last or first message.
        handler.onMessages(Arrays.asList(other, mine));

        assertEquals(1, shown.size());
        assertEquals("大家好", shown.get(0).getContent());
    }

    @Test
    public void aLinkMicBanShowsOnlyInItsOwnRoom() {
        DisableLinkMicAttachment here = new DisableLinkMicAttachment();
        here.setSessionId(SESSION);
        here.setRid(ROOM);
        here.setReason("刷屏");
        DisableLinkMicAttachment elsewhere = new DisableLinkMicAttachment();
        elsewhere.setSessionId(SESSION);
        // Same session, rid 10002 instead of 10001: only the rid keeps this ban out of the chat.
        // It also has no reason, so a wrong row would fail the reason check.
        elsewhere.setRid(ROOM + 1);

        handler.onMessages(Arrays.asList(
                ChatRoomMessageBuilder.createChatRoomCustomMessage(SESSION, elsewhere),
                ChatRoomMessageBuilder.createChatRoomCustomMessage(SESSION, here)));

        assertEquals(1, shown.size());
        assertEquals("刷屏", ((DisableLinkMicAttachment) shown.get(0).getAttachment()).getReason());
    }

    @Test
    public void seatModeChangesSwitchTheSeatsWithoutAChatRow() {
        handler.onMessages(Arrays.asList(
                ChatRoomMessageBuilder.createChatRoomCustomMessage(SESSION, new SeatVideoTypeAttachment()),
                ChatRoomMessageBuilder.createChatRoomCustomMessage(SESSION, new SeatAudioTypeAttachment())));

        // Video then audio is expected to give modes 1 then 0, and neither message may add a chat
        // row.
        assertEquals(Arrays.asList(1, 0), seatModes);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void aQueueJoinCountsOnlyForTheSameRid() {
        CustomNotification other = new CustomNotification();
        // The rid is a JSON string (10006 here, 10001 below), and userinfo is itself JSON text
        // nested inside. Its avatar is what the test expects onJoinQueue to pass as the value.
        other.setContent("{\"id\":1,\"rid\":\"" + (ROOM + 5) + "\",\"userinfo\":\"{\\\"avatar\\\":\\\"b.png\\\"}\"}");
        CustomNotification mine = new CustomNotification();
        mine.setContent("{\"id\":1,\"rid\":\"" + ROOM + "\",\"userinfo\":\"{\\\"avatar\\\":\\\"a.png\\\"}\"}");

        handler.onCustomNotification(other);
        handler.onCustomNotification(mine);

        assertEquals(Arrays.asList("a.png"), queueChanges);
    }
}
