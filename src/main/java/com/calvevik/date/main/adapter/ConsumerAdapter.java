/*
 * Renders spending history rows for the account detail list. Date header rows show a zero-padded
 * date. Record rows show the remark, a fee breakdown, the amount as a minus value in color_fe and
 * the formatted time.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.ConsumerItem;

import java.util.Locale;

public class ConsumerAdapter extends AccountDetailAdapter<ConsumerItem> {
    public ConsumerAdapter(Context context, RecyclerView recyclerView, int pageIndex) {
        super(context, recyclerView, pageIndex);
    }

    @Override
    protected int getContentViewType(int position) {
        // Rows flagged isMenu get type 8 and all others get type 6. Binding tells them apart by
        // holder class.
        if (items.get(position).isMenu) {
            return 8;
        } else {
            return 6;
        }
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position > getContentItemCount())
            return;

        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = ((ItemViewHolder) viewHolder);
            ConsumerItem record = items.get(position);

            holder.descView.setText(record.getRemark());
            String total_money = record.getReal_money();
            String money = record.getService_fee();
            // The breakdown shows only when both the real money and the fee are positive,
            // formatted with the fee first and the real money second. A fee of 0 hides it.
            if (isPositiveValue(total_money)
                    && isPositiveValue(money)) {
                holder.valueDescView.setVisibility(View.VISIBLE);
                String describeText = context.getString(R.string.expend_describe, money, total_money);
                holder.valueDescView.setText(describeText);
            } else {
                holder.valueDescView.setVisibility(View.GONE);
            }
            // The icon and colours are reset on every bind, so recycled holders always look like
            // an outflow.
            holder.avatarView.setImageResource(R.drawable.expenditure_indicator_icon);

            holder.valueView.setTextColor(context.getResources().getColor(R.color.color_fe));
            holder.unitView.setTextColor(context.getResources().getColor(R.color.color_fe));
            // Every consumption row is an outflow, so the amount always carries a minus sign. A
            // money value of 30 shows as -30.
            holder.valueView.setText("-" + record.getMoney());
            holder.timeView.setText(DateFormatUtils.formatTime(record.getCtime()));
        } else if (viewHolder instanceof DateFilterViewHolder) {
            DateFilterViewHolder holder = ((DateFilterViewHolder) viewHolder);
            ConsumerItem filter = items.get(position);
            // Locale.US padding keeps the digits ASCII, so day 5 becomes 05.
            String text = filter.year + "-" + String.format(Locale.US, "%02d", filter.month)
                    + "-" + String.format(Locale.US, "%02d", filter.day);
            holder.leftView.setText(text);
            // The right side of the header is cleared on every bind.
            holder.rightView.setText("");
        }
    }

}
