/*
 * Bottom option picker dialog titled with the min_income string resource; it acts as its own
 * IPickerDialog through CityPickerBase.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class MinIncomePicker extends CityPickerBase {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.min_income);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }
}
