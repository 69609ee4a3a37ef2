/*
 * Wraps a picker's root layout in a centered dialog with a title, a cancel control and a confirm
 * control, serving as the picker's IPickerDialog. The picker calls onCreate first. That call
 * builds the dialog and stores pickerView, and showDialog, dismissDialog and onClick all use those
 * fields afterwards. onClick checks that the picker can select, asks the OnPickerChooseListener
 * whether to accept a confirm, and only then tells the picker to confirm.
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

public class CustomPickerDialog implements View.OnClickListener, IPickerDialog {
    /**
     * Static, so it is shared by every instance. It is read only in onCreate, so changing it later
     * does not affect a dialog already built.
     */
    public static boolean cancelableOnTouchOutside = true;
    protected OnPickerChooseListener listener;

    private Dialog dialog;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView titleView;
    private BasePicker pickerView;

    @Override
    public void onCreate(BasePicker pickerView) {
        this.pickerView = pickerView;
        LinearLayout pickerContentLayout = pickerView.getRootLayout();
        Context context = pickerContentLayout.getContext();
        // The ll_tip container holds the title and both buttons. The picker's root is inserted
        // into it at index 1, after that container's first child.
        LinearLayout wrapLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_custom, null);
        LinearLayout tipLayout = wrapLayout.findViewById(R.id.ll_tip);

        cancelButton = tipLayout.findViewById(R.id.btn_cancel);
        confirmButton = tipLayout.findViewById(R.id.btn_confirm);
        titleView = tipLayout.findViewById(R.id.tv_title);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        tipLayout.addView(pickerContentLayout, 1);
        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Dialog.onCreate runs on first show, after the outer assignment has completed, so
                // the dialog field is set here. The window gets the picker animation, wrap-content
                // size and centered gravity.
                Window win = dialog.getWindow();
                if (win != null) {
                    win.setWindowAnimations(R.style.picker_dialog_anim);
                    win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    win.setGravity(Gravity.CENTER);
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
        // While the picker reports it cannot select, both buttons are only tracked. Cancel cannot
        // close the dialog in that state either.
        if (!pickerView.canSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == getConfirmButton()) {
            if (listener != null) {
                // Here dismiss() comes before h(). A false listener.onConfirm() keeps the dialog open, and
                // with no listener confirm always closes it.
                if (listener.onConfirm()) {
                    dialog.dismiss();
                    pickerView.onConfirm();
                }
            } else {
                dialog.dismiss();
                pickerView.onConfirm();
            }
        } else if (v == getCancelButton()) {
            // Closed before listener.onCancel() is called.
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

    public TextView getTitleView() {
        return titleView;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
