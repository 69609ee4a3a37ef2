/*
 * Holds one report reason as an int id plus two strings, reason and content, with no logic; the
 * fields stay 0 or null until set.
 */
package com.calvevik.date.main.http.feedback.model;

import java.io.Serializable;

/** A report reason. */
public class ReportType implements Serializable {
    private int id;
    private String reason;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints all three fields, with null strings shown as the text null.
        return "ReportType{id=" + id + ", reason=" + reason + ", content=" + content + '}';
    }
}
