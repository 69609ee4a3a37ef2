/*
 * Plain holder of authorization state with getters and setters. It keeps an integer link level,
 * four status values stored as strings (is_white, is_first, is_maker, audit_status) and a list of
 * allowed type codes.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class AnchorAuthBean {

    private int link_level;
    /**
     * Kept as a String, so any check of this flag compares text, not a boolean.
     */
    private String is_white; //是否白名单
    private String is_first;

    private String is_maker;

    private String audit_status;
    /**
     * Null until set; getAllow_type returns this same list instance, so changes made through it
     * show here.
     */
    private List<Integer> allow_type;

    public String getIs_white() {
        return is_white;
    }

    public void setIs_white(String is_white) {
        this.is_white = is_white;
    }

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public String getIs_maker() {
        return is_maker;
    }

    public void setIs_maker(String is_maker) {
        this.is_maker = is_maker;
    }

    public int getLink_level() {
        return link_level;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public void setLink_level(int link_level) {
        this.link_level = link_level;
    }

    public List<Integer> getAllow_type() {
        return allow_type;
    }

    public void setAllow_type(List<Integer> allow_type) {
        this.allow_type = allow_type;
    }
}
