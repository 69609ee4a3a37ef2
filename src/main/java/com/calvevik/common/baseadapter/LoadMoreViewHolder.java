package com.calvevik.common.baseadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows exactly one of the loading, fail and end views per state. All three getters must return
 * non-null views, since setState calls setVisibility on each without a check.
 */
public abstract class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Set the new state.
     * This method do not strictly validate the legitimacy of state.
     *
     * @param state 2 (loading), 3 (error) or 4 (end); other values leave the views unchanged
     */
    protected void setState(int state) {
        switch (state) {
            case 2:
                setLoadingVisibility(View.VISIBLE);
                setEndVisibility(View.GONE);
                setFailVisibility(View.GONE);
                break;
            case 3:
                setLoadingVisibility(View.GONE);
                setEndVisibility(View.GONE);
                setFailVisibility(View.VISIBLE);
                break;
            case 4:
                setLoadingVisibility(View.GONE);
                setEndVisibility(View.VISIBLE);
                setFailVisibility(View.GONE);
                break;
            // State 1 and unknown values land here, so the footer keeps whatever it showed last.
            default:
        }
    }

    private void setLoadingVisibility(int visibility) {
        getLoadingView().setVisibility(visibility);
    }

    private void setFailVisibility(int visibility) {
        getFailView().setVisibility(visibility);
    }

    private void setEndVisibility(int visibility) {
        getEndView().setVisibility(visibility);
    }

    /**
     * Return view to show loading progress.
     */
    protected abstract View getLoadingView();

    /**
     * Return view to show when loading failed.
     */
    protected abstract View getFailView();

    /**
     * Return view to show when all data is loaded.
     */
    protected abstract View getEndView();

}
