/*
 * Mixes public fields that callers set directly with a private has_upgrade flag that is exposed
 * only through a getter.
 */
package com.calvevik.date.main.bean;

public class ChatSendGiftBean {

    public String giftId;
    public String toUserId;
    public String rid;
    public int num;
    private boolean has_upgrade;

    public boolean isHas_upgrade() {
        return has_upgrade;
    }
}
