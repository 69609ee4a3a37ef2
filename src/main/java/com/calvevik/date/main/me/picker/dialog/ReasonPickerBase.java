/*
 * Wraps a pickerview OptionPicker in a centered dialog with a title and cancel and confirm
 * buttons. createPickerView builds the picker with looping columns and registers
 * getPickerListener() as its IPickerDialog. Its onCreate then receives the picker, inflates the
 * reason layout, places the picker inside the ll_tip container and creates the dialog. showDialog
 * and dismiss act only once the dialog exists. Clicks on the buttons go to cancel or confirm and
 * are then reported to the analytics tracker.
 */
package com.calvevik.date.main.me.picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import org.jaaksi.pickerview.widget.PickerView;

/**
 * 封装PickerView,按照自定义界面
 */
public abstract class ReasonPickerBase implements View.OnClickListener, org.jaaksi.pickerview.dialog.IPickerDialog {

    /**
     * Set in onCreate. onClick dereferences it unchecked, so it relies on onCreate having run; the
     * buttons are wired only there.
     */
    private BasePicker picker;
    private Dialog dialog;
    /**
     * Optional hook for cancel and confirm; when null, cancel only dismisses.
     */
    private org.jaaksi.pickerview.dialog.OnPickerChooseListener listener;

    @Override
    public void onCreate(BasePicker picker) {
        this.picker = picker;
        final LinearLayout pickerView = picker.getRootLayout();
        Context context = pickerView.getContext();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_reason, null);
        // The buttons, the title and the picker all live in the ll_tip container, not at the
        // layout root, so lookups and the insert go through it.
        LinearLayout parent = root.findViewById(R.id.ll_tip);
        TextView btnCancel = parent.findViewById(R.id.btn_cancel);
        TextView btnConfirm = parent.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        TextView title = parent.findViewById(R.id.dialog_pick_view_title_tv);
        title.setText(getTitle(context));
        // Index 1 inserts the picker right after ll_tip's first child; the whole root still
        // becomes the dialog content.
        parent.addView(pickerView, 1);
        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Reads the outer field, which is assigned before Dialog.onCreate runs on first
                // show. The window is full width, wraps its content height and is centered.
                Window window = dialog.getWindow();
                if (null != window) {
                    window.setWindowAnimations(R.style.picker_dialog_anim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                }
            }
        };
        // Subclasses can override isCancelableOnTouchOutside to keep outside taps from closing the
        // dialog; the default is true.
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        dialog.setContentView(root);
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected abstract String getTitle(Context context);

    public void dismiss() {
        // Does nothing before onCreate or when the dialog is already hidden, so repeated calls are
        // harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showDialog() {
        // Does nothing before onCreate has created the dialog or while it is already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are still tracked when picker.canSelected() refuses them, then ignored.
        if (!picker.canSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_cancel) {// 取消
            // Cancel dismisses before notifying the listener.
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.btn_confirm) {// 确定
            // With no listener, confirm always proceeds; a false result keeps the dialog open and
            // skips picker.onConfirm().
            if (listener == null || listener.onConfirm()) {
                picker.onConfirm();
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * visibleItemCount is declared final so the anonymous interceptor can capture it directly.
     */
    public org.jaaksi.pickerview.picker.OptionPicker createPickerView(Context context, int columnCount, final int visibleItemCount, org.jaaksi.pickerview.picker.OptionPicker.OnOptionSelectListener dataSource) {
        final org.jaaksi.pickerview.widget.DefaultCenterDecoration decoration = new org.jaaksi.pickerview.widget.DefaultCenterDecoration(context);
        decoration.setLineColor(Color.parseColor("#F5F4F6"))
                .setDrawable(Color.parseColor("#F5F4F6"))
                .setLineWidth(0.0F)
                .setMargin(0, 0, 0, 0);
        org.jaaksi.pickerview.picker.OptionPicker pickerView = new org.jaaksi.pickerview.picker.OptionPicker.Builder(context, columnCount, dataSource)
                .dialog(getPickerListener())
                .setInterceptor(new BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams centerLayoutParams) {
                        // Applied to the picker's PickerView columns as the picker is built.
                        pickerView.setVisibleItemCount(visibleItemCount);
                        // Unlike CityPickerBase, the wheel loops, so scrolling past the last item
                        // wraps to the first.
                        pickerView.setIsCirculation(true);
                        pickerView.setColor(Color.parseColor("#FB446F"), Color.parseColor("#999999"));
                        pickerView.setCenterDecoration(decoration);
                        pickerView.setTextSize(15, 20);
                    }
                }).create();
        // Removes all padding around the picker's content.
        pickerView.setPadding(0, 0, 0, 0);
        return pickerView;
    }

    /**
     * The returned object becomes the picker's IPickerDialog; DisableReasonPicker returns itself.
     */
    protected abstract org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener();
}
