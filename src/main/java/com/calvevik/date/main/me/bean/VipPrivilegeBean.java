/*
 * One privilege entry: a resource id, description and function text, and a flag marking it as new.
 */
package com.calvevik.date.main.me.bean;

public class VipPrivilegeBean {
    public int resId;
    public String des;
    public String func;

    public boolean newPrivilege;
}
