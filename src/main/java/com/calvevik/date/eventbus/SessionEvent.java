/*
 * Wraps one IMMessage in a public field, null until assigned.
 */
package com.calvevik.date.eventbus;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class SessionEvent {

    public SessionEvent() {
    }

    public IMMessage message;

}
