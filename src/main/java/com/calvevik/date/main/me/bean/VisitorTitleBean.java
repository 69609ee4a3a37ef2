package com.calvevik.date.main.me.bean;

public class VisitorTitleBean {

    private String title;

    public String getTitle() {
        return title;
    }
}
