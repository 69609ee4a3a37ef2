package com.calvevik.date.main.viewholder;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.view.CircleImageView;

public class UserDetailGiftViewHolder extends BaseViewHolder {

    public CircleImageView avatarView;

    public TextView nameView;

    /**
     * The row's view, as BRVAH hands it when it creates the holder by reflection. Neither field is assigned in
     * this class.
     */
    public UserDetailGiftViewHolder(View view) {
        super(view);
    }
}
