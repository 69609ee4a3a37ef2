/*
 * Binds the user's paged coupon list using two layouts keyed by item type: type 0 for coupons that
 * can still be used and type 1 for used or invalid ones. Child clicks on the use button and the
 * expand arrow are registered for the hosting screen to handle. convert only draws each coupon
 * from its fields and from the check flag that marks an expanded remark.
 */
package com.calvevik.date.main.me.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.DiscountCouponBean;

public class DiscountCouponAdpater extends BaseMultiItemQuickAdapter<DiscountCouponBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    public DiscountCouponAdpater() {
        // Types 0 and 1 here must match the values returned by the items' getItemType, which
        // convert switches on.
        addItemType(0, R.layout.item_discount_coupon);
        addItemType(1, R.layout.item_have_bean_used);
        addChildClickViewIds(R.id.tv_to_use, R.id.iv_discount_down);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiscountCouponBean.ListBean item) {
        // Any item type other than 0 or 1 binds nothing.
        switch (item.getItemType()) {

            case 0:
                // For a condition of 100 the text reads as the full string, 100, then the money
                // usable string, with no spaces added.
                helper.setText(R.id.tv_new_discount, item.getName())
                        .setText(R.id.tv_discount_time, item.getStart() + "-" + item.getEnd())
                        .setText(R.id.tv_discount_condition, getContext().getString(R.string.full) + item.getCondition() + getContext().getString(R.string.money_usable));
                TextView tvFullUseAble = helper.findView(R.id.tv_full_usable);//全场可用
                TextView tvDiscountProduct = helper.findView(R.id.tv_discount_product);//优惠券
                TextView tvDiscountMoney = helper.findView(R.id.tv_discount_money);//优惠券价格
                TextView tvDisCountCondition = helper.findView(R.id.tv_discount_condition);//满减额
                TextView tvDollar = helper.findView(R.id.tv_dollar);//美元图标

                // Product 0 clears the scope text, 1 shows the flower scope and every other value
                // the nobility scope.
                if (item.getProduct() == 0) {
                    tvDiscountProduct.setText("");
                } else if (item.getProduct() == 1) {
                    tvDiscountProduct.setText(getContext().getString(R.string.appoint_flower_usable));
                } else {
                    tvDiscountProduct.setText(getContext().getString(R.string.appoint_nobility_usable));
                }
                //判断优惠券类型
                if (item.getType() == 1) {
                    // Type 1 shows the bare give amount at the larger 26 dimension with the dollar
                    // icon; other types wrap the amount in the give and flower strings at the 12
                    // dimension and hide the icon.
                    helper.getView(R.id.cl_discount).setBackgroundResource(R.drawable.item_discount_nobility);
                    tvDiscountMoney.setText(String.valueOf(item.getGive()));
                    tvDisCountCondition.setTextColor(getContext().getResources().getColor(R.color.color_B57B28));
                    // getDimension returns pixels, so the unit is set to pixels to avoid scaling
                    // the size twice.
                    tvDiscountMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.sw_dp_26));
                    tvDollar.setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.cl_discount).setBackgroundResource(R.drawable.item_flower_discount);
                    tvDiscountMoney.setText(getContext().getString(R.string.give) + item.getGive() + getContext().getString(R.string.coupon_flower));
                    tvDisCountCondition.setTextColor(getContext().getResources().getColor(R.color.color_d73013));
                    tvDiscountMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.sw_dp_12));
                    tvDollar.setVisibility(View.GONE);
                }
                //全场可用的备注
                if (item.isCheck()) {
                    // The expanded state needs a non-empty remark; with no remark the check flag
                    // is reset, so the item and the arrow both read as collapsed.
                    if (!TextUtils.isEmpty(item.getRemark())){
                        tvFullUseAble.setVisibility(View.VISIBLE);
                        tvFullUseAble.setText(item.getRemark());
                        item.setCheck(true);
                        // The arrow points up while the remark is shown and down otherwise.
                        helper.getView(R.id.iv_discount_down).setBackgroundResource(R.drawable.discount_coupon_hint_top);
                    }else {
                        tvFullUseAble.setVisibility(View.GONE);
                        item.setCheck(false);
                        helper.getView(R.id.iv_discount_down).setBackgroundResource(R.drawable.discount_coupon_hint_bottom);
                    }
                } else {
                    tvFullUseAble.setVisibility(View.GONE);
                    item.setCheck(false);
                    helper.getView(R.id.iv_discount_down).setBackgroundResource(R.drawable.discount_coupon_hint_bottom);
                }
                break;
            case 1:
                // Items with is_invalid equal to 1 get the history background with the used stamp
                // hidden. Other items show the used stamp.
                if (item.getIs_invalid() == 1){
                    // Invalid coupons show the give amount as a bare number whatever their coupon
                    // type.
                    helper.setText(R.id.tv_new_discount, item.getName())
                            .setText(R.id.tv_discount_time, item.getStart() + "-" + item.getEnd())
                            .setText(R.id.tv_discount_condition, getContext().getString(R.string.full) + item.getCondition() + getContext().getString(R.string.money_usable))
                            .setText(R.id.tv_discount_money, String.valueOf(item.getGive()));
                    helper.getView(R.id.cl_discount).setBackgroundResource(R.drawable.history_coupon_bg);
                    helper.getView(R.id.iv_have_bean_used).setVisibility(View.GONE);
                    TextView tvDiscountProduct2 = helper.findView(R.id.tv_discount_product);//优惠券
                    // The unusable label is shown only when the unusable text is non-empty; this
                    // method does not set its text.
                    if (!TextUtils.isEmpty(item.getUnusable())){
                        helper.getView(R.id.tv_coupon_unusable).setVisibility(View.VISIBLE);
                    }else {
                        helper.getView(R.id.tv_coupon_unusable).setVisibility(View.GONE);
                    }
                    // Uses the same product scope mapping as usable coupons.
                    if (item.getProduct() == 0) {
                        tvDiscountProduct2.setText("");
                    } else if (item.getProduct() == 1) {
                        tvDiscountProduct2.setText(getContext().getString(R.string.appoint_flower_usable));
                    } else {
                        tvDiscountProduct2.setText(getContext().getString(R.string.appoint_nobility_usable));
                    }
                } else {
                    // Used coupons also show the plain give amount with no styling by coupon type,
                    // and the used stamp is made visible again because a recycled view may have
                    // hidden it.
                    helper.setText(R.id.tv_new_discount, item.getName())
                            .setText(R.id.tv_discount_time, item.getStart() + "-" + item.getEnd())
                            .setText(R.id.tv_discount_condition, getContext().getString(R.string.full) + item.getCondition() + getContext().getString(R.string.money_usable))
                            .setText(R.id.tv_discount_money, String.valueOf(item.getGive()));
                    helper.getView(R.id.iv_have_bean_used).setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
