/*
 * Checks custom attachment parsing both end to end and on its own. The first test registers the
 * app's parser, sends a gift message through the NIM client, reads it back from local history and
 * expects a new ChatGiftAttachment with the same name and count. The second test gives the parser
 * an unknown type and non-JSON text and expects null for both.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.message.model.CustomAttachParser;
import com.calvevik.date.message.startup.AttachParserRegistrar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAttachmentParserTest {

    @Test
    public void aSentGiftComesBackFromHistoryAsAGift() {
        // Registration comes before the send and the query, so reading the history can turn the
        // stored attachment back into a gift.
        AttachParserRegistrar.register();
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        ChatGiftAttachment gift = new ChatGiftAttachment();
        gift.setGiftName("玫瑰");
        gift.setGiftNum(3);
        IMMessage message = MessageBuilder.createCustomMessage("5005", SessionTypeEnum.P2P, gift);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        shadowOf(Looper.getMainLooper()).idle();

        List<IMMessage> history = new ArrayList<>();
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage("5005", SessionTypeEnum.P2P, 0), QueryDirectionEnum.QUERY_OLD, 20, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        history.addAll(result);
                    }
                });
        // The callback only collects the results; this idle is what lets it run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, history.size());
        assertTrue(history.get(0).getAttachment() instanceof ChatGiftAttachment);
        ChatGiftAttachment back = (ChatGiftAttachment) history.get(0).getAttachment();
        // assertNotSame shows the attachment was rebuilt from its stored form instead of the sent
        // object being handed back.
        assertNotSame(gift, back);
        assertEquals("玫瑰", back.getGiftName());
        assertEquals(3, back.getGiftNum());
    }

    @Test
    public void anUnknownTypeOrBadJsonParsesToNothing() {
        CustomAttachParser parser = new CustomAttachParser();
        // Type 9999 is not handled and gives null, and text that is not JSON must also give null
        // instead of throwing.
        assertNull(parser.parse("{\"type\":9999,\"data\":{}}"));
        assertNull(parser.parse("not json"));
    }
}
