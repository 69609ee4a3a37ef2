/*
 * Wraps a row view, looks up no child views and holds no state.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NoCommentViewHolder extends RecyclerView.ViewHolder {

    public NoCommentViewHolder(View itemView) {
        super(itemView);
    }
}
