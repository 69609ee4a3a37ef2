package com.calvevik.date.http.loading;

import android.app.Dialog;

/** Gives the progress dialog a ResponseCallback shows while its request runs. */
public interface DialogProvider {
    Dialog getDialog();
}
