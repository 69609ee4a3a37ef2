/*
 * Binds NobilityPriceBean items into item_nobility_recharge_menu. Each row shows the validity
 * count, the price, an optional tag, a bonus coin line and the item's select flag on the
 * background container.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.NobilityPriceBean;

public class RechargeNobilityMenuAdapter extends BaseQuickAdapter<NobilityPriceBean, BaseViewHolder> {

    private Context context;

    public RechargeNobilityMenuAdapter(Context context) {
        super(R.layout.item_nobility_recharge_menu);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NobilityPriceBean item) {
        // Numbers become text through + "" concatenation.
        helper.setText(R.id.tv_recharge_menu_month_num, item.getValidity() + "");
        helper.setText(R.id.tv_recharge_menu_pay_price, item.getPrice() + "");
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the tag view.
        if (!TextUtils.isEmpty(item.getTag())) {
            helper.setGone(R.id.tv_recharge_menu_tag, false);
            helper.setText(R.id.tv_recharge_menu_tag, item.getTag() + "");
        } else {
            helper.setGone(R.id.tv_recharge_menu_tag, true);
        }
        // The selected state is set in both branches because rows are recycled.
        if (item.isSelect()) {
            helper.getView(R.id.ll_recharge_menu_nobility__bg).setSelected(true);
        } else {
            helper.getView(R.id.ll_recharge_menu_nobility__bg).setSelected(false);
        }
        // A positive coin shows the giving_flower_number text with that amount. Zero or a negative
        // value hides the line.
        if (item.getCoin()>0){
            helper.setGone(R.id.tv_recharge_menu_flower, false);
            helper.setText(R.id.tv_recharge_menu_flower, context.getString(R.string.giving_flower_number, item.getCoin()));
        }else {
            helper.setGone(R.id.tv_recharge_menu_flower, true);
        }
    }
}
