/*
 * Shows a narrow informational alert built on BaseAlertDialog. It overrides hooks to fix the
 * window and content width, to keep only the positive button with its own text and size, and to
 * add a close icon.
 */
package com.calvevik.date.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class WishListIntroductionDialog extends BaseAlertDialog {

    public WishListIntroductionDialog(Context context) {
        super(context, null);
    }

    @Override
    protected void bindViews() {
        // The window width is applied before the base binding and the content width after it. Both
        // use the same dimension, so the window and the content container end up equally wide.
        setWindowWidth();

        super.bindViews();

        setContentWidth();
    }

    private void setWindowWidth() {
        Window window = getWindow();
        // Without a window the width is left as the base class set it.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_187);
        window.setAttributes(lp);
    }

    private void setContentWidth() {
        ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
        lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_187);
        contentContainer.setLayoutParams(lp);
    }

    @Override
    protected void setContent(CharSequence content) {
        super.setContent(content);

        hideNegativeButton();
        setPositiveText(getContext().getString(R.string.i_know_l));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels, so a
        // scaled unit would scale the size twice.
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_12));
    }

    @Override
    protected void bindListeners() {
        // The base listeners are bound first, so the positive button keeps its own behaviour
        // alongside the close icon.
        super.bindListeners();

        // The close icon is looked up in the content layout returned below.
        findViewById(R.id.iv_wish_list_setting_introduction_close).setOnClickListener(view -> onCloseClicked(view));
    }

    private void onCloseClicked(View view) {
        // Closing dismisses first and then reports the tap to analytics, as the other dialogs do.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.layout_wish_list_setting_introduction_dialog_content;
    }

}
