/*
 * Keeps the alert's button row and styling but replaces everything inside the content container
 * with a layout supplied by the subclass. The title and message views are not looked up, so
 * styleData's title and message have no effect here.
 */
package com.calvevik.date.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.date.R;

public abstract class AppCustomDialogFragment extends AppAlertDialogFragment {

    @Override
    protected void initView(View view) {
        ConstraintLayout clContentBase = (ConstraintLayout) findView(view, R.id.dialog_content_cl);
        // Clearing the container removes the default title and message views before the custom
        // content goes in.
        clContentBase.removeAllViews();
        View contentView = LayoutInflater.from(requireContext()).inflate(getContentLayoutId(),
                clContentBase, false);
        clContentBase.addView(contentView);

        cancelTv = (TextView) findView(view, R.id.dialog_cancel_tv);
        confirmTv = (TextView) findView(view, R.id.dialog_confirm_tv);
        cancelTv.setSelected(true);
        // Button styling still applies because the shared button views are found outside the
        // cleared container.
        applyButtonStyles();
    }

    @LayoutRes
    protected abstract int getContentLayoutId();
}
