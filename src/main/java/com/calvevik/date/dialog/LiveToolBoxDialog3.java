/*
 * Shows a bottom sheet with three entries, for beauty, wish list and management, and forwards each
 * tap to a ToolBoxListener. Each tap first dismisses the sheet and then calls the matching
 * listener method, so the handler runs with the sheet already closed. The listener is optional;
 * without one a tap only closes the sheet.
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

/**
 * 直播工具箱（直播间内）
 * 美颜/心愿单/管理
 */
public class LiveToolBoxDialog3 extends Dialog {

    private TextView tvBeauty;
    private TextView tvWishList;
    private TextView tvManager;
    private ToolBoxListener listener;

    public LiveToolBoxDialog3(Context context) {
        super(context, R.style.BottomPopupDialog);
        setWindow();
        initViews();
        emptyHook();
        bindListeners();
    }

    private void setWindow() {
        Window window = this.getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_date_live_tool_box);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Full width with BOTTOM gravity makes the window span the screen's width along its
            // bottom edge; the height comes from the layout and style.
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.gravity = Gravity.BOTTOM;
            window.setAttributes(attrs);
        }
    }

    private void initViews() {
        tvBeauty = findViewById(R.id.tv_date_live_tool_box_beauty);
        tvWishList = findViewById(R.id.tv_date_live_tool_box_wish_list);
        tvManager = findViewById(R.id.tv_date_live_tool_box_manager);
    }

    private void bindListeners() {
        tvBeauty.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
                if (listener != null) {
                    listener.onBeautyClick();
                }
            }
        });
        tvWishList.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
                if (listener != null) {
                    listener.onWishListClick();
                }
            }
        });
        tvManager.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
                if (listener != null) {
                    listener.onManagerClick();
                }
            }
        });
    }

    /**
     * May be set any time before a tap; a null listener turns every entry into a plain close.
     */
    public void setListener(ToolBoxListener listener) {
        this.listener = listener;
    }

    private void emptyHook() {
    }

    /**
     * One method per entry; a tap calls exactly one of them, after the sheet has been dismissed.
     */
    public interface ToolBoxListener {
        void onBeautyClick();

        void onWishListClick();

        void onManagerClick();
    }
}
