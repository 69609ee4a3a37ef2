/*
 * Binds RecommendLabelBean items into item_recommend_label_layout, copying each label's text and
 * selected flag onto the row.
 */
package com.calvevik.date.main.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.RecommendLabelBean;

/**
 * 推荐标签
 */
public class RecommendLabelAdapter extends BaseQuickAdapter<RecommendLabelBean, BaseViewHolder> {
    public RecommendLabelAdapter() {
        super(R.layout.item_recommend_label_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendLabelBean item) {
        // The layout's root view must be a TextView, or this cast throws ClassCastException.
        TextView label = (TextView) helper.itemView;
        label.setText(item.label);
        label.setSelected(item.isSelected);
    }
}
