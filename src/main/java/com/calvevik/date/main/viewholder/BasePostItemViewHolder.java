package com.calvevik.date.main.viewholder;

import androidx.recyclerview.widget.RecyclerView;

public class BasePostItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Protected, so code outside this package creates instances only through subclasses.
     */
    protected BasePostItemViewHolder() {
        super(null);
    }
}
