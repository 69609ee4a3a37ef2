/*
 * Shows a bottom sheet with a billing duration and a seat unit price, plus beauty and
 * switch-camera actions. The constructor fixes the order: it sets the window content and layout,
 * then looks up views in that content, then formats the two passed values into them, and last
 * attaches click handlers. Each action closes the dialog and then calls the BillingTimeListener
 * set through setListener, if there is one. With no listener set, a click only closes the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class BillingTimeDialog extends Dialog {

    private TextView beautyView;        // 美颜
    private TextView switchCameraView;  // 切换镜头
    private TextView billingDurationView;
    private TextView unitPriceView;

    private int seatUnitPrice;
    private String billingDuration;

    /**
     * Both values are stored before the setup calls because bindData reads them. Nothing in this
     * class updates the text after construction.
     */
    public BillingTimeDialog(Context context, int seatUnitPrice, String billingDuration) {
        super(context, R.style.BottomPopupDialog);
        this.seatUnitPrice = seatUnitPrice;
        this.billingDuration = billingDuration;
        setupWindow();
        bindViews();
        bindData();
        bindListeners();
    }

    /**
     * The content is set on the Window rather than on the dialog. Width MATCH_PARENT with BOTTOM
     * gravity makes the sheet span the screen width at the bottom edge. bindViews relies on this
     * content being in place.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_private_room_billing_time);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    private void bindViews() {
        beautyView = findViewById(R.id.tv_personal_live_tool_box_beauty);
        switchCameraView = findViewById(R.id.tv_personal_live_tool_box_switch_camera);
        billingDurationView = findViewById(R.id.tv_personal_seat_management_billing_duration);
        unitPriceView = findViewById(R.id.tv_personal_seat_management_unit_price);
    }

    private void bindData() {
        // Each resource is a format string: billingDuration is passed in as given, and
        // seatUnitPrice below is passed as an int argument.
        String billingDurationText = getContext().getString(R.string.billing_duration, billingDuration);
        billingDurationView.setText(billingDurationText);
        String unitPriceText = getContext().getString(R.string.personal_live_seat_unit_price, seatUnitPrice);
        unitPriceView.setText(unitPriceText);
    }

    private void bindListeners() {
        beautyView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onBeautyClick();
                }
            }
        });

        switchCameraView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSwitchCameraClick();
                }
            }
        });
    }

    /**
     * Read at click time, so a listener set after construction, even after the dialog is shown,
     * still receives later clicks.
     */
    private BillingTimeListener listener;

    public void setListener(BillingTimeListener listener) {
        this.listener = listener;
    }

    public interface BillingTimeListener {
        void onBeautyClick();

        void onSwitchCameraClick();
    }
}
