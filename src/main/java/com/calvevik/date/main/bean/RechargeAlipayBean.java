package com.calvevik.date.main.bean;

public class RechargeAlipayBean {

    private int order_id;
    private String info;
    private String appid;
    private int partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private int packageValue;
    private String sign;
    private String query;

    public int getOrder_id() {
        return order_id;
    }

    public String getInfo() {
        return info;
    }

    public String getAppid() {
        return appid;
    }

    public int getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getQuery() {
        return query;
    }
}
