/*
 * Passes the row view to BasePostItemViewHolder and adds no fields or behaviour.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;

public class PostGroupPhotoViewHolder extends BasePostItemViewHolder {

    public PostGroupPhotoViewHolder(View itemView) {
        super(itemView);
    }
}
