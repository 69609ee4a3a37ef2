/*
 * Holds one item's type, flower, icon, name and num. Every field has a setter, so items can be
 * built in code. num and flower are Strings, so any arithmetic on them needs parsing first.
 */
package com.calvevik.date.main.bean;

public class FirstRechargeActivitiesBuildBean {

    private int type;
    private String flower;
    private String icon;
    private String name;
    private String num;

    public int getType() {
        return type;
    }

    public String getFlower() {
        return flower;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
