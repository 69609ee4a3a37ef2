/*
 * Bottom option picker dialog titled with the hometown string resource; it acts as its own
 * IPickerDialog through CityPickerBase.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class HometownPicker extends CityPickerBase {

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.hometown);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }

}
