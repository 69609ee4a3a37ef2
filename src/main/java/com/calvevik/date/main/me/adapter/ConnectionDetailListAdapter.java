/*
 * Binds rows of a paged connection earnings detail list and picks which columns to show from two
 * flags fixed at construction. In dating mode, and for any type other than 3, the money column is
 * hidden and the reward goes in the flow column. Only non-dating type 3 shows both the reward in
 * the money column and the flow value.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.ConnectionDetailListBean;

public class ConnectionDetailListAdapter extends BaseQuickAdapter<ConnectionDetailListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private int type;
    private boolean _IS_DATING;

    public ConnectionDetailListAdapter(Context context, int type, boolean _IS_DATING) {
        super(R.layout.item_connection_detail);
        this.context = context;
        this.type = type;
        this._IS_DATING = _IS_DATING;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConnectionDetailListBean.ListBean item) {

        if (_IS_DATING) {
            // setGone with true hides the view; passing false in the type 3 branch makes it
            // visible again on recycled rows.
            helper.setGone(R.id.tv_item_connection_detail_money, true);
            helper.setText(R.id.tv_item_connection_detail_time, item.getStime())
                    .setText(R.id.tv_item_connection_detail_water, item.getReward());
        } else {
            if (type == 3) {
                helper.setGone(R.id.tv_item_connection_detail_money, false);
                helper.setText(R.id.tv_item_connection_detail_time, item.getStime())
                        .setText(R.id.tv_item_connection_detail_money, item.getReward())
                        .setText(R.id.tv_item_connection_detail_water, item.getFlow());
            } else {
                helper.setGone(R.id.tv_item_connection_detail_money, true);
                helper.setText(R.id.tv_item_connection_detail_time, item.getStime())
                        .setText(R.id.tv_item_connection_detail_water, item.getReward());
            }
        }
    }
}
