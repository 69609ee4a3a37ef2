/*
 * Fills a grid of built-in emojis. Each cell's background comes from DefaultEmojiDrawables by
 * layout position rather than from the bean, so the list order decides which drawable each cell
 * gets.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.message.newemoji.DefaultEmojiBean;
import com.calvevik.date.message.newemoji.DefaultEmojiDrawables;

public class EmojiDefaultAdapter extends BaseQuickAdapter<DefaultEmojiBean, BaseViewHolder> {
    private Context context;

    public EmojiDefaultAdapter(Context context) {
        super(R.layout.item_default_emoji);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DefaultEmojiBean item) {
        helper.getView(R.id.iv_item_default_emoji).setBackgroundDrawable(DefaultEmojiDrawables.getDrawable(context, helper.getLayoutPosition()));
    }
}
