package com.calvevik.date.main.bean;

public class UpgradeBean {

    private int need_upgrade;
    private String new_version;

    public int getNeed_upgrade() {
        return need_upgrade;
    }

    public String getNew_version() {
        return new_version;
    }
}
