/*
 * Binds one gift cell in the item_guardian_list_first layout: the gift icon, with the default
 * avatar as placeholder, and its count with an x prefix, so 12 shows as x12. It differs from
 * GuardianListItemGiftAdapter only in layout and view ids.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GuardianListBean;

public class GuardianListFirstAdapter extends BaseQuickAdapter<GuardianListBean.ListBean.GiftDetailBean, BaseViewHolder> {

    private Context context;

    public GuardianListFirstAdapter(Context context) {
        super(R.layout.item_guardian_list_first);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GuardianListBean.ListBean.GiftDetailBean item) {
        ImageLoader.loadWithPlaceholder(context, item.getGift_icon(), helper.getView(R.id.iv_guardian_list_first_item_icon), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_guardian_list_first_item_total, "x" + item.getCount());
    }
}
