package com.calvevik.date.main.bean;

public class RealCertificationInfoBean {

    private String data;

    public String getData() {
        return data;
    }
}
