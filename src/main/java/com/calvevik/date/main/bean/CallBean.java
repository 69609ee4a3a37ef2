/*
 * Groups a CommonBean and a ChargeSettingBean into one object so both travel together. The fields
 * are public and set by the constructor.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.login.bean.CommonBean;

public class CallBean {
    public CommonBean mCommonBean;
    public ChargeSettingBean mChargeSettingBean;

    public CallBean(CommonBean commonBean, ChargeSettingBean chargeSettingBean) {
        this.mCommonBean = commonBean;
        this.mChargeSettingBean = chargeSettingBean;
    }

}
