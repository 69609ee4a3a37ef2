package com.calvevik.date.message.session;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class SessionKeyUtils {
    private SessionKeyUtils() {
    }

    /** "type|id" for a session (StickTopCache reads the id after the "|"); empty when either is missing. */
    public static String buildKey(SessionTypeEnum type, String id) {
        if (type == null || TextUtils.isEmpty(id)) return "";
        return type.getValue() + "|" + id;
    }
}
