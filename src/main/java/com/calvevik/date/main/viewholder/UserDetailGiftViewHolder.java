package com.calvevik.date.main.viewholder;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.view.CircleImageView;

public class UserDetailGiftViewHolder extends BaseViewHolder {

    public CircleImageView avatarView;

    public TextView nameView;

    /**
     * Passes null as the item view. Neither field is assigned in this class.
     */
    protected UserDetailGiftViewHolder() {
        super(null);
    }
}
