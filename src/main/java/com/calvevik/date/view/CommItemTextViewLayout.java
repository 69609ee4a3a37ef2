/*
 * Builds a white item row holding a description text, a value text and a right arrow, inflated in
 * code. onFinishInflate looks up the children and sets inflated. Every setter, and getHintTvVal,
 * checks that flag first and does nothing, or returns null, before it is set. The value text can
 * be shown as selected or disabled.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * 带描述和值文字的条目view
 */

public class CommItemTextViewLayout extends FrameLayout {

    private boolean inflated;

    private TextView desTextView, valTextView;
    private ImageView arrowImageView;

    public CommItemTextViewLayout(Context context) {
        this(context, null);
        // When built in code no XML inflation follows, so the children are bound here by calling
        // onFinishInflate directly.
        onFinishInflate();
    }

    public CommItemTextViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommItemTextViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comm_text_item, this, false);
        addView(view);
        setBackground(getResources().getDrawable(R.drawable.item_comm_white_bg));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        desTextView = findViewById(R.id.comm_item_text_des_tv);
        valTextView = findViewById(R.id.comm_item_text_val_tv);
        arrowImageView = findViewById(R.id.comm_item_text_arrow_right_iv);

        inflated = true;
    }

    public void setDesTv(int des) {
        if (!inflated) {
            return;
        }
        desTextView.setText(des);
    }

    public void setDesTv(String des) {
        if (!inflated) {
            return;
        }
        desTextView.setText(des);
    }

    public void setDesTvColor(int color) {
        if (!inflated) {
            return;
        }
        desTextView.setTextColor(color);
    }

    public void setValHintTvColor(int color) {
        if (!inflated) {
            return;
        }
        valTextView.setTextColor(color);
    }

    public void setValHintTv(String des) {
        if (!inflated) {
            return;
        }
        valTextView.setText(des);
    }

    public String getHintTvVal() {
        if (inflated) {
            return valTextView.getText().toString();
        } else {
            // Returns null before binding rather than an empty string.
            return null;
        }
    }

    public void setValSelected(boolean selected) {
        if (!inflated) {
            return;
        }
        // Enabling first lets a row previously switched off by disableVal show its selected state
        // again.
        valTextView.setEnabled(true);
        valTextView.setSelected(selected);
    }

    public void disableVal() {
        if (!inflated) {
            return;
        }
        valTextView.setEnabled(false);
    }

    public void setHintValTextColor(int color) {
        if (!inflated) {
            return;
        }
        valTextView.setTextColor(color);
    }


    public void hideArrow() {
        // Has no inflated check, so arrowImageView must already be bound. INVISIBLE keeps the
        // arrow's space in the layout.
        arrowImageView.setVisibility(View.INVISIBLE);
    }
}
