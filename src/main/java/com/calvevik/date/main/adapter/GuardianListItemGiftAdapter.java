/*
 * Binds one gift cell inside a guardian row's six-column grid: the gift icon, with the default
 * avatar as placeholder, and its count with an x prefix, so 3 shows as x3. GuardianListAdapter
 * creates one per row and fills it with that guardian's gift details.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GuardianListBean;

public class GuardianListItemGiftAdapter extends BaseQuickAdapter<GuardianListBean.ListBean.GiftDetailBean, BaseViewHolder> {

    private Context context;

    public GuardianListItemGiftAdapter(Context context) {
        super(R.layout.item_guardian_list_item_gift);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GuardianListBean.ListBean.GiftDetailBean item) {
        ImageLoader.loadWithPlaceholder(context, item.getGift_icon(), helper.getView(R.id.iv_guardian_list_item_gift_icon), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_guardian_list_item_gift_total, "x" + item.getCount());
    }
}
