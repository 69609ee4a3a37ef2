/*
 * Sets each list row's living-status view resumed when the row is attached to the window and
 * paused when it is detached. Only BaseViewHolder rows of view type 0 that contain the status view
 * are touched. needsInitialCheck makes the first attach after construction, or after
 * setNeedsInitialCheck(true), also run checkViewHolder on that child.
 */
package com.calvevik.date.main.fragment.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.view.LiveStatusView;

public class LiveListChildAttachStateListener implements RecyclerView.OnChildAttachStateChangeListener {

    private RecyclerView recyclerView;
    /**
     * True until the next attach event consumes it; set at construction and can be set again
     * through setNeedsInitialCheck.
     */
    private boolean needsInitialCheck;
    private int pageIndex;

    public LiveListChildAttachStateListener(RecyclerView recyclerView, int pageIndex) {
        this.recyclerView = recyclerView;
        this.pageIndex = pageIndex;
        needsInitialCheck = true;
    }

    public void setNeedsInitialCheck(boolean needsInitialCheck) {
        this.needsInitialCheck = needsInitialCheck;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        updateLiveStatus(view, true);
        if (needsInitialCheck) {
            needsInitialCheck = false;
            checkViewHolder(view);
        }
    }

    private void checkViewHolder(View view) {
        final int position = recyclerView.getChildAdapterPosition(view);
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) return;
        adapter.getItemViewType(position);
        boolean isBaseViewHolder = recyclerView.getChildViewHolder(view) instanceof BaseViewHolder;
    }


    @Override
    public void onChildViewDetachedFromWindow(View view) {
        updateLiveStatus(view, false);
    }

    private void updateLiveStatus(View view, boolean resumed) {
        final int position = recyclerView.getChildAdapterPosition(view);
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A child with no adapter position, or a list with no adapter set, is left untouched.
        if (position == RecyclerView.NO_POSITION || adapter == null) return;
        int viewType = adapter.getItemViewType(position);
        final RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        // View type 1 rows are skipped and only type 0 rows are looked at; getViewOrNull keeps a
        // row layout without the status view from failing.
        if (viewHolder instanceof BaseViewHolder && viewType != 1) {
            final BaseViewHolder baseViewHolder = ((BaseViewHolder) viewHolder);
            if (viewType == 0) {
                final LiveStatusView liveStatus = baseViewHolder.getViewOrNull(R.id.tv_item_personal_living_status);
                if (liveStatus != null) {
                    liveStatus.setResumed(resumed);
                }
            }
        }
    }
}
