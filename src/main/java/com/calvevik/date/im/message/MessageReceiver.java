/*
 * Callback that takes each raw inbound message string.
 */
package com.calvevik.date.im.message;

/**
 * 消息接受接口
 */
public interface MessageReceiver {

    void onReceive(String msg);
}
