/*
 * Reuses BaseAlertDialog's buttons but swaps in its own content layout and passes an empty
 * message.
 */
package com.calvevik.date.dialog;

import android.content.Context;

import com.calvevik.date.R;

public class EndPkEarlyDialog extends BaseAlertDialog {

    public EndPkEarlyDialog(Context context) {
        super(context, "");
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.layout_personal_live_end_pk_early_dialog_content;
    }
}
