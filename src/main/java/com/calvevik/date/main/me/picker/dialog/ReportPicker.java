/*
 * Bottom option picker dialog whose title is a caller-supplied string, or the report string
 * resource when none is given.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class ReportPicker extends CityPickerBase {

    private String title;

    public ReportPicker(){
        // Passing null selects the resource title.
        this(null);
    }

    public ReportPicker(String title){
        super();
        this.title = title;
    }

    @Override
    protected String getTitle(Context context) {
        // Only null falls back; an empty string is shown as given.
        return null==title?context.getString(R.string.report):title;
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }

}
