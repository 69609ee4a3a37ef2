/*
 * Option picker dialog titled with the age string resource; it acts as its own IPickerDialog,
 * using CityPickerBase's layout and buttons.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class AgePicker extends CityPickerBase {

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.age);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }

}
