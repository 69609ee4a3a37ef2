/*
 * Tree node for the option picker. label is the text shown, value is what getValue returns, and
 * children supplies the options offered under this node through getSubs.
 */
package com.calvevik.date.main.me.picker.data;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class PickerNode implements OptionDataSet {

    public String value;
    public String label;

    public List<PickerNode> children;

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return children;
    }

    @Override
    public CharSequence getCharSequence() {
        return label;
    }

    @Override
    public String getValue() {
        return value;
    }
}
