/*
 * Holds one city's code and name, with no logic; both stay null until set, and toString then
 * prints them as the text null.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;

/** A city under a province. */
public class CityItem implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CityItem{code=" + code + ", name=" + name + '}';
    }
}
