/*
 * Adapts one title string to the picker's OptionDataSet. The display text and the value are both
 * the title, and getSubs returns null rather than child options.
 */
package com.calvevik.date.main.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class ReportTitleBean implements OptionDataSet {

    public String title;

    @Override
    public CharSequence getCharSequence() {
        return title;
    }

    @Override
    public String getValue() {
        return title;
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return null;
    }
}
