/*
 * Passes the row view to BasePostItemViewHolder with no added fields or behaviour.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;

public class PostPhotoViewHolder extends BasePostItemViewHolder {

    public PostPhotoViewHolder(View itemView) {
        super(itemView);
    }
}
