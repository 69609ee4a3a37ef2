/*
 * Shows a non-interactive tip anchored to a view, in one of two forms chosen once in the
 * constructor. When the device model contains "vivo" and hasTips is true, an inflated layout
 * appears below the anchor; otherwise an elevated fixed-size image is centered above it. While
 * shown, a logging layout-change listener is attached to the anchor's root view through a weak
 * reference and is removed before each new show and on dismiss.
 */
package com.calvevik.date.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;

import java.lang.ref.WeakReference;

public class RealObjectTipsPopup extends PopupWindow {
    private View mContentView;

    public RealObjectTipsPopup(Activity activity, boolean hasTips) {
        Logger.log("RealObjectTipsPopupWindow==>" + Build.MODEL);
        // vivo devices get the inflated layout, shown below the anchor
        if (Build.MODEL.contains("vivo") && hasTips) {
            isVivo = true;
            mContentView = LayoutInflater.from(activity).inflate(R.layout.popup_real_object_layout, null);
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            mContentView = new ImageView(activity);
            ViewCompat.setElevation(mContentView, activity.getResources().getDimension(R.dimen.sw_dp_15));
            ((ImageView) mContentView).setImageResource(R.drawable.icon_gift_box_real_object_tips);
            mContentView.setLayoutParams(new ViewGroup.LayoutParams((int) activity.getResources().getDimension(R.dimen.sw_dp_70),
                    (int) activity.getResources().getDimension(R.dimen.sw_dp_19)));
        }
        setContentView(mContentView);
        setupPopup();
    }

    /**
     * This field is declared below the constructor but has no initializer, so the value set in the
     * constructor stands; false selects the image form.
     */
    private boolean isVivo;

    private void setupPopup() {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup is neither focusable nor outside-touchable, so it takes no input and does not
        // close on outside taps; callers end it with dismiss. Clipping is off so the above-anchor
        // offset can place it past the window edges.
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                clearAnchorListener();
            }
        });
    }

    public void showAtAnchor(View anchor) {
        clearAnchorListener();
        View root = anchor.getRootView();
        mScleenAnchor = new WeakReference<>(root);
        if (root != null) {
            root.addOnLayoutChangeListener(layoutListener);
        }
        // measure(0, 0) passes UNSPECIFIED specs, which gives each view's unconstrained size
        // rather than its laid-out size.
        anchor.measure(0, 0);
        int anchorHeight = anchor.getMeasuredHeight();
        int anchorWidth = anchor.getMeasuredWidth();
        mContentView.measure(0, 0);
        int popHeight = mContentView.getMeasuredHeight();
        int popWidth = mContentView.getMeasuredWidth();
        if (isVivo) {
            // Drops the tip below the anchor's bottom by 30% of the anchor's height, e.g. 12 px
            // for a 40 px anchor.
            showAsDropDown(anchor, 0, (int) (anchorHeight * 0.3f), Gravity.TOP);
        } else {
            // Centers the tip and lifts it over the anchor: with a 100x40 anchor and a 70x19
            // popup, x = 50 - 35 = 15 and y = -(40 + 19) = -59, so the popup's bottom sits on the
            // anchor's top.
            showAsDropDown(anchor, (int) (anchorWidth * 0.5f + -popWidth * 0.5f), -(anchorHeight + popHeight), Gravity.TOP);
        }
    }

    private WeakReference<View> mScleenAnchor;
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Logger.log("onLayoutChange =" + v.getClass().getSimpleName() + "; left=" + left + ": oldLeft=" + oldLeft);
        }
    };

    private void clearAnchorListener() {
        if (mScleenAnchor != null) {
            View view = mScleenAnchor.get();
            if (view != null) {
                view.removeOnLayoutChangeListener(layoutListener);
            }
        }
        // The reference is cleared even if its view was already collected, so repeated calls do
        // nothing.
        mScleenAnchor = null;
    }
}
