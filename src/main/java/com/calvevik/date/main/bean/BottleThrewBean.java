/*
 * The outer class only scopes ListBean, which holds a text and a long ctime.
 */
package com.calvevik.date.main.bean;

public class BottleThrewBean {

    public static class ListBean {
        private String text;
        private long ctime;

        public String getText() {
            return text;
        }

        public long getCtime() {
            return ctime;
        }
    }
}
