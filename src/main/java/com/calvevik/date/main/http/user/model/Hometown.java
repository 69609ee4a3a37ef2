/*
 * Holds a place as a code with a province and a city, all Strings with getters and setters.
 * Nothing ties the code to the names, so a caller that sets one has to keep the others consistent.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** Where a user comes from. */
public class Hometown implements Serializable {
    private String code;
    private String province;
    private String city;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return "Hometown{code=" + code + ", province=" + province + ", city=" + city + '}';
    }
}
