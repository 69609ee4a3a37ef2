package com.calvevik.date.main.bean;

public class BottleThrewBean {

    public static class ListBean {
        private String text;
        private String ctime;

        public String getText() {
            return text;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
