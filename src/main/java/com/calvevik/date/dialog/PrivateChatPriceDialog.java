/*
 * Hosts a price picker for private chat in a full-width bottom sheet, serving as the picker
 * library's IPickerDialog. onCreate receives the picker, inflates the wrapper, inserts the
 * picker's root layout at index 1 and builds the Dialog. showDialog, getDialog and onClick depend
 * on that call having run. On confirm, the picker's own onConfirm runs before the dialog is
 * dismissed. This happens only when the OnPickerChooseListener returns true, or when no listener
 * is set.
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

public class PrivateChatPriceDialog implements View.OnClickListener, IPickerDialog {
    /**
     * Shared by all instances and read only in onCreate, so a change affects only dialogs built
     * afterwards.
     */
    public static boolean cancelableOnTouchOutside = true;

    private Dialog dialog;
    protected OnPickerChooseListener listener;

    private TextView cancelButton;
    private TextView confirmButton;

    public void setListener(OnPickerChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Null until onCreate has built the dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    private BasePicker pickerView;

    @Override
    public void onCreate(BasePicker pickerView) {
        this.pickerView = pickerView;
        LinearLayout pickerContentLayout = this.pickerView.getRootLayout();
        Context context = pickerContentLayout.getContext();
        LinearLayout wrapLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_private_chat_price, null);
        cancelButton = wrapLayout.findViewById(R.id.btn_cancel);
        confirmButton = wrapLayout.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        wrapLayout.addView(pickerContentLayout, 1);
        // This onCreate runs on first show, after the dialog field is assigned, so reading the
        // field here is valid. The window is made full width, wrap-content high and
        // bottom-aligned, with the picker animation.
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
        // When the picker cannot select, clicks on either button are only tracked, and neither
        // confirm nor cancel acts.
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
            // The dialog is dismissed first, so listener.onCancel() runs with it already closed.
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
