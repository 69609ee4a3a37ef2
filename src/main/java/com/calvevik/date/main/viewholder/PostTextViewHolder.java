/*
 * Passes the row view to BasePostItemViewHolder and adds nothing of its own.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;

public class PostTextViewHolder extends BasePostItemViewHolder {

    public PostTextViewHolder(View itemView) {
        super(itemView);
    }
}
