/*
 * Presents a voice price picker in a full-width bottom sheet, serving as the picker library's
 * IPickerDialog. onCreate must run first: it keeps the picker, inflates the wrapper, inserts the
 * picker's root layout at index 1 and builds the Dialog used by showDialog, getDialog and onClick.
 * Confirm calls the picker's onConfirm and then dismisses. This happens only when the
 * OnPickerChooseListener returns true, or when there is no listener.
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

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;

public class VoicePricePickerDialog implements View.OnClickListener, IPickerDialog {
    /**
     * Shared across instances and read only in onCreate, so it affects only dialogs created after
     * a change.
     */
    public static boolean cancelableOnTouchOutside = true;

    private Dialog dialog;
    protected OnPickerChooseListener listener;

    private TextView cancelButton;
    private TextView confirmButton;
    private BasePicker pickerView;

    public void setListener(OnPickerChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Null until onCreate has built the dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(BasePicker pickerView) {
        this.pickerView = pickerView;
        LinearLayout pickerContentLayout = this.pickerView.getRootLayout();
        Context context = pickerContentLayout.getContext();
        LinearLayout wrapLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_voice_price, null);
        cancelButton = wrapLayout.findViewById(R.id.btn_cancel);
        confirmButton = wrapLayout.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        wrapLayout.addView(pickerContentLayout, 1);
        // This runs on first show, after the dialog field is assigned. It sets the picker
        // animation, full width, wrap-content height and bottom gravity.
        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Window win = dialog.getWindow();
                if (win != null) {
                    win.setWindowAnimations(R.style.picker_dialog_anim);
                    win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    win.setGravity(Gravity.BOTTOM);
                }
            }
        };
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setContentView(wrapLayout);
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // If the picker cannot select, clicks on either button are only tracked, and nothing else
        // happens.
        if (!pickerView.canSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == getConfirmButton()) {
            if (listener != null) {
                if (listener.onConfirm()) {
                    pickerView.onConfirm();
                    dialog.dismiss();
                }
            } else {
                pickerView.onConfirm();
                dialog.dismiss();
            }
        } else if (v == getCancelButton()) {
            // Cancel dismisses before notifying the listener, so onCancel runs with the dialog
            // already closed.
            dismissDialog();
            if (listener != null) {
                listener.onCancel();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public View getConfirmButton() {
        return confirmButton;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
