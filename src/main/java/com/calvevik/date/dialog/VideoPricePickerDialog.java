/*
 * Presents a video price picker in a full-width bottom sheet and serves as the picker library's
 * IPickerDialog. The picker hands itself to onCreate. That call stores it, inflates the wrapper,
 * places the picker's root layout at index 1 and creates the Dialog that showDialog, getDialog and
 * onClick then use. Confirm runs the picker's onConfirm and then dismisses. It does so only if the
 * OnPickerChooseListener approves by returning true, or if no listener is set.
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

public class VideoPricePickerDialog implements View.OnClickListener, IPickerDialog {
    /**
     * Static and read only in onCreate, so a change applies to every dialog built later, not to
     * one already built.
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
     * Returns null before onCreate has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(BasePicker pickerView) {
        this.pickerView = pickerView;
        LinearLayout pickerContentLayout = this.pickerView.getRootLayout();
        Context context = pickerContentLayout.getContext();
        LinearLayout wrapLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_video_price, null);
        cancelButton = wrapLayout.findViewById(R.id.btn_cancel);
        confirmButton = wrapLayout.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        wrapLayout.addView(pickerContentLayout, 1);
        // The Dialog's onCreate runs when it is first shown, after the field assignment, so dialog
        // is non-null here. The window is made full width, wrap-content high and bottom-aligned,
        // with the picker animation.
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
        // When the picker cannot select, both buttons are inert apart from tracking.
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
            // Dismissal precedes listener.onCancel().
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
