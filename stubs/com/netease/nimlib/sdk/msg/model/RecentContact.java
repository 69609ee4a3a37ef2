// Stand-in for NetEase NIM's RecentContact: a conversation in the recent list, built by the IM
// stand-in from the last message of a session.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * RecentContact is a concrete class in this stub, built with a public constructor, and
 * setLastMessage fills its preview fields. In the NIM SDK, RecentContact is an interface and the
 * SDK builds each contact itself.
 */
public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private String recentMessageId;
    private MsgTypeEnum msgType = MsgTypeEnum.undef;
    private int unreadCount;
    private String content;
    private long time;
    private MsgAttachment attachment;
    private Map<String, Object> extension;
    private long tag;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    // Takes the session's last message as the contact's preview.
    public void setLastMessage(IMMessage message) {
        fromAccount = message.getFromAccount();
        recentMessageId = message.getUuid();
        msgType = message.getMsgType();
        content = message.getContent();
        time = message.getTime();
        attachment = message.getAttachment();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }
}
