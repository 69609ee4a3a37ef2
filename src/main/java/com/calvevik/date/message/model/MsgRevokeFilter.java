package com.calvevik.date.message.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Returning true from shouldIgnore intercepts the revoke of that message.
 */
public interface MsgRevokeFilter {

    /**
     * 决策是否拦截撤回消息
     *
     * @param message 消息体
     * @return 是否拦截
     */
    boolean shouldIgnore(IMMessage message);
}
