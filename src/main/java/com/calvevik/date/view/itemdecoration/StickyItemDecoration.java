/*
 * Pins a header view on top of a list. Each draw finds the first visible sticky child, records its
 * header id, and binds the matching header through a view holder the adapter creates. It then
 * computes how far the next sticky item pushes that header upward. The adapter must implement
 * StickyView and the layout manager must be a LinearLayoutManager, otherwise drawing throws. An
 * adapter observer rebinds the current header when data changes or is inserted.
 */
package com.calvevik.date.view.itemdecoration;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

 public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private RecyclerView.Adapter adapter;

    /**
     * Header ids from getHeaderId, in the order first seen; they are later bound as adapter
     * positions. The list is cleared only when the first visible position is 0.
     */
    private List<Integer> headerPositions = new ArrayList<>();

    private View headerView;

    private RecyclerView.ViewHolder headerViewHolder;

    private int headerHeight;

    /**
     * -1 means nothing is bound; bindHeader skips work when asked for the position already bound.
     */
    private int currentHeaderPosition = -1;

    /**
     * Pixels the pinned header is shifted upward while the next sticky item pushes into it.
     */
    private int headerOffset;

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (!(adapter instanceof StickyView)) {
            throw new IllegalArgumentException("adapter not implementation IStickyView");
        }
        if (this.adapter == null) {
            this.adapter = adapter;
            this.recyclerView = parent;
            registerAdapterObserver();
        }
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        resetHeaderPositions();
        boolean redrawOnScrollHeader = false;
        for (int i = 0, itemCount = parent.getChildCount(); i < itemCount; i++) {
            View child = parent.getChildAt(i);
            StickyView IStickyView = (StickyView) this.adapter;
            if (!IStickyView.isSticky(child)) {
                continue;
            }
            createHeaderViewHolder(parent, IStickyView);
            addHeaderPosition(child, IStickyView);
            // Once the sticky child reaches the top edge, the first visible position itself is
            // bound as the header.
            if (child.getTop() <= 0) {
                // 第一个悬浮布局
                bindHeader(layoutManager.findFirstVisibleItemPosition(), parent.getMeasuredWidth());
            } else if (headerPositions.size() > 0) {
                if (headerPositions.size() == 1) {
                    bindHeader(headerPositions.get(0), parent.getMeasuredWidth());
                } else {
                    // A sticky child lower on screen starts a later section, so the entry before
                    // its id in headerPositions stays pinned.
                    int headerId = IStickyView.getHeaderId(child);
                    int lastIndex = headerPositions.lastIndexOf(headerId);
                    if (lastIndex >= 1) {
                        bindHeader(headerPositions.get(lastIndex - 1), parent.getMeasuredWidth());
                    }
                }
            }
            // Example: a header 100 high and a sticky child top of 40 give an offset of 60, so the
            // header's bottom meets the child.
            if (child.getTop() > 0 && child.getTop() <= headerHeight) {
                // 当前的头部布局的y设置为header的高度 - item的顶部（也就是被推上去的距离）
                headerOffset = headerHeight - child.getTop();
            } else {
                headerOffset = 0;
                // Otherwise the second visible sticky child does the pushing, if its top is within
                // the header height.
                View next = findNextHeaderView(parent, IStickyView);
                if (next != null && next.getTop() <= headerHeight) {
                    headerOffset = headerHeight - next.getTop();
                }
            }
            redrawOnScrollHeader = true;
            break;
        }
        if (!redrawOnScrollHeader) {
            headerOffset = 0;
            // No sticky child is on screen here. Once the visible range reaches the adapter's end,
            // the last recorded header is pinned; for example, first visible 17 plus 3 children
            // equals 20 items.
            if (layoutManager.findFirstVisibleItemPosition() + parent.getChildCount() ==
                    this.adapter.getItemCount()) {
                if (headerPositions.size() > 0) {
                    bindHeader(headerPositions.get(headerPositions.size() - 1), parent.getMeasuredWidth());
                }
            }
        }
        drawHeader(c);
    }


    private void registerAdapterObserver() {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshHeader();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refreshHeader();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshHeader();
            }
        });
    }

    /**
     * Clearing currentHeaderPosition first gets past bindHeader's same-position check, so the
     * changed data is rebound. A position past the new item count is not rebound.
     */
    private void refreshHeader() {
        if (currentHeaderPosition != -1) {
            int position = currentHeaderPosition;
            currentHeaderPosition = -1;
            if (position < adapter.getItemCount()) {
                bindHeader(position, recyclerView.getMeasuredWidth());
            }
        }
    }

    /**
     * Returns the second sticky child among the visible children in layout order, or null when
     * fewer than two are visible.
     */
    private View findNextHeaderView(RecyclerView parent, StickyView IStickyView) {
        int childCount = parent.getChildCount();
        int headerCount = 0;
        View nextView = null;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (IStickyView.isSticky(child)) {
                nextView = child;
                headerCount++;
            }
            if (headerCount == 2) {
                return nextView;
            }
        }
        return headerCount >= 2 ? nextView : null;
    }

    private void createHeaderViewHolder(RecyclerView parent, StickyView IStickyView) {
        if (headerView == null) {
            // The header layout id is passed as the view type, so the adapter's createViewHolder
            // must build the header for that type. The holder is created once and reused.
            headerViewHolder = adapter.createViewHolder(parent, IStickyView.getHeaderLayoutId());
            headerView = headerViewHolder.itemView;
        }
    }

    private void addHeaderPosition(View child, StickyView IStickyView) {
        int headerId = IStickyView.getHeaderId(child);
        if (!headerPositions.contains(headerId)) {
            headerPositions.add(headerId);
        }
    }

    private void bindHeader(int position, int width) {
        if (currentHeaderPosition != position && headerViewHolder != null) {
            currentHeaderPosition = position;
            adapter.onBindViewHolder(headerViewHolder, position);
            layoutHeader(width);
            headerHeight = headerViewHolder.itemView.getBottom() - headerViewHolder.itemView.getTop();
        }
    }

    private void layoutHeader(int width) {
        // Measures only while a layout request is pending. Width is exact to the list; height is
        // exact when the layout params give a positive height, and unspecified otherwise.
        if (headerView != null && headerView.isLayoutRequested()) {
            // measure header view
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            int heightSpec = layoutParams != null && layoutParams.height > 0 ?
                    View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, 0);
            headerView.measure(widthSpec, heightSpec);
            // layout header view
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    private void drawHeader(Canvas c) {
        if (headerView == null) {
            return;
        }
        int state = c.save();
        // Shifting the canvas up by headerOffset slides the header out as the next one arrives;
        // restoreToCount undoes the shift for later drawing.
        c.translate(0, -headerOffset);
        headerView.draw(c);
        c.restoreToCount(state);
    }

    private void resetHeaderPositions() {
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            headerPositions.clear();
        }
    }

}
