/*
 * Plain data holder for one conversation entry, keyed by session ID and message UID, with public
 * fields and a toString that lists all four of them.
 */
package com.calvevik.date.db.entity;

/**
 * 会话的实体对象
 */
public class SessionEntity {

    /**
     * 主键ID
     */
    public int mId;

    /**
     * 会话ID也就是与此用户的会话ID
     */
    public String mSessionId;

    /**
     * 对方的FromUserId
     */
    public String mFromUserId;

    /**
     * 消息ID
     */
    public String mMsgUid;

    /**
     * 空的构造器
     */
    public SessionEntity() {
    }

    /**
     * mId stays 0 until it is set elsewhere, and the oppositeUserId argument is stored in
     * mFromUserId.
     */
    public SessionEntity(String sessionId, String oppositeUserId, String msgUid) {
        this.mSessionId = sessionId;
        this.mFromUserId = oppositeUserId;
        this.mMsgUid = msgUid;
    }

    @Override
    public String toString() {
        return "SessionEntity{" +
                "mId=" + mId +
                ", mSessionId='" + mSessionId + '\'' +
                ", mFromUserId='" + mFromUserId + '\'' +
                ", mMsgUid='" + mMsgUid + '\'' +
                '}';
    }
}
