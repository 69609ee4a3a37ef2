package com.calvevik.date.login.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * Second level of the area picker; its subs are the counties.
 */
public class City implements OptionDataSet {
    public String areaId;
    public String areaName;
    public List<County> counties;

    @Override
    public CharSequence getCharSequence() {
        return this.areaName;
    }

    @Override
    public String getValue() {
        return String.valueOf(this.areaId);
    }

    @Override
    public List<County> getSubs() {
        return counties;
    }
}
