/*
 * Holds the recharge options to show, as plain strings, plus the one platform named as the
 * default.
 */
package com.calvevik.date.main.me.bean;

import java.util.List;

public class RechargeWayBean {

    private List<String> show;
    private String default_platform;

    public List<String> getShow() {
        return show;
    }

    public String getDefault_platform() {
        return default_platform;
    }
}
