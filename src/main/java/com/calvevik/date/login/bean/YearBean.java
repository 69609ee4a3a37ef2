/*
 * Leaf picker option for a year: year is the label, and id is the value as a decimal string.
 */
package com.calvevik.date.login.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class YearBean implements OptionDataSet {
    public int id;
    public String year;

    @Override
    public CharSequence getCharSequence() {
        return year;
    }

    @Override
    public String getValue() {
        // For example, an id of 7 gives "7".
        return String.valueOf(this.id);
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return null;
    }
}
