/*
 * Both flags default to 1, so a new instance is neither active nor a rebate pop until they are
 * set.
 */
package com.calvevik.date.main.bean;

import java.io.Serializable;

public class RechargeActivityBean implements Serializable {
    public int is_pop = 1;
    public int type = 1;

    public String money;
    public int coin;

    public boolean isRebateActivityPop() {
        return type == 2;
    }

    public boolean isActive() {
        return is_pop == 0;
    }
}
