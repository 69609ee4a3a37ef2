/*
 * Pairs a request id and a button id with an IMMessage from the NetEase IM SDK. recycle nulls all
 * three, so the bean stops referencing the message, and every later read of these fields returns
 * null.
 */
package com.calvevik.date.main.message.bean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MediaRequestBean {
    public String requestId;
    public IMMessage mIMMessage;
    public String btId;

    public MediaRequestBean(String requestId, IMMessage mIMMessage, String btId) {
        this.requestId = requestId;
        this.mIMMessage = mIMMessage;
        this.btId = btId;
    }

    public void recycle() {
        this.mIMMessage = null;
        this.requestId = null;
        this.btId=null;
    }
}
