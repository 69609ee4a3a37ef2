package com.calvevik.date.message.startup;

import com.calvevik.date.message.model.CustomAttachParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * Message setup run once in the main process after the IM layer is initialised: teaches NIM to
 * parse the app's custom attachments (gifts, invites, shares, call records...).
 */
public class MessageInitializer {

    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }
}
