/*
 * Holds a row whose root view is the ImageView itself; the cast throws if the inflated root is
 * another view type.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView;
    }
}
