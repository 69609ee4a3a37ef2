/*
 * Bottom sheet for managing a live seat. It shows the billing duration, the unit price and a
 * video/voice toggle, and offers four actions. Construction places the window at the bottom, binds
 * the views and fills in the seat details. It then requests the room's real-time income, and the
 * response replaces the initially blank billing duration. Each action calls the matching listener
 * method and then closes the sheet.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.LiveRealTimeIncomeBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.TimeUtils;

/**
 * 管理坑位dialog
 */
public class SeatManagementDialog extends Dialog {

    private TextView billingDurationText;
    private TextView unitPriceText;
    private TextView beautyText;
    private TextView videoVoiceConvertText;
    private TextView toPrivateText;
    private TextView ventText;

    private SeatManagementListener listener;

    /**
     * Assigned in setupSeatInfo, not in the constructor body, and read by the income request.
     */
    private int roomId;

    public SeatManagementDialog(Context context, int roomId, int price, boolean isVideoSeat) {
        super(context, R.style.BottomPopupDialog);
        setupWindow();
        bindViews();
        // setupSeatInfo must follow bindViews, since it writes into the bound text views. It also
        // stores roomId before the income request reads it.
        setupSeatInfo(roomId, price, isVideoSeat);
        setupListeners();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_seat_management);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    private void bindViews() {
        billingDurationText = findViewById(R.id.tv_personal_seat_management_billing_duration);
        unitPriceText = findViewById(R.id.tv_personal_seat_management_unit_price);
        beautyText = findViewById(R.id.tv_personal_seat_management_beauty);
        videoVoiceConvertText = findViewById(R.id.tv_personal_seat_management_video_voice_convert);
        toPrivateText = findViewById(R.id.tv_personal_seat_management_to_private);
        ventText = findViewById(R.id.tv_personal_seat_management_vent);
    }

    private void setupSeatInfo(int roomId, int price, boolean isVideoSeat) {
        this.roomId = roomId;
        // 设置坑位信息
        billingDurationText.setText(getContext().getString(R.string.billing_duration, ""));
        unitPriceText.setText(getContext().getString(R.string.personal_live_seat_unit_price, price));
        // For a voice seat the toggle is relabelled and marked selected. A video seat keeps the
        // layout's own label and stays unselected.
        if (!isVideoSeat) {
            videoVoiceConvertText.setText(R.string.to_video_seat);
            videoVoiceConvertText.setSelected(true);
        }
        // 加载计时信息
        loadRealTimeIncome();
    }

    /**
     * 加载计费时长
     */
    private void loadRealTimeIncome() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(getContext());
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.roomRealTimeIncomePath;
        LiveDataRequest request = HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("rid", roomId + "");
        request.requestResult(new ResponseCallback<LiveRealTimeIncomeBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(LiveRealTimeIncomeBean result) {
                handleResult(result);
            }

            // A failure leaves the empty-duration billing line from setupSeatInfo unchanged.
            @Override
            public void onError(ApiException e) {

            }

            public void handleResult(LiveRealTimeIncomeBean result) {
                // The charge time is scaled by 1000 before formatting; for example 90 becomes
                // 90000 for the clock formatter.
                String duration = TimeUtils.formatMillisAsClock(result.getCharge_time() * 1000);
                billingDurationText.setText(SeatManagementDialog.this.getContext().getString(R.string.billing_duration, duration));
            }
        });
    }

    private void setupListeners() {
        beautyText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Each action forwards to the listener and then closes the sheet. With no listener
                // set, a tap does nothing and the sheet stays open.
                if (listener != null) {
                    listener.onBeautyClick();
                    dismiss();
                }
            }
        });
        videoVoiceConvertText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    // Passes the toggle's selected flag, which is true exactly when the sheet was
                    // built for a non-video seat.
                    listener.onVideoVoiceConvertClick(videoVoiceConvertText.isSelected());
                    dismiss();
                }
            }
        });
        toPrivateText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onToPrivateClick();
                    dismiss();
                }
            }
        });
        ventText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onVentClick();
                    dismiss();
                }
            }
        });
    }

    /**
     * Must be set before the user taps an action, or the taps are ignored.
     */
    public void setListener(SeatManagementListener listener) {
        this.listener = listener;
    }

    public interface SeatManagementListener {
        void onBeautyClick();

        void onVideoVoiceConvertClick(boolean isVideoSeat);

        void onToPrivateClick();

        void onVentClick();
    }

}
