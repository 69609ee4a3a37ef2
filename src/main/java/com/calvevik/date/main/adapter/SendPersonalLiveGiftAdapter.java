/*
 * Binds gift entries into the personal-live gift item layout, in a list adapter that supports
 * load-more paging. Each row shows the gift icon, its name, and its coin count followed by a
 * localized string. The rows match SendGiftAdapter's logic, but the layout and view ids are
 * separate.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftBean;

public class SendPersonalLiveGiftAdapter extends BaseQuickAdapter<GiftBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public SendPersonalLiveGiftAdapter(Context context) {
        super(R.layout.item_send_personal_live_gift);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GiftBean.ListBean giftApiBean) {
        ImageLoader.load(context, giftApiBean.getIcon(), (ImageView) baseViewHolder.getView(R.id.iv_send_personal_live_gift_item_icon));
        baseViewHolder.setText(R.id.tv_send_personal_live_gift_item_name, giftApiBean.getName());
        // The coin value is converted to text and the string resource is appended with no space,
        // so a coin value of 5 shows as "5" directly followed by that text.
        baseViewHolder.setText(R.id.tv_send_personal_live_gift_item_flower, giftApiBean.getCoin() + context.getText(R.string.duo).toString());
    }
}
