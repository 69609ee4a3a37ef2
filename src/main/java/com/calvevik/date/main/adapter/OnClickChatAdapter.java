/*
 * Binds one-click chat candidates, showing each one's avatar and name, plus a selection mark that
 * appears only while the item's isSelect flag is true.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.OneClickChatBean;

public class OnClickChatAdapter extends BaseQuickAdapter<OneClickChatBean.ListBean, BaseViewHolder> {
    private Context context;

    public OnClickChatAdapter(Context context) {
        super(R.layout.item_one_click_chat);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OneClickChatBean.ListBean item) {
        ImageLoader.a(context, item.getAvatar(), (ImageView) helper.getView(R.id.iv_one_click_chat_avatar_item), 12.0F);
        helper.setText(R.id.tv_one_click_chat_name_item,item.getName());
        // Both branches set the mark explicitly because a recycled row would otherwise keep the
        // previous item's visibility; a change to isSelect shows only after the row is rebound.
        if(item.isSelect()){
            helper.setGone(R.id.iv_one_click_chat_select_item,false);
        }else{
            helper.setGone(R.id.iv_one_click_chat_select_item,true);
        }
    }
}
