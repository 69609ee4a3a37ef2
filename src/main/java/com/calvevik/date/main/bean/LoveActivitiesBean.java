package com.calvevik.date.main.bean;

public class LoveActivitiesBean {

    private String data;

    public String getData() {
        return data;
    }
}
