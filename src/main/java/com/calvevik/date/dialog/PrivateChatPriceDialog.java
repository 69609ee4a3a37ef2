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

import org.jaaksi.pickerview.c.c;
import org.jaaksi.pickerview.c.d;
import org.jaaksi.pickerview.d.a_2;

/**
 * Hosts the picker content of an a_2 in a bottom sheet with cancel and confirm buttons. a(...)
 * assigns the dialog and the buttons, so it must run before b(), onClick or dismissDialog.
 */
public class PrivateChatPriceDialog implements View.OnClickListener, c {
    /**
     * Static and read in a(...), so changing it affects only instances built afterwards, not
     * dialogs that already exist.
     */
    public static boolean cancelableOnTouchOutside = true;

    private Dialog dialog;
    protected d listener;

    private TextView cancelButton;
    private TextView confirmButton;

    public void setListener(d listener) {
        this.listener = listener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    private a_2 pickerView;

    @Override
    public void a(a_2 pickerView) {
        this.pickerView = pickerView;
        LinearLayout pickerContentLayout = this.pickerView.f();
        Context context = pickerContentLayout.getContext();
        LinearLayout wrapLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_private_chat_price, null);
        cancelButton = wrapLayout.findViewById(R.id.btn_cancel);
        confirmButton = wrapLayout.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Index 1 places the picker after the layout's first child. The picker content must not
        // already have a parent, or addView throws, so a(...) can run only once per picker.
        wrapLayout.addView(pickerContentLayout, 1);
        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // This reads the outer field, which is assigned before show() can trigger
                // onCreate.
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
    public void b() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // When d() is false, neither button acts, but the click is still tracked.
        if (!pickerView.d()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == getConfirmButton()) {
            if (listener != null) {
                // A false result keeps the dialog open and skips h(). Without a listener, confirm
                // always closes the dialog.
                if (listener.a()) {
                    pickerView.h();
                    dialog.dismiss();
                }
            } else {
                pickerView.h();
                dialog.dismiss();
            }
        } else if (v == getCancelButton()) {
            // The dialog is dismissed first, so listener.b() runs with it already closed.
            dismissDialog();
            if (listener != null) {
                listener.b();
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
