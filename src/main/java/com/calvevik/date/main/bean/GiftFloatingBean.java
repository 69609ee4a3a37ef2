/*
 * Carries one floating banner message: a gift, sender and receiver, a count and a coin value. The
 * type code decides which of the four checks holds: 1 gift, 2 turntable, 3 golden egg, 4 VIP.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.main.http.user.model.UserInfo;

public class GiftFloatingBean {
    public int id;
    public GiftBean.ListBean gift;
    public com.calvevik.date.main.http.user.model.UserInfo userinfo;
    public UserInfo toUser;
    public int num;
    public int type;
    public int coin;
    public String text_msg;

    public boolean isVipMsg() {
        return type == 4;
    }

    public boolean isGiftMsg() {
        return type == 1;
    }

    public boolean isTurntableMsg() {
        return type == 2;
    }

    public boolean isSmashGoldenEggWMsg() {
        return type == 3;
    }
}
