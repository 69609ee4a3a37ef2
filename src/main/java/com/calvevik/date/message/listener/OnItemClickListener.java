/*
 * Turns RecyclerView touches into row callbacks. Every intercepted event goes to a
 * GestureDetector, which is built lazily and rebuilt when the listener is attached to another
 * RecyclerView. A tap or long press calls dispatch. dispatch finds the row under the point and its
 * adapter position. For a tap, findClickableChild then searches that row depth-first for the
 * topmost clickable view under the raw screen point.
 */
package com.calvevik.date.message.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.message.adapter.MessageItem;

/**
 * Item touch listener of a RecyclerView whose adapter is a MessageItem: a tap on a row calls
 * onItemClick (onItemChildClick when the tapped view is a clickable child), a long press
 * onItemLongClick.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView recyclerView;

    public abstract void onItemClick(MessageItem item, View view, int position);

    public abstract void onItemLongClick(MessageItem item, View view, int position);

    public abstract void onItemChildClick(MessageItem item, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Rebuilding also rebinds recyclerView, which dispatch reads.
        if (detector == null || recyclerView != rv) {
            recyclerView = rv;
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    dispatch(ev, false);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    dispatch(ev, true);
                }
            });
        }
        detector.onTouchEvent(e);
        // Never intercepts, so rows and their children still get the touch and handle their own
        // clicks.
        return false;
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Nothing is reported unless the adapter is a MessageItem.
        if (child == null || !(recyclerView.getAdapter() instanceof MessageItem)) return;
        MessageItem item = (MessageItem) recyclerView.getAdapter();
        int position = recyclerView.getChildAdapterPosition(child);
        // A row without a known adapter position is skipped.
        if (position == RecyclerView.NO_POSITION) return;
        if (longPress) {
            onItemLongClick(item, child, position);
            return;
        }
        // Raw coordinates are used because findClickableChild compares them with
        // getLocationOnScreen.
        View target = findClickableChild(child, e.getRawX(), e.getRawY());
        // When the row view itself is the clickable hit, the tap counts as a row click.
        if (target != null && target != child) {
            onItemChildClick(item, target, position);
        } else {
            onItemClick(item, child, position);
        }
    }

    private static View findClickableChild(View view, float rawX, float rawY) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are walked from last to first, so the last one drawn, which sits on top,
            // wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findClickableChild(group.getChildAt(i), rawX, rawY);
                if (found != null) return found;
            }
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Right and bottom edges are exclusive: a view at x=100 with width 50 covers 100 to 149.
        boolean inside = rawX >= loc[0] && rawX < loc[0] + view.getWidth() && rawY >= loc[1] && rawY < loc[1] + view.getHeight();
        // A container that holds the point but is not clickable returns null, so its siblings are
        // still searched.
        return inside && view.isClickable() ? view : null;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
