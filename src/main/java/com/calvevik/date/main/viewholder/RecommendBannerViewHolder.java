/*
 * Holds a banner row whose root view is the ImageView itself; the cast throws if the inflated root
 * is any other view type.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class RecommendBannerViewHolder extends RecyclerView.ViewHolder {

    public ImageView bannerImage;

    public RecommendBannerViewHolder(View itemView) {
        super(itemView);

        bannerImage = (ImageView) itemView;
    }
}
