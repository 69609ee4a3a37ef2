// Stand-in for jaaksi pickerview DefaultPickerDialog: a plain dialog with the wheels, cancel and confirm.
package org.jaaksi.pickerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.picker.BasePicker;

public class DefaultPickerDialog extends Dialog implements IPickerDialog {

    private BasePicker mPicker;
    private OnPickerChooseListener mListener;

    public DefaultPickerDialog(Context context) {
        super(context);
    }

    public void setOnPickerChooseListener(OnPickerChooseListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(BasePicker picker) {
        mPicker = picker;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        Button confirm = new Button(getContext());
        confirm.setText("确定");
        bar.addView(cancel);
        bar.addView(confirm);
        root.addView(bar);
        root.addView(picker.getRootLayout());
        cancel.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        confirm.setOnClickListener(v -> {
            if (!mPicker.canSelected()) {
                return;
            }
            if (mListener == null || mListener.onConfirm()) {
                dismiss();
                mPicker.onConfirm();
            }
        });
        setContentView(root);
    }

    @Override
    public void showDialog() {
        show();
    }
}
