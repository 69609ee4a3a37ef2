/*
 * Reuses the shared picker base as a chooser for disable reasons, supplying only its own title
 * string and itself as the picker dialog listener.
 */
package com.calvevik.date.dialog;

import android.content.Context;

import com.calvevik.date.R;
import com.calvevik.date.main.me.picker.dialog.CityPickerBase;

/**
 * 选择禁麦原因弹窗
 */
public class DisableLinkMicReasonPicker extends CityPickerBase {

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.disable_link_mic_reason);
    }

    @Override
    protected org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener() {
        return this;
    }
}
