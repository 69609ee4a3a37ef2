/*
 * Shows each wish gift as its icon, its name and its coin amount followed by a localized unit
 * string, using one fixed row layout and load-more paging from LoadMoreModule.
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

public class WishGiftAdapter extends BaseQuickAdapter<GiftBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public WishGiftAdapter(Context context) {
        super(R.layout.item_wish_gift);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftBean.ListBean item) {
        // 礼物图片
        ImageLoader.loadImage(context, item.getIcon(), (ImageView) helper.getView(R.id.iv_wish_gift_item_gift));
        helper.setText(R.id.tv_wish_gift_item_name, item.getName());
        // The coin value is joined with the duo string resource, so a coin of 10 gives "10"
        // followed by that text.
        helper.setText(R.id.tv_wish_gift_item_flower, item.getCoin() + context.getText(R.string.duo).toString());
    }
}
