/*
 * Shows a user's posts as thumbnails, one per UserDetailPostData, using the image URL when it is
 * set, otherwise the video URL, otherwise a placeholder drawable.
 */
package com.calvevik.date.main.me.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.UserDetailPostData;
import com.calvevik.date.view.roundedimageview.RoundedImageView;

public class UserDetailPostAdapter extends BaseQuickAdapter<UserDetailPostData, BaseViewHolder> {

    public UserDetailPostAdapter() {
        super(R.layout.item_user_detail_post_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, final UserDetailPostData entity) {
        // Stays null when both image and video are null or empty.
        String postUrl = null;
        if (!TextUtils.isEmpty(entity.image)) {
            postUrl = entity.image;
        } else if (!TextUtils.isEmpty(entity.video)) {
            postUrl = entity.video;
        }

        // The row's root view itself must be a RoundedImageView, or this cast throws.
        RoundedImageView riv_post = (RoundedImageView) helper.itemView;
        if (!TextUtils.isEmpty(postUrl)) {
            Glide.with(getContext()).load(postUrl)
                 .placeholder(R.drawable.icon_dynamic_placeholder)
                 .into(riv_post);
        } else {
            // Set explicitly so a recycled row doesn't keep the previous item's picture.
            riv_post.setImageResource(R.drawable.icon_dynamic_placeholder);
        }

    }
}
