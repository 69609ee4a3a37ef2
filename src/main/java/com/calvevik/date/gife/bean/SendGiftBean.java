/*
 * Carries one gift-send event: sender and receiver ids, names and avatar, gift id and icon, the
 * count sent and how long it stays on screen, plus flags for hidden users and message kind.
 * Equality and hashing use only the gift id and the sender and receiver ids, so repeated sends of
 * one gift between the same two users compare equal. The base-class accessors read and write those
 * same id, count and stay fields.
 */
package com.calvevik.date.gife.bean;

import java.util.Objects;

public class SendGiftBean extends BaseGiftBean {
    private int userId;
    private int giftId;
    private String userName;
    private String sendUserId;
    private String receiveUserId;
    private String sendName;
    private String receiveName;
    private String sendAvatar;
    private String giftIcon;
    private int isShadow;//发礼物人员是否隐身
    private int toIsShadow;//收礼物人是否隐身
    private int isAvgView;//平均分模式
    private String giftName;
    private int giftImg;
    private long giftStayTime;//礼物停留时间
    /**
     * Starts at 1, so an event that never calls setTheSendGiftSize counts as a single gift.
     */
    private int giftSendSize = 1;//送的礼物数量
    public int giftNum;//礼物数量
    public String giftUrl;
    public boolean mIsWishListStartOrCompleteMsg;//是否是礼物心愿单的开始和结束消息
    public boolean mIsLocalMsg;//是本地消息
    public boolean isDoubleHitGift;//是否连击礼物
    public SendGiftBean() {

    }

    /**
     * This constructor leaves sendUserId and receiveUserId null, and userId is a separate field
     * from sendUserId, so getTheUserId returns null for beans built only this way.
     */
    public SendGiftBean(int userId, int giftId, String userName, String giftName, int giftImg, long giftStayTime) {
        this.userId = userId;
        this.giftId = giftId;
        this.userName = userName;
        this.giftName = giftName;
        this.giftImg = giftImg;
        this.giftStayTime = giftStayTime;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is (giftId, sendUserId, receiveUserId); names, counts, stay time and flags are
        // ignored. For example, gift 7 from "a" to "b" with count 1 equals gift 7 from "a" to "b"
        // with count 10.
        if (this == o) return true;
        // getClass rather than instanceof means an instance of any subclass is never equal to a
        // plain SendGiftBean.
        if (o == null || getClass() != o.getClass()) return false;

        SendGiftBean that = (SendGiftBean) o;
        // Objects.equals treats two null ids as equal, so beans with no sender or receiver set
        // match on giftId alone.
        return giftId == that.giftId &&
                Objects.equals(sendUserId, that.sendUserId) &&
                Objects.equals(receiveUserId, that.receiveUserId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields equals compares, so beans that are equal also hash alike
        // in sets and maps.
        return Objects.hash(giftId, sendUserId, receiveUserId);
    }

    public int getIsAvgView() {
        return isAvgView;
    }

    public void setIsAvgView(int isAvgView) {
        this.isAvgView = isAvgView;
    }

    public int getToIsShadow() {
        return toIsShadow;
    }

    public void setToIsShadow(int toIsShadow) {
        this.toIsShadow = toIsShadow;
    }

    public int getIsShadow() {
        return isShadow;
    }

    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getSendAvatar() {
        return sendAvatar;
    }

    public void setSendAvatar(String sendAvatar) {
        this.sendAvatar = sendAvatar;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }


    public int getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(int giftImg) {
        this.giftImg = giftImg;
    }

    /**
     * The base-class "Theme" getters and setters map onto giftId, sendUserId, receiveUserId,
     * giftSendSize and giftStayTime below, so both naming styles change the same state.
     */
    @Override
    public int getTheGiftId() {
        return giftId;
    }

    @Override
    public void setTheGiftId(int theGiftId) {
        this.giftId = theGiftId;
    }

    @Override
    public String getTheUserId() {
        return sendUserId;
    }

    @Override
    public void setTheUserId(String theUserId) {
        this.sendUserId = theUserId;
    }

    @Override
    public String getTheReceiveUserId() {
        return receiveUserId;
    }

    @Override
    public void setTheReceiveUserId(String theReceiveUserId) {
        this.receiveUserId = theReceiveUserId;
    }

    @Override
    public int getTheSendGiftSize() {
        return giftSendSize;
    }

    @Override
    public void setTheSendGiftSize(int theSendGiftSize) {
        this.giftSendSize = theSendGiftSize;
    }

    @Override
    public long getTheGiftStay() {
        return giftStayTime;
    }

    @Override
    public void setTheGiftStay(long giftStay) {
        this.giftStayTime = giftStay;
    }

    @Override
    public String toString() {
        return "SendGiftBean{" +
                "userId=" + userId +
                ", giftId=" + giftId +
                ", userName='" + userName + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", receiveUserId='" + receiveUserId + '\'' +
                ", sendName='" + sendName + '\'' +
                ", receiveName='" + receiveName + '\'' +
                ", sendAvatar='" + sendAvatar + '\'' +
                ", giftIcon='" + giftIcon + '\'' +
                ", isShadow=" + isShadow +
                ", toIsShadow=" + toIsShadow +
                ", isAvgView=" + isAvgView +
                ", giftName='" + giftName + '\'' +
                ", giftImg=" + giftImg +
                ", giftStayTime=" + giftStayTime +
                ", giftSendSize=" + giftSendSize +
                ", giftUrl='" + giftUrl + '\'' +
                ", mIsWishListStartOrCompleteMsg=" + mIsWishListStartOrCompleteMsg +
                ", mIsLocalMsg=" + mIsLocalMsg +
                ", isDoubleHitGift=" + isDoubleHitGift +
                '}';
    }
}
