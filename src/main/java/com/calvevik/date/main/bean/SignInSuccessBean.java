/*
 * Holds a reward type text, a coin amount, and a gift icon and name, all read-only through
 * getters.
 */
package com.calvevik.date.main.bean;

public class SignInSuccessBean {

    private String rewardType;
    private int coin;
    private String giftIcon;
    private String giftName;

    public String getRewardType() {
        return rewardType;
    }

    public int getCoin() {
        return coin;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public String getGiftName() {
        return giftName;
    }
}
