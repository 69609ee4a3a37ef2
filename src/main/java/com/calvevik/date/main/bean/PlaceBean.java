package com.calvevik.date.main.bean;

public class PlaceBean {

    private String locVal;
    private String province;
    private String city;
    private int code;

    public String getLocVal() {
        return locVal;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getCode() {
        return code;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
