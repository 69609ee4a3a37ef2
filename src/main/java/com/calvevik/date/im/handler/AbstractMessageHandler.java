/*
 * Base handler whose handle forwards the raw message string unchanged to the subclass's process.
 */
package com.calvevik.date.im.handler;

/**
 * 消息处理基类
 */
public abstract class AbstractMessageHandler implements MessageHandler {

    @Override
    public void handle(String message) {
        process(message);
    }

    protected abstract void process(String message);
}
