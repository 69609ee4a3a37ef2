/*
 * Replaces the default smooth scroll with one whose target item ends centred in the list and which
 * moves at a fixed slow pace per pixel.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of the live invitation avatar strip: smooth scrolls glide slowly and stop with the
 * target item centred.
 */
public class LiveInvitationLayoutManager extends LinearLayoutManager {

    /** Milliseconds the smooth scroller spends per inch. */
    static final float MILLIS_PER_INCH = 150f;

    public LiveInvitationLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and returns the shift that puts the item's centre on the
                // box's centre. Example: box 0..1000, item 800..1000 gives 500 - 900 = -400.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi, 150 / 480 = 0.3125 ms; denser screens get a
                // smaller value per pixel, so the pace per inch stays the same.
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
