// Stand-in for jaaksi pickerview OptionDataSet: an option with an optional next level.
package org.jaaksi.pickerview.dataset;

import java.util.List;

public interface OptionDataSet extends PickerDataSet {
    List<? extends OptionDataSet> getSubs();
}
