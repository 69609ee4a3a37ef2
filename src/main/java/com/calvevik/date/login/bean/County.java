/*
 * Leaf picker option for an area: areaName is the label, areaId is the value, and there are no
 * sub-options.
 */
package com.calvevik.date.login.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class County implements OptionDataSet {
    public String areaId;
    public String areaName;

    @Override
    public CharSequence getCharSequence() {
        return this.areaName;
    }

    @Override
    public String getValue() {
        // A null areaId yields the text "null", not a null value.
        return String.valueOf(this.areaId);
    }

    @Override
    public List<OptionDataSet> getSubs() {
        return null;
    }
}
