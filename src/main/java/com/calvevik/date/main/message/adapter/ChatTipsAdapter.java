/*
 * Shows chat tip strings, each bound directly onto the row view inflated from
 * item_chat_tips_layout; convert casts itemView, so that layout's root must be a TextView.
 */
package com.calvevik.date.main.message.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;

public class ChatTipsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ChatTipsAdapter() {
        super(R.layout.item_chat_tips_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, String txt) {
        ((TextView) helper.itemView).setText(txt);
    }
}
