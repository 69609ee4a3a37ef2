/*
 * Bottom option picker dialog titled with the education string resource; it acts as its own
 * IPickerDialog through CityPickerBase.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class EducationPicker extends CityPickerBase {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.education);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }

}
