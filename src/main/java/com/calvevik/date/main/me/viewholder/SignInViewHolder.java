package com.calvevik.date.main.me.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Holds the views of one sign-in row. The base gets a null item view, so every field starts null.
 */
public class SignInViewHolder extends BaseViewHolder {

    public ImageView iconView;

    public TextView titleView;

    public TextView rewardView;

    public ImageView checkView;

    public TextView subtitleView;

    protected SignInViewHolder() {
        super(null);
    }
}
