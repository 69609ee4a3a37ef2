package com.calvevik.date.main.bean;

public class IsEnterLiveBean {

    private String info;

    public String getInfo() {
        return info;
    }
}
