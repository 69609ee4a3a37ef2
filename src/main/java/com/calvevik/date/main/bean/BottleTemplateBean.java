/*
 * The outer class only scopes ListBean, which holds a text and a bg_url string.
 */
package com.calvevik.date.main.bean;

public class BottleTemplateBean {

    public static class ListBean {
        private String text;
        private String bg_url;

        public String getText() {
            return text;
        }

        public String getBg_url() {
            return bg_url;
        }
    }
}
