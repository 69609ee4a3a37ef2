// Stand-in for jaaksi pickerview OnPickerChooseListener: confirm (false keeps the dialog open) and cancel.
package org.jaaksi.pickerview.dialog;

public interface OnPickerChooseListener {
    boolean onConfirm();

    void onCancel();
}
