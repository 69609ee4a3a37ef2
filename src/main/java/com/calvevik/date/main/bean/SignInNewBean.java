/*
 * Holds today's sign-in flag, the number of signed days and a list of per-day UserSignVOListBean
 * entries, each behind a getter and setter. The outer class is not Parcelable; only the nested
 * entry type is. That entry writes its seven fields in one fixed order in writeToParcel and reads
 * them back in the same order in its Parcel constructor. CREATOR rebuilds single entries or arrays
 * of them.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SignInNewBean {

    /**
     * todaySign : 0
     * signDays : 0
     * userSignVOList : []
     */

    private int todaySign;
    private int signDays;
    private List<UserSignVOListBean> userSignVOList;

    public int getTodaySign() {
        return todaySign;
    }

    public void setTodaySign(int todaySign) {
        this.todaySign = todaySign;
    }

    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    public List<UserSignVOListBean> getUserSignVOList() {
        return userSignVOList;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getUserSignVOList; null is accepted.
     */
    public void setUserSignVOList(List<UserSignVOListBean> userSignVOList) {
        this.userSignVOList = userSignVOList;
    }

    /**
     * Entries can be sent through a Parcel on their own. The only constructor is protected and
     * takes a Parcel, so code outside the package and outside subclasses gets instances from
     * CREATOR.
     */
    public static class UserSignVOListBean implements Parcelable {

        /**
         * createFromParcel delegates to the Parcel constructor. newArray returns an array of the
         * given size that holds only nulls.
         */
        public static final Creator<UserSignVOListBean> CREATOR = new Creator<UserSignVOListBean>() {
            @Override
            public UserSignVOListBean createFromParcel(Parcel in) {
                return new UserSignVOListBean(in);
            }

            @Override
            public UserSignVOListBean[] newArray(int size) {
                return new UserSignVOListBean[size];
            }
        };

        private int coin;
        private String giftIcon;
        private String giftName;
        private String signDate;
        /**
         * toSignDate is an int while signDate is a String, and each is parcelled with its own
         * type.
         */
        private int toSignDate;
        private String userId;
        private String rewardType;

        /**
         * Must mirror writeToParcel: coin, giftIcon, giftName, signDate, toSignDate, userId,
         * rewardType. If one side changes without the other, later values shift; for example,
         * giftIcon would receive giftName's text.
         */
        protected UserSignVOListBean(Parcel in) {
            coin = in.readInt();
            giftIcon = in.readString();
            giftName = in.readString();
            signDate = in.readString();
            toSignDate = in.readInt();
            userId = in.readString();
            rewardType = in.readString();
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getGiftIcon() {
            return giftIcon;
        }

        public void setGiftIcon(String giftIcon) {
            this.giftIcon = giftIcon;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getSignDate() {
            return signDate;
        }

        public void setSignDate(String signDate) {
            this.signDate = signDate;
        }

        public int getToSignDate() {
            return toSignDate;
        }

        public void setToSignDate(int toSignDate) {
            this.toSignDate = toSignDate;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRewardType() {
            return rewardType;
        }

        public void setRewardType(String rewardType) {
            this.rewardType = rewardType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two ints sit at positions one and five of the seven values, and the Parcel
            // constructor depends on that layout.
            dest.writeInt(coin);
            dest.writeString(giftIcon);
            dest.writeString(giftName);
            dest.writeString(signDate);
            dest.writeInt(toSignDate);
            dest.writeString(userId);
            dest.writeString(rewardType);
        }
    }
}
