/*
 * Describes one entry in a floating gift or red packet notice list, with sender, anchor, room and
 * gift details as public fields. Identity rests on userId and rid alone, so a set or map keeps at
 * most one entry per user per room, even when gift, coin or text differ.
 */
package com.calvevik.date.main.bean;

import java.util.Objects;

public class GiftListFloatingBean {
    public String avatar;//头像
    public String userId;
    public String msgText;
    public String rid;
    public boolean isTriggered;
    public String anchor_uid;
    public String nickname;
    public String coin;//价格
    public int type;
    public int nobleId;
    public String anchorName;
    public String giftName;
    public int giftNum;
    public boolean isOwner;
    public boolean isShadow;

    //抢红包提示要用的信息
    public String rpId;//红包id

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GiftListFloatingBean that = (GiftListFloatingBean) o;
        // Two nulls in the same field compare equal here. Example: userId "7" with rid "3" matches
        // any other "7"/"3" entry, whatever its text, gift or triggered state.
        return Objects.equals(userId, that.userId) &&
                Objects.equals(rid, that.rid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, rid);
    }

    /**
     * anchor_uid and rpId are left out of the printed form.
     */
    @Override
    public String toString() {
        return "GiftListFloatingBean{" +
                "avatar='" + avatar + '\'' +
                ", userId='" + userId + '\'' +
                ", msgText='" + msgText + '\'' +
                ", rid='" + rid + '\'' +
                ", isTriggered=" + isTriggered +
                ", nickname='" + nickname + '\'' +
                ", coin='" + coin + '\'' +
                ", type=" + type +
                ", nobleId=" + nobleId +
                ", anchorName='" + anchorName + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftNum=" + giftNum +
                ", isOwner=" + isOwner +
                ", isShadow=" + isShadow +
                '}';
    }
}
