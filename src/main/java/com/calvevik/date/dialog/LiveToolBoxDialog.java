/*
 * Bottom sheet of live-room tools: beauty, fee setting, going private, camera switch, wish list,
 * managers and vent. Each entry dismisses the sheet and then forwards the tap to an optional
 * OnToolBoxClickListener. The first four entries also log a tracking event before their callback.
 * Every dismissal stops the fee-setting SVGA animation.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.date.R;
import com.calvevik.date.utils.LogHelper;
import com.opensource.svgaplayer.SVGAImageView;

public class LiveToolBoxDialog extends Dialog {

    private TextView beautyText;
    private SVGAImageView feeSettingAnim;
    private TextView feeSettingText;
    private TextView toPrivateText;
    private TextView switchCameraText;
    private TextView wishListText;
    private TextView managerText;
    private TextView ventText;

    /**
     * Optional, and read at tap time, so it can be set after construction. When it is null, a tap
     * still dismisses the sheet but nothing is logged or forwarded.
     */
    private OnToolBoxClickListener listener;

    public LiveToolBoxDialog(Context context) {
        super(context, R.style.BottomPopupDialog);

        // The window content must be set before bindViews looks up views, and setListeners needs
        // those views to exist.
        initWindow();
        bindViews();
        initPlaceholder();
        setListeners();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_tool_box);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full width, wrapped height and bottom gravity pin the sheet to the bottom edge,
            // sized to its content.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    private void bindViews() {
        beautyText = findViewById(R.id.tv_personal_live_tool_box_beauty);
        feeSettingAnim = findViewById(R.id.iv_personal_live_tool_box_fee_setting_anim);
        feeSettingText = findViewById(R.id.tv_personal_live_tool_box_fee_setting);
        toPrivateText = findViewById(R.id.tv_personal_live_tool_box_to_private);
        switchCameraText = findViewById(R.id.tv_personal_live_tool_box_switch_camera);
        wishListText = findViewById(R.id.tv_personal_live_tool_box_wish_list);
        managerText = findViewById(R.id.tv_personal_live_tool_box_manager);
        ventText = findViewById(R.id.tv_personal_live_tool_box_vent);
    }

    private void initPlaceholder() {
    }

    private void setListeners() {
        // Each entry uses a SafeClickListener, whose onClickEvent receives the tap.
        beautyText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Dismissal comes first and always happens. The tracking log sits inside the null
                // check, so it is skipped when no listener is set.
                dismiss();
                if (listener != null) {
                    LogHelper.log(TrackConstants.BEAUTY_EVENT_ID, TrackConstants.BEAUTY_EVENT_NAME);
                    listener.onBeautyClick();
                }
            }
        });

        // The tap target is the fee text view. The SVGA animation view next to it gets no click
        // listener here.
        feeSettingText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    LogHelper.log(TrackConstants.FEE_SETTING_EVENT_ID, TrackConstants.FEE_SETTING_EVENT_NAME);
                    listener.onFeeSettingClick();
                }
            }
        });

        toPrivateText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    LogHelper.log(TrackConstants.TO_PRIVATE_EVENT_ID, TrackConstants.TO_PRIVATE_EVENT_NAME);
                    listener.onToPrivateClick();
                }
            }
        });

        switchCameraText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    LogHelper.log(TrackConstants.SWITCH_CAMERA_EVENT_ID, TrackConstants.SWITCH_CAMERA_EVENT_NAME);
                    listener.onSwitchCameraClick();
                }
            }
        });

        wishListText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The wish list, manager and vent entries forward the tap without any tracking
                // log.
                dismiss();
                if (listener != null) {
                    listener.onWishListClick();
                }
            }
        });

        managerText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onManagerClick();
                }
            }
        });

        ventText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onVentClick();
                }
            }
        });

        // One dismiss listener covers every way the sheet closes, whether from an entry tap or a
        // cancel.
        setOnDismissListener(this::onDismissed);
    }

    private void onDismissed(DialogInterface dialog) {
        feeSettingAnim.stopAnimation();
    }

    public void setListener(OnToolBoxClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per tool entry, each called after the sheet has already been dismissed.
     */
    public interface OnToolBoxClickListener {
        void onBeautyClick();

        void onFeeSettingClick();

        void onToPrivateClick();

        void onSwitchCameraClick();

        void onWishListClick();

        void onManagerClick();

        void onVentClick();
    }
}
