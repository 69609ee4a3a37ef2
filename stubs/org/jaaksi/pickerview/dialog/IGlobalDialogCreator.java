// Stand-in for jaaksi pickerview IGlobalDialogCreator: makes the dialog of every picker built without one.
package org.jaaksi.pickerview.dialog;

import android.content.Context;

public interface IGlobalDialogCreator {
    IPickerDialog create(Context context);
}
