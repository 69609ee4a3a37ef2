/*
 * Watches the window's visible height on each layout pass to detect the soft keyboard and raises
 * the bottom bar by the keyboard's height. A shrink of more than 200 pixels counts as the keyboard
 * opening and a growth of more than 200 as it closing; each is also reported to the
 * ActionListener. The bar can also be raised on demand to the remembered keyboard height with the
 * keyboard hidden, and then stays up when the keyboard closes.
 */
package com.calvevik.date.main.dynamic.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.b.ActionListener;

/**
 * @describe : 键盘高度观察者
 */
public class KeyboardHeightObserver {

    private View rootView;
    /**
     * Baseline for change detection; 0 means it has not been measured yet.
     */
    private int lastVisibleHeight;
    private RelativeLayout bottomBar;
    private int keyboardHeight; // 上次记住的高度
    private boolean bottomMarginEnabled = true; // 是否可给底部补充保留底部空间
    private ActionListener listener; // 外部操作

    public KeyboardHeightObserver(View rootView) {
        this.rootView = rootView;
        bottomBar = rootView.findViewById(R.id.rl_bottom_bar);
        registerListener();
    }

    private void registerListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();
            // The first layout pass only records a baseline.
            if (lastVisibleHeight == 0) {
                lastVisibleHeight = visibleHeight;
                return;
            }
            if (lastVisibleHeight == visibleHeight) {
                return;
            }
            int result = lastVisibleHeight - visibleHeight;
            // Changes of 200 pixels or less in either direction are ignored and leave the baseline
            // as it is. A baseline of 2000 and a new 1200 give 800: the bar gets an 800 margin,
            // 800 is remembered, and onRefresh fires.
            if (result > 200) {
                bottomMarginEnabled = true;
                // 底部拉高
                setBottomMargin(result);
                keyboardHeight = result;
                lastVisibleHeight = visibleHeight;
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                int hideResult = visibleHeight - lastVisibleHeight;
                if (hideResult > 200) {
                    // When adjustBottomBarForInput has cleared the flag, the margin stays and the
                    // bar keeps its raised spot; onLoadMore still fires.
                    if (bottomMarginEnabled) setBottomMargin(0);
                    lastVisibleHeight = visibleHeight;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        }
    };

    // 调整位置
    public void adjustBottomBarForInput() {
        // Cleared before hiding the keyboard, so the hide event that follows keeps the margin set
        // here.
        bottomMarginEnabled = false;
        AppUtils.hideKeyboard(rootView.getContext(), rootView);
        // 给个默认高度
        if (keyboardHeight == 0) {
            // Before any keyboard has been seen, a default height from resources is used and
            // remembered.
            keyboardHeight = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_178);
            setBottomMargin(keyboardHeight);
        } else {
            setBottomMargin(keyboardHeight);
        }
    }

    public void resetBottomMargin() {
        setBottomMargin(0);
    }

    private void setBottomMargin(int bottomMargin) {
        // The bar's parent must be a ConstraintLayout, or the cast throws.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        bottomBar.setLayoutParams(lp);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
