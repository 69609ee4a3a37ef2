/*
 * Shows a fixed-size popup list of visibility choices, placed above an anchor view and
 * right-aligned to the screen edge. The constructor inflates the list, creates the adapter and the
 * sizes, and then routes adapter picks through an inner listener. The popup window itself is built
 * only on the first show. Each pick goes to the caller's listener, if there is one, and then
 * closes the popup.
 */
package com.calvevik.date.main.dynamic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.adapter.AccessTypeAdapter;
import com.calvevik.date.main.dynamic.bean.AccessType;

/**
 * @describe : 选择可见范围
 */
public class AccessTypePopup {

    private View anchorView;
    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private int popupHeight; // 物理像素高度

    private AccessTypeAdapter adapter;
    private AccessTypeAdapter.AccessTypeListener callback; // 外部回调
    private int xOffset;
    private int yMargin;
    private int yOffset;
    private int popupWidth;

    /**
     * Inner relay that closes the popup after every pick, even when the caller passed a null
     * listener; the caller's callback runs first, then dismiss.
     */
    private AccessTypeAdapter.AccessTypeListener adapterListener = new AccessTypeAdapter.AccessTypeListener() {
        @Override
        public void onTypeSelected(AccessType type) {
            if (callback != null) {
                callback.onTypeSelected(type);
            }
            dismiss();
        }

        @Override
        public void onSpecificSelected() {
            if (callback != null) {
                callback.onSpecificSelected();
            }
            dismiss();
        }
    };

    /**
     * The steps run in a fixed order: the list must be inflated before initSizes attaches the
     * adapter, and the adapter must exist before bindAdapter registers the relay on it.
     */
    public AccessTypePopup(View anchorView, AccessTypeAdapter.AccessTypeListener callback) {
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        this.callback = callback;
        initContentView();
        initSizes();
        bindAdapter();
    }

    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.window_access_type, null);
        recyclerView = contentView.findViewById(R.id.rv_access_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void initSizes() {
        adapter = new AccessTypeAdapter(context);
        recyclerView.setAdapter(adapter);
        anchorView.getLayoutParams();
        popupWidth = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_85);
        popupHeight = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_99);
        yMargin = -context.getResources().getDimensionPixelSize(R.dimen.sw_dp_9);
        yOffset = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_7);
        // Sets the left edge so the popup's right edge sits a margin in from the screen's right
        // side; yMargin is negative, so a 1080-pixel screen, a 255-pixel popup and a 27-pixel
        // margin give x = 1080 - 255 - 27 = 798.
        xOffset = AppUtils.getScreenWidth(context) - popupWidth + yMargin;
    }

    private void bindAdapter() {
        adapter.setOnAccessTypeListener(adapterListener);
    }

    /**
     * Can be called again after a dismiss; the same window is reused, and the y position is
     * recomputed from where the anchor is now.
     */
    public void show() {
        if (popupWindow == null) {
            createPopup();
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        int x = xOffset;
        // Puts the popup's bottom at the anchor's top, pulled down by yOffset so the two overlap
        // slightly: an anchor top of 1500, a height of 297 and an offset of 21 give y = 1224.
        final int y = location[1] - popupHeight + yOffset;
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    private void createPopup() {
        // The true flag makes the window focusable; with the transparent background and outside
        // touches enabled, a tap outside closes it.
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public void dismiss() {
        // Does nothing before the first show, since the window does not exist yet.
        if (popupWindow == null) return;
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow == null) return false;
        return popupWindow.isShowing();
    }
}
