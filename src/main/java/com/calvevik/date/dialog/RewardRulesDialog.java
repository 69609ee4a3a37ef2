/*
 * Shows a reward-rules sheet pinned to the bottom of the screen at full width with no dimming,
 * closed by its back icon.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 排行榜打赏规则
 */
public class RewardRulesDialog extends Dialog {

    public RewardRulesDialog(Context context) {
        super(context, R.style.BottomPopupDialog);
        // setupWindow must run before bindClicks, because the back icon exists only after
        // setupWindow sets the layout.
        setupWindow();
        bindClicks();
    }

    private void bindClicks() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onCloseClicked(v));
    }

    private void onCloseClicked(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_hour_list_reward_rules);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; //全部显示
            params.gravity = Gravity.BOTTOM;
            // A dimAmount of 0 leaves the content behind the sheet undimmed. setAttributes is
            // needed for the edited params to take effect.
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
    }
}
