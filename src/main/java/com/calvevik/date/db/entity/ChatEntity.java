/*
 * Plain data holder for one chat message, with public fields that callers read and write directly
 * and a toString that prints all four of them.
 */
package com.calvevik.date.db.entity;

/**
 * 聊天记录的实体类
 */
public class ChatEntity {

    /**
     * 主键ID
     */
    public int mId;

    /**
     * 会话ID
     */
    public String mSessionId;

    /**
     * 发送者UserId
     */
    public String mFromUserId;

    /**
     * 消息内容
     */
    public String mContent;

    @Override
    public String toString() {
        return "ChatEntity{" +
                "mId=" + mId +
                ", mSessionId='" + mSessionId + '\'' +
                ", mFromUserId='" + mFromUserId + '\'' +
                ", mContent='" + mContent + '\'' +
                '}';
    }
}
