/*
 * Shows the rewards of a first-recharge offer, one item layout per reward. convert sets the end
 * margin between items from how many rewards the list holds, then fills the item either as a
 * flower reward with a fixed icon and count text, or as a named reward with a loaded icon and an
 * amount label.
 */
package com.calvevik.date.main.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.FirstRechargeActivitiesBuildBean;

public class FirstRechargeActivitiesAdapter extends BaseQuickAdapter< FirstRechargeActivitiesBuildBean, BaseViewHolder> {
    public FirstRechargeActivitiesAdapter() {
        super(R.layout.item_first_recharge_activities);

    }

    @Override
    protected void convert(BaseViewHolder helper, FirstRechargeActivitiesBuildBean item) {
        // Spacing between items depends on how many are shown
        if (getData().size() == 2) {
            // The last item gets no extra end margin, so only the gap between items widens; with
            // two items only position 0 gets sw_dp_36.
            if (helper.getLayoutPosition() < getData().size() - 1) {
                LinearLayout linearLayout = helper.getView(R.id.ll_first_recharge_activities_item);
                LinearLayout.LayoutParams pa =
                        (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                pa.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_36));
                linearLayout.setLayoutParams(pa);
            }
        } else if (getData().size() == 3) {
            // Three items use the smaller sw_dp_9 gap: positions 0 and 1 get it and position 2
            // does not. Other counts keep the layout's own margins.
            if (helper.getLayoutPosition() < getData().size() - 1) {
                LinearLayout linearLayout = helper.getView(R.id.ll_first_recharge_activities_item);
                LinearLayout.LayoutParams pa =
                        (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                pa.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_9));
                linearLayout.setLayoutParams(pa);
            }

        }
        // Type 1 marks a flower reward: the amount label is hidden and the flower count is
        // formatted into the description text.
        if (item.getType() == 1) {
            helper.setGone(R.id.tv_first_recharge_activities_amount_item, true);
            helper.setImageResource(R.id.iv_first_recharge_activities_item, R.drawable.live_send_flower);
            helper.setText(R.id.tv_first_recharge_activities_df, getContext().getString(R.string.live_reward_list_income, item.getFlower()));
        } else {
            // Set visible explicitly because a recycled holder may come from a flower item; num 3
            // shows as x3.
            helper.setGone(R.id.tv_first_recharge_activities_amount_item, false);
            ImageLoader.loadImage(getContext(), item.getIcon(), (ImageView) helper.getView(R.id.iv_first_recharge_activities_item));
            helper.setText(R.id.tv_first_recharge_activities_df, item.getName());
            helper.setText(R.id.tv_first_recharge_activities_amount_item, "x" + item.getNum());
        }

    }
}
