package com.calvevik.date.im.message;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.im.event.MsgObserver;

/**
 * Observers receive each message already parsed into a fastjson JSONObject.
 */
public interface MessageObservable {

    /**
     * 注册监听
     */
    void addObserver(MsgObserver<JSONObject> observer, boolean retainOnPause);

    /**
     * 反注册
     */
    void removeObserver(MsgObserver<JSONObject> observer, boolean removeByWeak);
}
