/*
 * Renders past coupons in a paged list through BaseQuickAdapter's convert callback, with
 * LoadMoreModule adding load-more paging. Each row shows the name, validity range, spending
 * condition, amount and product scope, plus a stamp image chosen by status. The arrow view is
 * registered for child clicks, which reach the host through the library's child-click listener.
 * convert expands or collapses the remark panel from the bean's check flag.
 */
package com.calvevik.date.main.me.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.DiscountCouponBean;

public class HistoryCouponAdapter extends BaseQuickAdapter<DiscountCouponBean.ListBean, BaseViewHolder> implements LoadMoreModule {


    public HistoryCouponAdapter() {
        super(R.layout.item_have_bean_used);
        // Without this registration, taps on the arrow would not reach the host's item child click
        // listener.
        addChildClickViewIds(R.id.iv_discount_down);
    }

    @Override
    protected void convert(BaseViewHolder holder, DiscountCouponBean.ListBean listBean) {
        // The range is written as start, a plain hyphen, then end. The condition puts the raw
        // amount between two localized strings.
        holder.setText(R.id.tv_new_discount, listBean.getName())
                .setText(R.id.tv_discount_time, listBean.getStart() + "-" + listBean.getEnd())
                .setText(R.id.tv_discount_condition, getContext().getString(R.string.full) + listBean.getCondition() + getContext().getString(R.string.money_usable))
                .setText(R.id.tv_discount_money, String.valueOf(listBean.getGive()));

        // These are set on every bind so a recycled row always gets the history background and
        // never shows the unusable label.
        holder.getView(R.id.cl_discount).setBackgroundResource(R.drawable.history_coupon_bg);
        holder.getView(R.id.tv_coupon_unusable).setVisibility(View.GONE);
        TextView tvDiscountProduct = holder.findView(R.id.tv_discount_product);
        TextView tvCouponExplain = holder.findView(R.id.tv_coupon_explain);
        ImageView ivHaveBeanUsed = holder.getView(R.id.iv_have_bean_used);

        // Product 0 leaves the scope text blank, 1 picks the appoint_flower_usable string, and any
        // other value picks appoint_nobility_usable.
        if (listBean.getProduct() == 0) {
            tvDiscountProduct.setText("");
        } else if (listBean.getProduct() == 1) {
            tvDiscountProduct.setText(getContext().getString(R.string.appoint_flower_usable));
        } else {
            tvDiscountProduct.setText(getContext().getString(R.string.appoint_nobility_usable));
        }

        // Status 2 loads the have_bean_used stamp; every other status, unknown ones included,
        // loads the have_expired stamp.
        if (listBean.getStatus() == 2) {
            Glide.with(getContext()).load(R.drawable.have_bean_used).into(ivHaveBeanUsed);
        } else {
            Glide.with(getContext()).load(R.drawable.have_expired).into(ivHaveBeanUsed);
        }

        // The panel expands only when the bean is checked and has a remark. A checked coupon with
        // an empty remark is reset to unchecked, so the flag matches the collapsed panel.
        if (listBean.isCheck()) {
            if (!TextUtils.isEmpty(listBean.getRemark())) {
                tvCouponExplain.setVisibility(View.VISIBLE);
                tvCouponExplain.setText(listBean.getRemark());
                listBean.setCheck(true);
                holder.getView(R.id.iv_discount_down).setBackgroundResource(R.drawable.discount_coupon_hint_top);
            } else {
                tvCouponExplain.setVisibility(View.GONE);
                listBean.setCheck(false);
                holder.getView(R.id.iv_discount_down).setBackgroundResource(R.drawable.discount_coupon_hint_bottom);
            }

        } else {
            // Every branch writes the panel visibility and the arrow background, because a
            // recycled holder may still carry another coupon's expanded state.
            tvCouponExplain.setVisibility(View.GONE);
            listBean.setCheck(false);
            holder.getView(R.id.iv_discount_down).setBackgroundResource(R.drawable.discount_coupon_hint_bottom);
        }
    }
}
