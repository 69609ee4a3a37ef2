/*
 * Footer holder that looks up its loading, failure and end views by id in the item view and hands
 * them to the base holder's state switching.
 */
package com.calvevik.common.baseadapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvevik.common.R;

public class SimpleLoadMoreViewHolder extends LoadMoreViewHolder {

    private LinearLayout loadingView;
    private FrameLayout failView;
    private FrameLayout endView;

    /**
     * The lookups run once at construction, so a recycled holder keeps the same view references.
     */
    public SimpleLoadMoreViewHolder(View itemView) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.load_more_loading_view);
        failView = itemView.findViewById(R.id.load_more_load_fail_view);
        endView = itemView.findViewById(R.id.load_more_load_end_view);
    }

    @Override
    protected View getLoadingView() {
        return loadingView;
    }

    @Override
    protected View getFailView() {
        return failView;
    }

    @Override
    protected View getEndView() {
        return endView;
    }
}
