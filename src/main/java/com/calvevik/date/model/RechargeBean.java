/*
 * Pairs one recharge option from the recharge menu with a selected flag, so a list can mark which
 * option is picked.
 */
package com.calvevik.date.model;

import com.calvevik.date.main.http.user.model.RechargeMenuBean;

public class RechargeBean {

    public RechargeMenuBean.RechargeItem mRechargeItem;

    public boolean selected;

    @Override
    public String toString() {
        return "RechargeMenuBean{" +
                ", selected='" + selected + '\'' +
                ", mRechargeItem='" + mRechargeItem + '\'' +
                '}';
    }

}
