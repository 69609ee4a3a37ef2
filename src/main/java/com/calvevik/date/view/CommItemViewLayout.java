/*
 * Builds a row with an icon, a description, a value text, an optional hint image and a right-side
 * image, inflated in code with a pressed-state background. onFinishInflate binds the children and
 * sets inflated, and every setter returns early until then.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * 带图标、描述和值文字的条目view
 */

public class CommItemViewLayout extends FrameLayout {

    private boolean inflated;

    private ImageView iconImageView, arrowImageView, hintImageView;
    private TextView desTextView, valTextView;

    public CommItemViewLayout(Context context) {
        // Unlike the sibling item views, this constructor does not call onFinishInflate, so a row
        // built in code keeps inflated false and ignores every setter.
        this(context, null);
    }

    public CommItemViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommItemViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comm_item, this, false);
        addView(view);
        setBackgroundResource(R.drawable.item_comm_white_pressed_bg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImageView = findViewById(R.id.comm_item_iv);
        desTextView = findViewById(R.id.comm_item_des_tv);
        valTextView = findViewById(R.id.comm_item_val_tv);
        hintImageView = findViewById(R.id.comm_item_hint_iv);
        arrowImageView = findViewById(R.id.comm_item_arrow_right_iv);
        inflated = true;

    }

    public void setRightIv(int resId) {
        if (!inflated) return;
        arrowImageView.setImageResource(resId);
    }

    public void setIcon(int resId) {
        if (!inflated) return;
        iconImageView.setImageResource(resId);
    }

    public void setHitIcon(int resId) {
        if (!inflated) return;
        // Made visible here because showing a hint icon is what this setter is used for.
        hintImageView.setVisibility(View.VISIBLE);
        hintImageView.setImageResource(resId);
    }

    public void setDesTv(int des) {
        if (!inflated) return;
        desTextView.setText(des);
    }

    public void setDesTv(String des) {
        if (!inflated) return;
        desTextView.setText(des);
    }

    public void setValHintTv(String des) {
        if (!inflated) return;
        valTextView.setText(des);
    }

    public void setValHintTvSize(int size) {
        if (!inflated) return;
        // The size is taken in raw pixels, not sp.
        valTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setHintValTextColor(int color) {
        // Guarded by inflated, so it does nothing until the child views are looked up.
        if (!inflated) return;
        valTextView.setTextColor(color);
    }
}
