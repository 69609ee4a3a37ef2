/*
 * Holds one TextView found by id in the row. This class sets no text, so whatever binds the row
 * must fill the view.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;

public class TotalCommentViewHolder extends RecyclerView.ViewHolder {

    public TextView totalCommentView;

    public TotalCommentViewHolder(View itemView) {
        super(itemView);

        totalCommentView = itemView.findViewById(R.id.item_total_comment_tv);
    }
}
