/*
 * Age option for a picker list: the label is age and the value is id as a string, so id 3 gives
 * "3". getSubs returns null, so there are no nested options.
 */
package com.calvevik.date.main.bean;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class AgeOneBean implements OptionDataSet {
    public int id;
    public String age;

    @Override
    public CharSequence getCharSequence() {
        return age;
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
