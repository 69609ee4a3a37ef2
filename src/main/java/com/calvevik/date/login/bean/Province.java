package com.calvevik.date.login.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * Top level of the area picker; its subs are the cities.
 */
public class Province implements OptionDataSet {
    public String areaId;
    public String areaName;
    public List<City> citys;

    @Override
    public CharSequence getCharSequence() {
        return this.areaName;
    }

    @Override
    public String getValue() {
        return String.valueOf(this.areaId);
    }

    @Override
    public List<City> getSubs() {
        return citys;
    }
}
