/*
 * A bottom sheet that shows the current seat-request and private-room prices, one row each.
 * Tapping a row closes the sheet and tells the FeeSettingListener which price to change; the sheet
 * never edits the prices itself.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class FeeSettingDialog extends Dialog {

    private RelativeLayout applySeatPriceLayout;
    private TextView applySeatPriceView;
    private RelativeLayout toPrivatePriceLayout;
    private TextView toPrivatePriceView;
    private FeeSettingListener listener;
    /**
     * Stored only to format the labels; nothing here reads them afterwards.
     */
    private int applySeatPrice;
    private int toPrivatePrice;

    public FeeSettingDialog(Context context, int applySeatPrice, int toPrivatePrice) {
        super(context, R.style.BottomPopupDialog);
        initWindow();
        bindViews();
        // Must follow bindViews, since it writes into the price views found there.
        setPrices(applySeatPrice, toPrivatePrice);
        bindClicks();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_fee_setting);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        applySeatPriceLayout = findViewById(R.id.rl_personal_live_fee_setting_apply_seat_price);
        applySeatPriceView = findViewById(R.id.tv_personal_live_fee_setting_apply_seat_price);
        toPrivatePriceLayout = findViewById(R.id.rl_personal_live_fee_setting_to_private_price);
        toPrivatePriceView = findViewById(R.id.tv_personal_live_fee_setting_to_private_price);
    }

    private void setPrices(int applySeatPrice, int toPrivatePrice) {
        this.applySeatPrice = applySeatPrice;
        this.toPrivatePrice = toPrivatePrice;
        // The integer price is passed as a format argument to the string resource.
        applySeatPriceView.setText(getContext().getString(R.string.apply_seat_price, this.applySeatPrice));
        toPrivatePriceView.setText(getContext().getString(R.string.apply_seat_price, this.toPrivatePrice));
    }

    private void bindClicks() {
        // Each row dismisses first, so the sheet closes even when no listener is set.
        applySeatPriceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onApplySeatPrice();
                }
            }
        });
        toPrivatePriceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onToPrivatePrice();
                }
            }
        });
    }

    /**
     * Set it before the sheet is shown; a tap with no listener only closes the sheet.
     */
    public void setListener(FeeSettingListener listener) {
        this.listener = listener;
    }

    public interface FeeSettingListener {

        /**
         * 申请上麦费用
         */
        void onApplySeatPrice();

        /**
         * 申请私密费用
         */
        void onToPrivatePrice();
    }
}
