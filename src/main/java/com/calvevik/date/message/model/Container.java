package com.calvevik.date.message.model;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * What the message panels need of the chat they sit in: the screen, the session and the proxy
 * that sends.
 */
public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;
    /** Opened from a live room. */
    public final boolean fromLive;
    /** Whether messages in this chat may be sent (false for read-only sessions). */
    public final boolean proxySend;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this(activity, account, false, sessionType, proxy, true);
    }

    public Container(Activity activity, String account, boolean fromLive, SessionTypeEnum sessionType,
                     ModuleProxy proxy, boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.fromLive = fromLive;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.proxySend = proxySend;
    }
}
