/*
 * Builds and drives the tab row of a MagicIndicator. init throws away all child views and rebuilds
 * them from the adapter; it runs on attach, on adapter change, on each adapter data change and in
 * updateTheme. onLayout then records where each title sits in positions, which the indicator and
 * scrollTo both read. The pager callbacks pass scroll progress to the indicator and titles and
 * move the row, while currentIndex, set by onPageSelected, carries over across rebuilds.
 */
package com.calvevik.date.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab navigator for a MagicIndicator: a row of title views and an indicator, both made by a
 * CommonNavigatorAdapter. In adjust mode the titles share the width; otherwise the row scrolls and
 * keeps the selected title at scrollPivotX of the visible width.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    /**
     * Null in adjust mode and before the first build, which makes scrollTo a no-op there.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean skimOver;
    private float scrollPivotX = 0.5f;
    private int leftPadding;
    private int rightPadding;
    private int titleMarginEnd;
    private int currentIndex;
    private boolean whiteTheme;
    /**
     * Bounds of each title in titleContainer order, refreshed on every layout pass.
     */
    private final List<PositionData> positions = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A data change rebuilds the whole row rather than patching it.
            init();
        }

        @Override
        public void onInvalidated() {
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        // Moves the observer from the old adapter to the new one, so the old adapter's changes
        // stop reaching this view; a null adapter just clears the row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        init();
    }

    /** True: titles share the whole width and nothing scrolls. */
    public void setAdjustMode(boolean adjustMode) {
        // Like the padding and margin setters below, this is read only by init, so it takes effect
        // at the next rebuild (setAdapter, attach or a data change), not at once.
        this.adjustMode = adjustMode;
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    /** Where the selected title is kept while scrolling, as a share of the visible width. */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public float getScrollPivotX() {
        return scrollPivotX;
    }

    /** True: titles passed over in a long swipe also get enter/leave calls. */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    /** Space after each title, in pixels. */
    public void setTitleMarginEnd(int titleMarginEnd) {
        this.titleMarginEnd = titleMarginEnd;
    }

    public IPagerIndicator getPagerIndicator() {
        return indicator;
    }

    public IPagerTitleView getPagerTitleView(int index) {
        // An out-of-range index, or a row not built yet, gives null rather than throwing.
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isWhiteTheme() {
        return whiteTheme;
    }

    /**
     * Re-makes the titles and indicator from the adapter (which already switched its colours), keeps
     * the selected tab and, unless the change came from a swipe, jumps the row to it.
     */
    public void updateTheme(boolean whiteTheme, boolean slide) {
        this.whiteTheme = whiteTheme;
        init();
        if (!slide && scrollView != null) {
            // The jump is deferred with post; scrollTo uses whatever title bounds positions holds
            // when it runs, and onLayout refreshes those from the new row.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(currentIndex, 0f, false);
                }
            });
        }
    }

    private void init() {
        // Clearing the fields first means that with a null adapter the navigator is left empty and
        // the pager callbacks return early.
        removeAllViews();
        titleContainer = null;
        scrollView = null;
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(leftPadding, 0, rightPadding, 0);
        indicatorContainer = new FrameLayout(context);
        // The indicator container is added first, so the indicator is drawn beneath the titles.
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            // The scroll view copies this navigator's fading-edge settings, so edges set on the
            // navigator apply to the scrolling row.
            scrollView.setHorizontalFadingEdgeEnabled(isHorizontalFadingEdgeEnabled());
            scrollView.setFadingEdgeLength(getHorizontalFadingEdgeLength());
            scrollView.setFillViewport(true);
            // WRAP_CONTENT width lets the row grow past the visible width and scroll; fillViewport
            // stretches it to the full width when the titles are shorter.
            scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (!(title instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams params = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, adapter.getTitleWeight(context, i))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // No margin after the last title, so e.g. 3 titles with a 10 px margin add 20 px in
            // all.
            if (i < count - 1) {
                params.setMarginEnd(titleMarginEnd);
            }
            titleContainer.addView((View) title, params);
        }
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection valid when the count shrinks: index 5 with 3 titles becomes 2, and
        // with no titles 0.
        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        applySelection();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || titleContainer == null) {
            return;
        }
        // Title bounds can change with every layout, so they are read again here and the indicator
        // is snapped to the current tab with no offset.
        preparePositions();
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
    }

    private void preparePositions() {
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            // The content box is the title's bounds inset by its own padding.
            data.mContentLeft = data.mLeft + v.getPaddingLeft();
            data.mContentTop = data.mTop + v.getPaddingTop();
            data.mContentRight = data.mRight - v.getPaddingRight();
            data.mContentBottom = data.mBottom - v.getPaddingBottom();
            positions.add(data);
        }
    }

    private void applySelection() {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            // Every title gets exactly one of the two calls, so highlights left from before a
            // rebuild or swipe are reset.
            if (i == currentIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }

    private void scrollTo(int position, float offset, boolean smooth) {
        if (scrollView == null || positions.isEmpty() || position < 0 || position >= positions.size()) {
            return;
        }
        // At the last position next equals position, so the offset changes nothing.
        int next = Math.min(positions.size() - 1, position + 1);
        float center = positions.get(position).horizontalCenter()
                + (positions.get(next).horizontalCenter() - positions.get(position).horizontalCenter()) * offset;
        // Example: centres 100 and 300 with offset 0.25 give 150; with a 400 px wide row and pivot
        // 0.5, x = 150 - 200 = -50, which HorizontalScrollView clamps to 0.
        int x = (int) (center - scrollView.getWidth() * scrollPivotX);
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null || titleContainer == null) {
            return;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int count = titleContainer.getChildCount();
        // The title at position is told it is leaving and the next one that it is entering, both
        // by positionOffset.
        if (position >= 0 && position < count) {
            IPagerTitleView leaving = (IPagerTitleView) titleContainer.getChildAt(position);
            leaving.onLeave(position, count, positionOffset, true);
            if (position + 1 < count) {
                IPagerTitleView entering = (IPagerTitleView) titleContainer.getChildAt(position + 1);
                entering.onEnter(position + 1, count, positionOffset, true);
            }
            // With skimOver, every other title except the current selection is reported fully left
            // (fraction 1), so titles crossed in a long swipe end unselected.
            if (skimOver) {
                for (int i = 0; i < count; i++) {
                    if (i != position && i != position + 1 && i != currentIndex) {
                        ((IPagerTitleView) titleContainer.getChildAt(i)).onLeave(i, count, 1f, true);
                    }
                }
            }
        }
        // The row follows the pager without animation, frame by frame.
        scrollTo(position, positionOffset, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Apart from clamping in init, this is the only place currentIndex changes; rebuilds reuse
        // it.
        currentIndex = position;
        applySelection();
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        // A selection animates the row to the new tab, centred at scrollPivotX.
        scrollTo(position, 0f, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Attaching builds the row, so settings made beforehand take effect here.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            // The adapter calls back the observer, which rebuilds the row.
            adapter.notifyDataSetChanged();
        }
    }
}
