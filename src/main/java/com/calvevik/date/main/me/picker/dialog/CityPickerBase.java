/*
 * Wraps a pickerview OptionPicker in a bottom-anchored dialog with a title and cancel and confirm
 * buttons. createPickerView builds and styles the picker and registers getPickerListener() as its
 * IPickerDialog. onCreate then receives the picker, inflates the city layout, inserts the picker's
 * root layout and creates the dialog. showDialog and dismiss act only once that dialog exists.
 * Button clicks go to cancel or confirm and are then reported to the analytics tracker.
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
public abstract class CityPickerBase implements View.OnClickListener, org.jaaksi.pickerview.dialog.IPickerDialog {

    /**
     * Set in onCreate. onClick dereferences it without a check, so it depends on onCreate running
     * first; the buttons are wired only there, so it does.
     */
    private BasePicker picker;
    private Dialog mDialog;
    /**
     * Optional hook consulted on cancel and confirm; when null, cancel just dismisses and confirm
     * always goes ahead.
     */
    private org.jaaksi.pickerview.dialog.OnPickerChooseListener listener;

    public CityPickerBase() {
    }

    @Override
    public void onCreate(BasePicker picker) {
        this.picker = picker;
        final LinearLayout pickerView = picker.getRootLayout();
        Context context = pickerView.getContext();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_city, null);
        TextView btnCancle = (TextView) root.findViewById(R.id.btn_cancel);
        TextView btnConfirm = (TextView) root.findViewById(R.id.btn_confirm);
        btnCancle.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        TextView title = root.findViewById(R.id.dialog_pick_view_title_tv);
        title.setText(getTitle(context));
        // Index 1 inserts the picker's root layout right after the first child of the inflated
        // layout.
        root.addView(pickerView, 1);
        mDialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Reads the outer field. Dialog.onCreate runs when the dialog is first shown,
                // after mDialog was assigned, so it is set here. The window spans the full width,
                // wraps its content height and sits at the bottom.
                Window window = mDialog.getWindow();
                if (null != window) {
                    window.setWindowAnimations(R.style.picker_dialog_anim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        };
        // Subclasses can override isCancelableOnTouchOutside to keep the dialog open on outside
        // taps; the default is true.
        mDialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        mDialog.setContentView(root);
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected abstract String getTitle(Context context);

    @Override
    public void showDialog() {
        // The guard makes repeated calls harmless and does nothing if onCreate has not created the
        // dialog yet.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Clicks are always tracked, even when picker.canSelected() turns them away.
     */
    @Override
    public void onClick(View v) {
        if (!picker.canSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int i = v.getId();
        // Cancel dismisses first and only then notifies the listener.
        if (i == R.id.btn_cancel) {// 取消
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }

        } else if (i == R.id.btn_confirm) {// 确定
            // A listener returning false vetoes the confirm: the picker is not confirmed and the
            // dialog stays open. Otherwise picker.onConfirm runs before the dialog is dismissed.
            if (listener == null || listener.onConfirm()) {
                picker.onConfirm();
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public org.jaaksi.pickerview.picker.OptionPicker createPickerView(Context context, int columnCount, int visibleItemCount,
                              org.jaaksi.pickerview.picker.OptionPicker.OnOptionSelectListener dataSource) {
        // One decoration instance is shared by every column the interceptor styles.
        final org.jaaksi.pickerview.widget.DefaultCenterDecoration decoration = new org.jaaksi.pickerview.widget.DefaultCenterDecoration(context);
        decoration.setLineColor(Color.parseColor("#F5F4F6"))
                .setDrawable(Color.parseColor("#F5F4F6"))
                .setLineWidth(0.0F)
                .setMargin(0, 0, 0, 0);
        // Final copy so the anonymous interceptor can capture the parameter.
        final int fvisibleItemCount = visibleItemCount;
        org.jaaksi.pickerview.picker.OptionPicker pickerView =
                new org.jaaksi.pickerview.picker.OptionPicker.Builder(context, columnCount, dataSource)
                        .dialog(getPickerListener())
                        .setInterceptor(
                                new BasePicker.Interceptor() {
                                    @Override
                                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams centerLayoutParams) {
                                        // Applied to the picker's PickerView columns as the picker
                                        // is built: the visible row count, colors for the centered
                                        // and other items, the shared decoration, and text sizes
                                        // 15 and 20.
                                        pickerView.setVisibleItemCount(fvisibleItemCount);
                                        pickerView.setColor(Color.parseColor("#FB446F"), Color.parseColor("#999999"));
                                        pickerView.setCenterDecoration(decoration);
                                        pickerView.setTextSize(15, 20);
                                    }
                                })
                        .create();
        // Removes all padding around the picker's content.
        pickerView.setPadding(0, 0, 0, 0);
        return pickerView;
    }

    /**
     * The returned object becomes the picker's IPickerDialog. Every subclass shown returns itself,
     * so its onCreate builds the dialog.
     */
    protected abstract org.jaaksi.pickerview.dialog.IPickerDialog getPickerListener();
}
