/*
 * Empty RecyclerView holder base; its protected constructor allows creation only from subclasses
 * and this package.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BasePostItemViewHolder extends RecyclerView.ViewHolder {

    protected BasePostItemViewHolder(View itemView) {
        super(itemView);
    }
}
