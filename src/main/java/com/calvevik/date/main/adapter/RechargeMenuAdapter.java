/*
 * Binds RechargeMenuBean.ListBean items. The final row is always drawn as the custom entry,
 * whatever its data. Every other row shows the coin count, the price in the money_symbol format
 * and a gift label. Each item's select flag goes onto the virtual_currency_cl container.
 * Gift-label rules match the other recharge adapters, keyed on give and first_give.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.RechargeMenuBean;

public class RechargeMenuAdapter extends BaseQuickAdapter<RechargeMenuBean.ListBean, BaseViewHolder> {

    /**
     * Reassigned from the bound row's view on every convert call rather than taken at
     * construction.
     */
    private Context context;
    private int chargeType;

    @Override
    protected void convert(BaseViewHolder helper, RechargeMenuBean.ListBean item) {
        context = helper.itemView.getContext();
        // The custom row is detected by position alone, with no id check, so the last item is
        // always bound this way.
        if (helper.getAdapterPosition() == getItemCount() - 1) {
            // A nonzero coin shows the amount and the formatted price. Zero shows customFlower and
            // customPrice instead. The gift label is hidden in both cases.
            if (item.getCoin() != 0) {
                helper.setGone(R.id.virtual_currency_custom_tv, true);
                helper.setGone(R.id.virtual_currency_tv, false);
                helper.setGone(R.id.currency_unit_tv, false);
                helper.setText(R.id.virtual_currency_tv, item.getCoin() + "");
                helper.setText(R.id.real_currency_val_tv, context.getResources().getString(R.string.money_symbol, String.valueOf(item.getPrice())));
            } else {
                helper.setGone(R.id.virtual_currency_custom_tv, false);
                helper.setGone(R.id.virtual_currency_tv, true);
                helper.setGone(R.id.currency_unit_tv, true);
                helper.setText(R.id.virtual_currency_custom_tv, item.getCustomFlower() + "");
                helper.setText(R.id.real_currency_val_tv, item.getCustomPrice());
            }
            helper.setGone(R.id.giving_flower_tv, true);
        } else {
            // Visibility is reset for normal rows because a holder may have been used for the
            // custom row before.
            helper.setGone(R.id.virtual_currency_custom_tv, true);
            helper.setGone(R.id.virtual_currency_tv, false);
            helper.setGone(R.id.currency_unit_tv, false);
            helper.setText(R.id.virtual_currency_tv, item.getCoin() + "");
            helper.setText(R.id.real_currency_val_tv, context.getResources().getString(R.string.money_symbol, String.valueOf(item.getPrice())));
            if (item.getGive() > 0) {
                if (item.getFirst_give() == 1) {// 首充赠送
                    // With chargeType 1 a first_give item gets no label; otherwise it gets the
                    // first-recharge label in color_7E5002.
                    if (chargeType == 1) {
                        helper.setGone(R.id.giving_flower_tv, true);
                    } else {
                        helper.setGone(R.id.giving_flower_tv, false);
                        helper.getView(R.id.giving_flower_tv).setBackgroundResource(R.drawable.shape_item_first_buy_flower_label_bg);
                        ((TextView) helper.getView(R.id.giving_flower_tv)).setTextColor(context.getResources().getColor(R.color.color_7E5002));
                        ((TextView) helper.getView(R.id.giving_flower_tv)).setText(context.getResources().getString(R.string.first_recharge_giving_flower_number, item.getGive()));
                    }
                } else {// 普通赠送
                    helper.setGone(R.id.giving_flower_tv, false);
                    helper.getView(R.id.giving_flower_tv).setBackgroundResource(R.drawable.shape_item_buy_flower_label_bg);
                    ((TextView) helper.getView(R.id.giving_flower_tv)).setTextColor(context.getResources().getColor(R.color.white));
                    ((TextView) helper.getView(R.id.giving_flower_tv)).setText(context.getResources().getString(R.string.recharge_giving_flower_number, item.getGive()));
                }
            } else {
                helper.setGone(R.id.giving_flower_tv, true);
            }
        }
        // Selection is shown on the container rather than on the text views, and is set in both
        // branches for recycled rows.
        if (item.isSelect()) {
            helper.getView(R.id.virtual_currency_cl).setSelected(true);
        } else {
            helper.getView(R.id.virtual_currency_cl).setSelected(false);
        }
    }

    /**
     * Passes layout id 0 to BaseQuickAdapter.
     */
    protected RechargeMenuAdapter() {
        super(0);
    }
}
