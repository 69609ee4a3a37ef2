/*
 * Serializable callback that receives each message of type T.
 */
package com.calvevik.date.im.event;

import java.io.Serializable;

/**
 * 监听event事件
 */
public interface MsgObserver<T> extends Serializable {

    void onMessage(T message);
}
