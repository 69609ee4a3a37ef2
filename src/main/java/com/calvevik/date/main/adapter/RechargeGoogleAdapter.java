/*
 * Binds GoogleRechargeBean.ListBean items into item_recharge_layout through BaseQuickAdapter. Each
 * row shows the coin count, the raw price and an optional gift label, and copies the item's select
 * flag onto the row views. The adapter never changes selection itself: callers flip isSelect on
 * the items and refresh. setChargeType affects only labels for first_give items.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GoogleRechargeBean;

public class RechargeGoogleAdapter extends BaseQuickAdapter<GoogleRechargeBean.ListBean, BaseViewHolder> {
    /**
     * Supplied by the constructor and used only for colors and strings.
     */
    private Context context;
    private int chargeType;

    public RechargeGoogleAdapter(Context context) {
        super(R.layout.item_recharge_layout);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GoogleRechargeBean.ListBean item) {
        helper.setText(R.id.virtual_currency_tv, String.valueOf(item.getCoin()));
        // The price is shown as a bare String.valueOf, without the real_currency format.
        helper.setText(R.id.real_currency_val_tv, String.valueOf(item.getPrice()));
        // Both branches set the selected state, because recycled views keep whatever state they
        // had before.
        if (item.isSelect()) {
            helper.getView(R.id.virtual_currency_tv).setSelected(true);
            helper.getView(R.id.real_currency_val_tv).setSelected(true);
            helper.itemView.setSelected(true);
        } else {
            helper.getView(R.id.virtual_currency_tv).setSelected(false);
            helper.getView(R.id.real_currency_val_tv).setSelected(false);
            helper.itemView.setSelected(false);
        }
        // A give of 0 or less hides the label. first_give 1 shows the first-recharge label unless
        // chargeType is 1. Any other first_give shows the white normal-gift label.
        if (item.getGive() > 0) {
            if (item.getFirst_give() == 1) {
                if (chargeType == 1){
                    helper.setGone(R.id.giving_flower_tv, true);
                }else {
                    helper.setGone(R.id.giving_flower_tv, false);
                    helper.setBackgroundResource(R.id.giving_flower_tv, R.drawable.shape_item_first_buy_flower_label_bg);
                    helper.setTextColor(R.id.giving_flower_tv, context.getResources().getColor(R.color.color_7E5002));
                    helper.setText(R.id.giving_flower_tv, context.getResources().getString(R.string.first_recharge_giving_flower_number, item.getGive()));
                }
            } else {
                helper.setGone(R.id.giving_flower_tv, false);
                helper.setBackgroundResource(R.id.giving_flower_tv, R.drawable.shape_item_buy_flower_label_bg);
                helper.setTextColor(R.id.giving_flower_tv, context.getResources().getColor(R.color.white));
                helper.setText(R.id.giving_flower_tv, context.getResources().getString(R.string.recharge_giving_flower_number, item.getGive()));
            }
        } else {
            helper.setGone(R.id.giving_flower_tv, true);
        }
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }
}
