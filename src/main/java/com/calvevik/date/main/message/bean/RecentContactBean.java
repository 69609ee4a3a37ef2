/*
 * One row of a recent-contacts list, combining profile fields with the latest message's fields
 * from the NetEase IM SDK. Gson maps is_member to vipState. As a MultiItemEntity, a multi-type
 * list adapter picks the row layout from getItemType, which returns type. Equality and hashing use
 * only id, so beans with the same id but different message data compare equal.
 * setRecentContactData refreshes the message half from another bean and leaves the profile half as
 * it is.
 */
package com.calvevik.date.main.message.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.Objects;

public class RecentContactBean implements MultiItemEntity {
    public static final int COMM_TYPE = 1;
    public static final int EMPTY_TYPE = 2;
    /**
     * Returned by getItemType. COMM_TYPE by default; set EMPTY_TYPE for the other row kind.
     */
    public int type = COMM_TYPE;

    public String avatar;//头像
    public String name;//昵称
    public String id;//id
    public int is_identified;//是否认证
    public int is_on_line;//是否在线
    public int is_real_auth;//是否真人
    @SerializedName("is_member")
    public int vipState;//vip状态
    public int is_super;//是否是大神
    public int intimacy;//亲密度

    public String content;//消息内容
    public MsgTypeEnum msgType;
    public SessionTypeEnum sessionType;
    public MsgStatusEnum msgState;//发送状态
    public MsgAttachment mMsgAttachment;
    public MsgDirectionEnum mMsgDirectionEnum;
    public int unreadCount;//未读数
    public long msgTime;//时间戳
    public Map<String, Object> remoteMsgExtension;//原消息扩展字段
    public Map<String, Object> locMsgExtension;//自行扩展字段
    public String msgId;
    public String fromAccount;
    public Map<String, Object> recentExtension;
    public boolean isOftenRecentContact = true;

    /**
     * Only exactly 1 counts as VIP; 0, 2 or any other value returns false.
     */
    public boolean isVip() {
        return vipState == 1;
    }

    /**
     * Copies message fields by reference, so the attachment and the three extension maps are
     * shared with entity: changing one bean's map changes the other's. The profile fields, type
     * and isOftenRecentContact stay unchanged. A null entity throws NullPointerException.
     */
    public void setRecentContactData(RecentContactBean entity) {
        sessionType = entity.sessionType;
        msgState = entity.msgState;
        mMsgAttachment = entity.mMsgAttachment;
        mMsgDirectionEnum = entity.mMsgDirectionEnum;
        msgType = entity.msgType;
        msgTime = entity.msgTime;
        content = entity.content;
        fromAccount = entity.fromAccount;
        msgId = entity.msgId;
        remoteMsgExtension = entity.remoteMsgExtension;
        recentExtension = entity.recentExtension;
        unreadCount = entity.unreadCount;
        locMsgExtension = entity.locMsgExtension;
    }

    /**
     * Compares only id through Objects.equals, so two beans with null ids are equal. The classes
     * must match exactly, so a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecentContactBean that = (RecentContactBean) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }


    @Override
    public String toString() {
        return "RecentContactBean{" +
                "type=" + type +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", is_identified=" + is_identified +
                ", is_on_line=" + is_on_line +
                ", is_real_auth=" + is_real_auth +
                ", is_super=" + is_super +
                ", intimacy=" + intimacy +
                ", content='" + content + '\'' +
                ", msgType=" + msgType +
                ", sessionType=" + sessionType +
                ", msgState=" + msgState +
                ", mMsgAttachment=" + mMsgAttachment +
                ", mMsgDirectionEnum=" + mMsgDirectionEnum +
                ", unreadCount=" + unreadCount +
                ", msgTime=" + msgTime +
                ", remoteMsgExtension=" + remoteMsgExtension +
                ", locMsgExtension=" + locMsgExtension +
                ", recentExtension=" + recentExtension +
                '}';
    }

    @Override
    public int getItemType() {
        return type;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getContactId() {
        return id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
