package com.calvevik.date.message.startup;

import com.calvevik.date.message.model.CustomAttachParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * Gives NIM the app's parser of custom message attachments (gifts, invites, shares, calls...),
 * so custom messages read back from NIM carry their attachment. MessageInitializer.init calls it
 * once NIM messaging is set up.
 */
public final class AttachParserRegistrar {
    private AttachParserRegistrar() {
    }

    public static void register() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }
}
