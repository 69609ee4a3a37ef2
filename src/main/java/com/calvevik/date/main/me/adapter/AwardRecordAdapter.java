/*
 * Binds award or lottery record rows for a list that supports loading more pages: each row shows
 * the gift name joined to its count with an asterisk, the record time, and an icon that Glide
 * loads.
 */
package com.calvevik.date.main.me.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.AwardRecordData;

public class AwardRecordAdapter extends BaseQuickAdapter<AwardRecordData.AwardRecord, BaseViewHolder> implements LoadMoreModule {

    public AwardRecordAdapter() {
        super(R.layout.item_lottery_record_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, AwardRecordData.AwardRecord item) {
        // A gift name G with number 3 is shown as "G*3".
        helper.setText(R.id.item_des_tv, item.mGiftName + "*" + item.number);
        helper.setText(R.id.item_time_tv, item.time);
        Glide.with(getContext()).load(item.icon).centerCrop().dontAnimate().into((ImageView) helper.getView(R.id.item_icon_tv));

    }

}
