/*
 * Looks up the five child views of a sign-in row once, when the holder is built, and keeps them in
 * public fields so binding code can set the icon, title, reward, check mark and subtitle without
 * searching the view tree again.
 */
package com.calvevik.date.main.me.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Holds the views of one sign-in row (item_sign_in_data_layout); BRVAH creates it by reflection with the row's view.
 */
public class SignInViewHolder extends BaseViewHolder {

    public ImageView iconView;

    public TextView titleView;

    public TextView rewardView;

    public ImageView checkView;

    public TextView subtitleView;

    public SignInViewHolder(View view) {
        // findViewById returns null when the inflated row lacks a matching id, so any of these
        // fields can end up null.
        super(view);
        iconView = view.findViewById(R.id.item_sign_in_icon_iv);
        titleView = view.findViewById(R.id.item_sign_in_title_tv);
        rewardView = view.findViewById(R.id.item_sign_in_reward_tv);
        checkView = view.findViewById(R.id.item_sign_in_check_iv);
        subtitleView = view.findViewById(R.id.item_sign_in_subtitle_tv);
    }
}
