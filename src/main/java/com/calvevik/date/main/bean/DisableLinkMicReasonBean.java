/*
 * Holds one reason and its id, both Strings, behind getters only.
 */
package com.calvevik.date.main.bean;

public class DisableLinkMicReasonBean {

    private String id;
    private String reason;

    public String getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
