/*
 * Price option for a picker list: it shows flower as the label and returns id as a string value,
 * and money travels alongside. getSubs returns null, so there are no nested options.
 */
package com.calvevik.date.main.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class ChargePriceBean implements OptionDataSet {

    public int id;
    public String flower;
    public int money;

    @Override
    public CharSequence getCharSequence() {
        return flower;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return null;
    }

}
