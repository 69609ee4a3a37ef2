/*
 * Shows slogan text in a paged list; convert casts the row root to TextView, so the item layout's
 * root must be a TextView or binding throws ClassCastException.
 */
package com.calvevik.date.main.me.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.SloganBean;

public class SloganListAdapter extends BaseQuickAdapter<SloganBean, BaseViewHolder> implements LoadMoreModule{

    public SloganListAdapter() {
        super(R.layout.item_slogan_list_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, SloganBean item) {
        TextView textView = (TextView)helper.itemView;
        textView.setText(item.slogan);
    }
}
