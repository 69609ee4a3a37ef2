package com.calvevik.date.im.handler;

/**
 * 消息处理类
 */
public interface MessageHandler {

    /**
     * 处理消息
     */
    void handle(String message);
}
