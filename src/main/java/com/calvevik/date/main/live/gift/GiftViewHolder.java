/*
 * Holds the views of one gift grid item, looked up once by id in the constructor. An adapter can
 * then set the label, icon, count, name and value without repeated findViewById calls.
 */
package com.calvevik.date.main.live.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;

public class GiftViewHolder extends BaseViewHolder {

    public ImageView mGiftLabel, mGiftIv;
    public View rootView;
    public TextView giftNumTv, mGiftNameTv, mGiftValTv;

    public GiftViewHolder(View view) {
        super(view);
        rootView = view;
        mGiftLabel = rootView.findViewById(R.id.item_gift_label_iv);

        giftNumTv = rootView.findViewById(R.id.item_gift_num_tv);

        mGiftIv = rootView.findViewById(R.id.item_gift_iv);
        mGiftNameTv = rootView.findViewById(R.id.item_gift_name_tv);
        mGiftValTv = rootView.findViewById(R.id.item_gift_value_tv);
    }
}
