/*
 * Offers a bottom sheet for choosing a video call or a voice call, and reports the choice through
 * an optional CallTypeListener. initView finds the two option rows and the cancel text, initData
 * routes all three to this fragment's onClick, and onClick dispatches by view id. Either option
 * notifies the listener and then dismisses; cancel only dismisses.
 */
package com.calvevik.date.dialog;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseBottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChooseCallTypeDialogFragment extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    private LinearLayout videoCallLayout;
    private LinearLayout voiceCallLayout;
    private TextView cancelText;

    private ChooseCallTypeDialogFragment.CallTypeListener listener;

    public static ChooseCallTypeDialogFragment setupBottomSheet() {
        return new ChooseCallTypeDialogFragment();
    }

    @Override
    protected void initView(View view) {
        // Tapping outside the sheet dismisses it without calling the listener.
        getDialog().setCanceledOnTouchOutside(true);

        videoCallLayout = view.findViewById(R.id.ll_voice_video_chat_video_dialog);
        voiceCallLayout = view.findViewById(R.id.ll_voice_video_chat_voice_dialog);
        cancelText = view.findViewById(R.id.tv_voice_video_chat_cancel_dialog);
    }

    @Override
    protected void initData() {
        cancelText.setOnClickListener(this);
        videoCallLayout.setOnClickListener(this);
        voiceCallLayout.setOnClickListener(this);
    }

    @Override
    protected boolean isCustomDialogEnabled() {
        return false;
    }

    @Override
    public int getTheme() {
        return R.style.Review_Rule_Style;
    }

    @Override
    protected int getDialogHeight() {
        // The sheet asks for full-screen height instead of wrapping its content.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View view) {
        // 判断是否快速点击
        if (AppUtils.isFastDoubleClick()) {
            // A repeated tap inside the fast-click window is dropped but still reported to
            // analytics, so both paths end with trackViewOnClick.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // An id not listed here falls to default, where the click is only tracked.
        switch (view.getId()) {
            case R.id.ll_voice_video_chat_video_dialog:
                if (listener != null) {
                    listener.onVideoCallSelected();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ll_voice_video_chat_voice_dialog:
                if (listener != null) {
                    listener.onVoiceCallSelected();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.tv_voice_video_chat_cancel_dialog:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    public void setListener(CallTypeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_voice_video_chat;
    }

    public interface CallTypeListener {
        void onVideoCallSelected();

        void onVoiceCallSelected();
    }
}
