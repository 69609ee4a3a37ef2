// Stand-in for jaaksi pickerview IPickerDialog: the dialog a picker puts its wheels in.
package org.jaaksi.pickerview.dialog;

import org.jaaksi.pickerview.picker.BasePicker;

public interface IPickerDialog {
    void onCreate(BasePicker picker);

    void showDialog();
}
