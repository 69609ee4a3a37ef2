/*
 * Option picker dialog with an empty title; it acts as its own IPickerDialog, using
 * CityPickerBase's layout unchanged.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

public class BlankPicker extends CityPickerBase {

    @Override
    protected String getTitle(Context context) {
        return "";
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }

}
