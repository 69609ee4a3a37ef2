// Stand-in for DiscreteScrollView: a horizontal RecyclerView that snaps one item to the centre and applies an
// item transformer as items scroll.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {
    private int itemTransitionTimeMillis = 300;
    private DiscreteScrollItemTransformer itemTransformer;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager with a PagerSnapHelper does the snapping here, where the
        // library installs its own layout manager.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }
        });
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public int getItemTransitionTimeMillis() {
        return itemTransitionTimeMillis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    // The adapter position of the item nearest the centre
    public int getCurrentItem() {
        View snap = snapHelper.findSnapView(getLayoutManager());
        return snap == null ? NO_POSITION : getChildAdapterPosition(snap);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                return itemTransitionTimeMillis;
            }
        };
        scroller.setTargetPosition(position);
        if (getLayoutManager() != null) {
            getLayoutManager().startSmoothScroll(scroller);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformation();
    }

    private void applyItemTransformation() {
        if (itemTransformer == null || getWidth() == 0) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float position = child.getWidth() == 0 ? 0 : (childCenter - center) / child.getWidth();
            itemTransformer.transformItem(child, Math.max(-1, Math.min(1, position)));
        }
    }
}
