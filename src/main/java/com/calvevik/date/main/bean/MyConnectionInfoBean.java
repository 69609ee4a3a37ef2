package com.calvevik.date.main.bean;

public class MyConnectionInfoBean {

    private String user;
    private String day_reward;
    private String total_reward;
    private String month_flow;

    public String getUser() {
        return user;
    }

    public String getDay_reward() {
        return day_reward;
    }

    public String getTotal_reward() {
        return total_reward;
    }

    public String getMonth_flow() {
        return month_flow;
    }
}
