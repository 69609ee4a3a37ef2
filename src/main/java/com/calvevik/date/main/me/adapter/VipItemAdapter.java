/*
 * Binds the selectable price plans shown in the VIP grid and tracks which one is selected.
 * selectedPosition starts at -1 for none; setSelected2 changes it and rebinds the old and new
 * cells, and convert compares each item's position with it to set the selected state of the views.
 */
package com.calvevik.date.main.me.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.VipItem;

public class VipItemAdapter extends BaseQuickAdapter<VipItem, BaseViewHolder> {
    public VipItemAdapter() {
        super(R.layout.item_vip_item_layout);
    }

    private int selectedPosition = -1;

    public VipItem getSelectedItem() {
        int size = getData().size();
        // Any index outside 0..size-1, including the initial -1, yields null.
        if (selectedPosition < 0 || selectedPosition > size - 1) {
            return null;
        } else {
            return getItem(selectedPosition);
        }
    }

    /**
     * 设置选中item
     */
    public void setSelected2(int position) {
        // Selecting the current position again changes nothing, so a cell cannot be toggled off
        // this way.
        if (selectedPosition != position) {
            int prePosition = selectedPosition;
            // -1 means no previous cell to redraw; an empty list skips both notifications.
            if (prePosition != -1 && getData().size() > 0) {
                notifyItemChanged(prePosition);
            }
            selectedPosition = position;
            if (getData().size() > 0) {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, VipItem item) {
        // setSelected puts each view into its selected state, which selector drawables or colour
        // lists in the layout can react to.
        boolean isSelected = getItemPosition(item) == selectedPosition;
        TextView vipItemTitleTv = helper.getView(R.id.vip_item_title_tv);
        TextView vipItemDurationTv = helper.getView(R.id.vip_item_duration_tv);
        TextView vipItemCurrPriceTv = helper.getView(R.id.vip_item_curr_price_tv);
        TextView vipItemOriginPriceTv = helper.getView(R.id.vip_item_origin_price_tv);
        TextView vipItemDiffPriceTv = helper.getView(R.id.vip_item_diff_price_tv);
        TextView vipItemCurrPriceUnitTv = helper.getView(R.id.vip_item_curr_price_unit_tv);

        helper.getView(R.id.item_vip_bg_iv).setSelected(isSelected);
        vipItemTitleTv.setSelected(isSelected);
        vipItemDurationTv.setSelected(isSelected);
        vipItemCurrPriceTv.setSelected(isSelected);
        vipItemDiffPriceTv.setSelected(isSelected);
        vipItemCurrPriceUnitTv.setSelected(isSelected);

        // OR-ing keeps the paint's existing flags, so repeated binds leave the strike-through in
        // place without clearing other flags.
        vipItemOriginPriceTv.getPaint().setFlags(vipItemOriginPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
        vipItemTitleTv.setText(item.title);
        vipItemDurationTv.setText(item.duration);
        vipItemCurrPriceTv.setText(item.currPrice);
        vipItemOriginPriceTv.setText(item.originPrice);
        vipItemDiffPriceTv.setText(item.diffPrice);

        // With an empty or null diffPrice both the difference and the struck-out original price
        // are hidden; INVISIBLE keeps their space, so the cells stay the same height.
        if (TextUtils.isEmpty(item.diffPrice)) {
            vipItemDiffPriceTv.setVisibility(View.INVISIBLE);
            vipItemOriginPriceTv.setVisibility(View.INVISIBLE);
        } else {
            vipItemDiffPriceTv.setVisibility(View.VISIBLE);
            vipItemOriginPriceTv.setVisibility(View.VISIBLE);
        }


    }
}
