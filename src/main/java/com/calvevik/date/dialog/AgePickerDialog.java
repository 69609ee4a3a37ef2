/*
 * Shows a jaaksi pickerview BasePicker in a bottom-anchored Dialog with cancel and confirm
 * buttons, inflated from the age picker layout. The picker hands over its root layout through
 * onCreate, which places it in the dialog layout and builds the Dialog. showDialog and
 * dismissDialog act on that Dialog, so onCreate must run before either. Button taps go through
 * onClick, which checks the optional OnPickerChooseListener before confirming and notifies it
 * after cancelling.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.jaaksi.pickerview.picker.BasePicker;

public class AgePickerDialog implements View.OnClickListener, org.jaaksi.pickerview.dialog.IPickerDialog {

    /**
     * Static, so every instance shares one value. It is read only in onCreate, so a change affects
     * dialogs built later, not ones that already exist.
     */
    public static boolean cancelOnTouchOutside = true;

    private BasePicker pickerView;

    private Dialog dialog;
    protected org.jaaksi.pickerview.dialog.OnPickerChooseListener listener;

    private TextView cancelButton, confirmButton;

    public void setListener(org.jaaksi.pickerview.dialog.OnPickerChooseListener listener) {
        this.listener = listener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 绑定 PickerView，将其布局添加到 Dialog 中。
     *
     * @param pickerView 绑定的 PickerView
     */
    @Override
    public void onCreate(BasePicker pickerView) {
        this.pickerView = pickerView;
        LinearLayout pickerLayout = pickerView.getRootLayout();
        Context context = pickerLayout.getContext();
        LinearLayout pickerDialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_age, null);
        cancelButton = pickerDialogLayout.findViewById(R.id.btn_cancel);
        confirmButton = pickerDialogLayout.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Index 1 puts the picker after the layout's first child, so the inflated layout must
        // already have at least one child. The picker's root must not have a parent yet.
        pickerDialogLayout.addView(pickerLayout, 1);

        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Runs when the dialog is first shown, after the outer field has been assigned.
                // That is where the animation, full width and bottom gravity get applied to the
                // window.
                final Window window = dialog.getWindow();
                if (window == null) {
                    return;
                }
                window.setWindowAnimations(R.style.picker_dialog_anim);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        };

        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setContentView(pickerDialogLayout);
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // While the picker says it cannot select, a tap is only reported to the analytics helper
        // and neither button does anything.
        if (!pickerView.canSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == getConfirmView()) {
            // If the listener's onConfirm returns false, the dialog stays open and the picker's
            // own confirm is skipped.
            if (listener == null || listener.onConfirm()) {
                pickerView.onConfirm();
                dialog.dismiss();
            }
        } else if (v == getCancelView()) {
            // Cancel dismisses first and only then tells the listener, if one is set.
            dismissDialog();
            if (listener != null) {
                listener.onCancel();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public View getCancelView() {
        return cancelButton;
    }

    public View getConfirmView() {
        return confirmButton;
    }


    public void dismissDialog() {
        dialog.dismiss();
    }
}
