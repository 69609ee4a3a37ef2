/*
 * Specializes the city picker base only by supplying the link-mic title and returning itself as
 * the picker dialog listener.
 */
package com.calvevik.date.dialog;

import android.content.Context;

import com.calvevik.date.R;
import com.calvevik.date.main.me.picker.dialog.CityPickerBase;

public class LinkMicPicker extends CityPickerBase {

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.link_mic);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }
}
