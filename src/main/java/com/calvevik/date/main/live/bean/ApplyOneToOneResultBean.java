/*
 * Holds read-only avatar, name and is_shadow Strings; with no setters, only reflection fills them.
 */
package com.calvevik.date.main.live.bean;

public class ApplyOneToOneResultBean {

    private String avatar;
    private String name;
    private String is_shadow;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getIs_shadow() {
        return is_shadow;
    }
}
