/*
 * Pairs a path string with an isAdd flag, and toString prints both.
 */
package com.calvevik.date.model;

public class FeedbackBean {
    public boolean isAdd;
    public String path;

    @Override
    public String toString() {
        return "FeedbackBean{" +
                "isAdd=" + isAdd +
                ", path='" + path + '\'' +
                '}';
    }
}
