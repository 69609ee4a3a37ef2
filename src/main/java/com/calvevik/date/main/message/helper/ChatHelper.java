package com.calvevik.date.main.message.helper;

import android.content.Context;
import android.text.TextUtils;


/**
 * Opens a one-to-one chat with a user from outside the message area.
 */
public class ChatHelper {
    private static final ChatHelper INSTANCE = new ChatHelper();

    public static ChatHelper getInstance() {
        return INSTANCE;
    }

    public boolean startChat(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) return false;
        LiveDataHub.getInstance().openChat(context, userId);
        return true;
    }
}
