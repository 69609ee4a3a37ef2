/*
 * Fills a user's gift wall: each cell loads the gift icon with center crop and no animation, and
 * shows the gift count after an "x".
 */
package com.calvevik.date.main.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.date.main.http.user.model.Gift;
import com.calvevik.date.main.viewholder.UserDetailGiftViewHolder;

/**
 * 用户详情礼物墙
 */
public class UserDetailGiftAdapter extends BaseQuickAdapter<Gift, UserDetailGiftViewHolder> {

    @Override
    protected void convert(UserDetailGiftViewHolder helper, final Gift item) {
        Glide.with(getContext())
                .load(item.getGift_icon())
                .centerCrop()
                .dontAnimate()
                .into(helper.avatarView);

        // A count of 3 shows as "x3".
        helper.nameView.setText("x" + item.getCount());
    }

    protected UserDetailGiftAdapter() {
        super(0);
    }
}
