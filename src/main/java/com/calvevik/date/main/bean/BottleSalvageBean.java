package com.calvevik.date.main.bean;

public class BottleSalvageBean {

    public static class ListBean {
        private String from;
        private String ctime;
        private String text;

        public String getFrom() {
            return from;
        }

        public String getCtime() {
            return ctime;
        }

        public String getText() {
            return text;
        }
    }
}
