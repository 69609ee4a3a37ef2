/*
 * Shows a bottom tool sheet for a private live room with beauty, switch-camera and wish-list
 * actions. The window is set up before views are looked up. Each action closes the dialog first
 * and then calls the matching ToolBoxListener method, if a listener is set.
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

public class ToolBoxDialog extends Dialog {

    private TextView beautyView;        // 美颜
    private TextView switchCameraView;  // 切换镜头

    public ToolBoxDialog(Context context) {
        super(context, R.style.BottomPopupDialog);
        setupWindow();
        bindViews();
        init();
        bindListeners();
    }

    /**
     * Content goes on the Window, sized to full width and placed at the bottom. bindViews depends
     * on this content being there.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_private_room_live_tool_box);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    private void bindViews() {
        beautyView = findViewById(R.id.tv_personal_live_tool_box_beauty);
        switchCameraView = findViewById(R.id.tv_personal_live_tool_box_switch_camera);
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

        // The wish-list view has no field and is looked up only here, so the layout must contain
        // this id or the call throws a NullPointerException.
        findViewById(R.id.tv_private_live_tool_box_wish_list).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null)
                    listener.onWishListClick();
            }
        });
    }

    /**
     * Read at click time, so setListener may be called any time before a click. Until then, clicks
     * only close the sheet.
     */
    private ToolBoxListener listener;

    public void setListener(ToolBoxListener listener) {
        this.listener = listener;
    }

    private void init() {

    }

    public interface ToolBoxListener {
        void onBeautyClick();

        void onSwitchCameraClick();

        void onWishListClick();
    }
}
