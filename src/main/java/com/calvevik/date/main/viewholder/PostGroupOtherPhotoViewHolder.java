/*
 * Subclass of PostGroupPhotoViewHolder that adds no fields or behaviour and passes the row
 * straight up.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;

public class PostGroupOtherPhotoViewHolder extends PostGroupPhotoViewHolder {

    public PostGroupOtherPhotoViewHolder(View itemView) {
        super(itemView);
    }
}
