/*
 * Builds a white item row with a description, a value and a RecyclerView, and collapses or expands
 * the list when the row is tapped. The row layout is inflated in code. onFinishInflate looks up
 * the child views, sets inflated and attaches the click handler, and the setters do nothing until
 * then. toggle records the list's current height before collapsing and animates the list's layout
 * height between that value and collapsedHeight.
 */
package com.calvevik.date.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 带可折叠列表的条目view
 */

public class CommItemRecyclerViewLayout extends FrameLayout {

    /**
     * Set by onFinishInflate; until then the view fields are null and the setters return early.
     */
    private boolean inflated;

    private TextView desTextView, valTextView;
    private LinearLayout contentLayout;
    private ImageView arrowImageView;
    private RecyclerView recyclerView;

    public CommItemRecyclerViewLayout(Context context) {
        this(context, null);
        // When built in code no XML inflation follows, so onFinishInflate is called here to bind
        // the children and attach the click handler.
        onFinishInflate();
    }

    public CommItemRecyclerViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommItemRecyclerViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(Context context) {
        // attachToRoot is false so the inflated root can be added explicitly on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comm_recycler_item, this, false);
        addView(view);
        setBackground(getResources().getDrawable(R.drawable.item_comm_white_bg));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        desTextView = findViewById(R.id.comm_item_recycler_des_tv);
        valTextView = findViewById(R.id.comm_item_recycler_val_tv);
        recyclerView = findViewById(R.id.comm_item_recycler_content_rv);
        arrowImageView = findViewById(R.id.comm_item_recycler_arrow_right_iv);
        contentLayout = findViewById(R.id.comm_item_recycler_ll);

        inflated = true;

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                // Reports the click to the Sensors Data analytics SDK after toggling.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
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

    public void setValHintTv(String des) {
        if (!inflated) {
            return;
        }
        valTextView.setText(des);
    }

    public void setHintValTextColor(int color) {
        if (!inflated) {
            return;
        }
        valTextView.setTextColor(color);
    }

    public RecyclerView getRecycler() {
        // Null until onFinishInflate has run.
        return recyclerView;
    }

    private boolean expanded = true; // 初始是展开的
    int collapsedHeight = 0; // 收缩后的View高度
    /**
     * Only a placeholder: expanded starts true, so the first toggle collapses and overwrites this
     * with the measured height before any expand uses it.
     */
    int expandedHeight = 100; // 初始高，需要更新
    private ValueAnimator heightAnimator;

    private void toggle() {
        // Ignores taps while a height animation is still running, so the stored heights are not
        // read mid-animation.
        if (heightAnimator != null && heightAnimator.isRunning()) {
            return;
        }
        if (expanded) {
            // 收缩
            expandedHeight = recyclerView.getHeight(); // 获取初始高度
            animateHeight(expandedHeight, collapsedHeight, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // The cast requires the RecyclerView's parent in the layout to be a
                    // LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.height = (int) value;
                    recyclerView.setLayoutParams(layoutParams);
                }
            });
        } else {
            // 展开
            animateHeight(collapsedHeight, expandedHeight, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.height = (int) value;
                    recyclerView.setLayoutParams(layoutParams);
                }
            });
        }
        // The flag flips when the animation starts, not when it ends. A tap during an animation
        // is ignored until that animation ends.
        expanded = !expanded; // 切换状态
    }

    private void animateHeight(float start, float end, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // Kept so toggle can check whether an animation is still running.
        heightAnimator = animator;
        animator.setDuration(500); // 设置动画时长
        animator.addUpdateListener(listener); // 监听动画过程中的回调
        animator.start(); // 启动动画
    }
}
