package com.calvevik.date.message.listener;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The app's handling of taps on chat messages.
 */
public interface MessageListener {
    void onMessageClick(Context context, IMMessage message);

    void onMessageLongClick(Context context, IMMessage message);
}
