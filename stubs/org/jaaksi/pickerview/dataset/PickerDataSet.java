// Stand-in for jaaksi pickerview PickerDataSet: an item a picker wheel shows.
package org.jaaksi.pickerview.dataset;

public interface PickerDataSet {
    CharSequence getCharSequence();

    String getValue();
}
