/*
 * Binds one gift cell of the user-detail gift wall (view type 0). It shows the gift icon loaded
 * through Glide, the gift name, and the count with an x prefix, so a count of 3 reads x3. Every
 * value comes from the item's mGiftItem, which must be set for items routed here.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailItem;
import com.calvevik.date.main.bean.UserDetailMultiEntity;

public class UserDetailGiftProvider extends BaseItemProvider<UserDetailMultiEntity> {

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_gift_layout;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        UserDetailItem userDetailItem = (UserDetailItem) entity;

        ImageView imageView = baseViewHolder.getView(R.id.item_gift_iv);
        TextView giftNameTv = baseViewHolder.getView(R.id.item_gift_name_tv);
        TextView giftNumTv = baseViewHolder.getView(R.id.item_gift_num_tv);

        // Glide.with(imageView) ties the load to the view, and into() replaces any load still
        // pending from a recycled row.
        Glide.with(imageView)
                .load(userDetailItem.mGiftItem.getGift_icon())
                .into(imageView);
        giftNameTv.setText(userDetailItem.mGiftItem.getGift_name());
        giftNumTv.setText("x" + userDetailItem.mGiftItem.getCount());
    }
}
