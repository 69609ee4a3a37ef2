/*
 * Lists recharge order options with at most one marked as selected. selectPosition holds the
 * chosen index, or -1 for none. setSelectedPosition refreshes only the old and new rows, and
 * convert compares each item's position with it to set the selected state on the row and on its
 * price text.
 */
package com.calvevik.date.main.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.OrderListBean;

public class PaymentOrderAdapter extends BaseQuickAdapter<OrderListBean.OrderItem, BaseViewHolder> {

    private int     selectPosition = -1;

    public PaymentOrderAdapter() {
        super(R.layout.item_recharge_vip_order_layout);
    }

    public OrderListBean.OrderItem getSelectedItem() {
        // Returns null when nothing is selected or the index lies past the current data, for
        // example after the data shrank.
        if (selectPosition < 0 || selectPosition >= getData().size()) {
            return null;
        }

        return getItem(selectPosition);
    }

    public void setSelectedPosition(int position) {
         if (selectPosition != position) {
             int lastSelectedPosition = selectPosition;
             selectPosition = position;
             // With no data there are no rows to refresh, but the new index is still stored.
             if(getData().size() > 0){
                 if (lastSelectedPosition != -1) {
                     notifyItemChanged(lastSelectedPosition);
                 }
                 notifyItemChanged(position);
             }
         }
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListBean.OrderItem orderItem) {
        int id = getItemPosition(orderItem);
        helper.itemView.setSelected(id == selectPosition);
        helper.getView(R.id.item_recharge_vip_order_value_tv).setSelected(id == selectPosition);
        helper.setText(R.id.item_recharge_vip_order_date_tv, orderItem.month + getContext().getString(R.string.dt_month));
        // The debug flag shows the store price string; otherwise the money amount is shown with
        // the currency unit appended.
        if (FeatureFlags.isDebugMode) {
            helper.setText(R.id.item_recharge_vip_order_value_tv, orderItem.google_price);
        } else {
            helper.setText(R.id.item_recharge_vip_order_value_tv, orderItem.money + getContext().getString(R.string.yuan));
        }
    }
}
