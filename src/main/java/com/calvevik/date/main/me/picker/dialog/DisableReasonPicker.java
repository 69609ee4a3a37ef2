/*
 * Centered option picker dialog titled with the disable-reason string resource; it acts as its own
 * IPickerDialog through ReasonPickerBase.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class DisableReasonPicker extends ReasonPickerBase {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.disable_reason);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }

}
