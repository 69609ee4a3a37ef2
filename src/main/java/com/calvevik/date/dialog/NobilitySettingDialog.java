/*
 * Narrows a BaseAlertDialog to a fixed width, with its own content layout and a single positive
 * button. The window width is set before the base binding and the content container width after
 * it, both from the same dimension. setContent then hides the negative button and relabels the
 * positive one.
 */
package com.calvevik.date.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.date.R;

public class NobilitySettingDialog extends BaseAlertDialog {

    public NobilitySettingDialog(Context context, String content) {
        super(context, content);
    }

    @Override
    protected void bindViews() {
        setWindowWidth();
        super.bindViews();
        setContentWidth();
    }

    private void setWindowWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window and the content container use the same dimension so their widths match.
            layoutParams.width = getContext()
                    .getResources().getDimensionPixelSize(R.dimen.sw_dp_187);
            window.setAttributes(layoutParams);
        }

    }

    private void setContentWidth() {
        // Only the width of the container's existing layout params is replaced; the other params
        // are kept.
        ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
        layoutParams.width = getContext()
                .getResources().getDimensionPixelSize(R.dimen.sw_dp_187);
        contentContainer.setLayoutParams(layoutParams);

    }

    @Override
    protected void setContent(CharSequence text) {
        super.setContent(text);
        hideNegativeButton();

        setPositiveText(getContext().getString(R.string.i_know_l));

        // COMPLEX_UNIT_PX is needed because getDimensionPixelSize already returns pixels; the
        // default sp unit would scale the size a second time.
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                .getResources().getDimensionPixelSize(R.dimen.sw_dp_12));
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.layout_nobility_setting_dialog_content;
    }
}
