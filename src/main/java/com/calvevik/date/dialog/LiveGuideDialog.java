/*
 * Shows a full-screen guide over a heavily dimmed window and closes it when its single button is
 * tapped. The window layout and size are set in the constructor before the button is looked up.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * @desp 直播引导
 */
public class LiveGuideDialog extends Dialog implements View.OnClickListener {
    private Button knowButton;

    public LiveGuideDialog(@NonNull Context context) {
        super(context, R.style.customerDialog);
        // 设置窗口大小以及位置等属性
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            // The layout is only set when a window exists, and the button lookup in initView
            // depends on it.
            dialogWindow.setContentView(R.layout.dialog_start_live_guide);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            // dimAmount runs from 0, no dimming, to 1, fully opaque, so 0.8 darkens the screen
            // behind the dialog strongly.
            lp.dimAmount = 0.8f;
            dialogWindow.setAttributes(lp);

        }

        initView();

        clickEvent();
    }

    private void initView() {
        knowButton = findViewById(R.id.btn_i_know);
    }

    private void clickEvent() {
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_i_know:
                dismiss();
                break;
        }
        // Reports every click to the analytics helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
