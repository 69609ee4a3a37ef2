/*
 * Reduces a collapsing app bar's vertical offset to one of three int states, and calls the
 * abstract onStateChanged only when the new state differs from the last one stored. Each callback
 * first updates the scroll direction and then compares the offset's magnitude with the threshold.
 * The direction decides which two of the three states can result.
 */
package com.calvevik.date.utils;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    private static final int COLLAPSE_STATE = 0;
    private static final int EXPAND_STATE = 1;
    private static final int INTERMEDIATE_STATE = 2;
    /**
     * Because the listener starts intermediate, a first callback at offset 0 fires nothing: the
     * direction is false and 0 is within the threshold.
     */
    private int currentState = INTERMEDIATE_STATE;
    private int lastOffset;
    private boolean scrollingDown;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // When the offset is unchanged, the direction from the last change is kept.
        if (lastOffset != verticalOffset) {
            scrollingDown = lastOffset > verticalOffset;
            lastOffset = verticalOffset;
        }
        // 以可滚动距离的 0.665 作为状态切换的阈值
        int safeOffset = (int) (appBarLayout.getTotalScrollRange() * 0.665f);

        // This branch handles a decreasing offset. A scroll range of 300 gives a threshold of
        // (int) 199.5 = 199, so -210 reports EXPAND_STATE and -150 reports COLLAPSE_STATE.
        if (scrollingDown) {
            if (Math.abs(verticalOffset) >= safeOffset) {
                if (currentState != EXPAND_STATE) {
                    onStateChanged(appBarLayout, EXPAND_STATE);
                }
                currentState = EXPAND_STATE;
            } else {
                if (currentState != COLLAPSE_STATE) {
                    onStateChanged(appBarLayout, COLLAPSE_STATE);
                }
                currentState = COLLAPSE_STATE;
            }
        } else {
            if (Math.abs(verticalOffset) <= safeOffset) {
                if (currentState != INTERMEDIATE_STATE) {
                    onStateChanged(appBarLayout, INTERMEDIATE_STATE);
                }
                currentState = INTERMEDIATE_STATE;
            } else {
                if (currentState != COLLAPSE_STATE) {
                    onStateChanged(appBarLayout, COLLAPSE_STATE);
                }
                currentState = COLLAPSE_STATE;
            }
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int state);
}
