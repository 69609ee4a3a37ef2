/*
 * Renders withdrawal history rows on top of AccountDetailAdapter. Date header rows carry a
 * zero-padded date. Record rows show the status text, an amount with a sign and colour, a fee
 * breakdown and the formatted time.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.CashWithdrawalItem;

import java.util.Locale;

/**
 * 提现记录
 */
public class CashWithdrawalAdapter extends AccountDetailAdapter<CashWithdrawalItem> {
    public CashWithdrawalAdapter(Context context, RecyclerView recyclerView, int pageIndex) {
        super(context, recyclerView, pageIndex);
    }

    @Override
    protected int getContentViewType(int position) {
        // Rows flagged isMenu get type 8 and all others get type 6. The binder below tells them
        // apart by holder class.
        if (items.get(position).isMenu) {
            return 8;
        } else {
            return 6;
        }
    }

    private void bindRecord(RecyclerView.ViewHolder holder, int position) {
        if (position > getContentItemCount())
            return;

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = ((ItemViewHolder) holder);
            CashWithdrawalItem record = items.get(position);
            // Status "0" reads as under audit and "1" as success, while "2" and "3" both read as
            // failed. Any other status leaves the recycled text in place.
            switch (record.getStatus()) {
                case "0":
                    itemHolder.descView.setText(R.string.cw_in_audit);
                    break;
                case "1":
                    itemHolder.descView.setText(R.string.cw_success);
                    break;
                case "2":
                    itemHolder.descView.setText(R.string.cw_fail);
                    break;
                case "3":
                    itemHolder.descView.setText(R.string.cw_fail);
                    break;
            }
            String total_money = record.getReal_total_money();
            String money = record.getService_fee();
            // The fee breakdown appears only when both the real total and the fee are positive and
            // the withdrawal did not fail. The string is formatted with the fee first and the real
            // total second.
            if (isPositiveValue(total_money)
                    && isPositiveValue(money) && !record.getStatus().equals("2") && !record.getStatus().equals("3")) {
                itemHolder.valueDescView.setVisibility(View.VISIBLE);
                String describeText = context.getString(R.string.expend_describe, money, total_money);
                itemHolder.valueDescView.setText(describeText);
            } else {
                itemHolder.valueDescView.setVisibility(View.GONE);
            }
            // The expenditure icon is set first so that a recycled row which showed a refund is
            // reset. Failed rows then switch to the income icon.
            itemHolder.avatarView.setImageResource(R.drawable.expenditure_indicator_icon);
            // Failed withdrawals (status "2" or "3") show the total with a plus sign in color_25,
            // and all others show it with a minus sign in color_fe. For example, a total of 50
            // shows as +50 or -50.
            if (record.getStatus().equals("2") || record.getStatus().equals("3")) {
                itemHolder.avatarView.setImageResource(R.drawable.income_indicator_icon);
                itemHolder.valueView.setText("+" + record.getTotal_money());
                itemHolder.valueView.setTextColor(context.getResources().getColor(R.color.color_25));
                itemHolder.unitView.setTextColor(context.getResources().getColor(R.color.color_25));
            } else {
                itemHolder.valueView.setTextColor(context.getResources().getColor(R.color.color_fe));
                itemHolder.unitView.setTextColor(context.getResources().getColor(R.color.color_fe));
                itemHolder.valueView.setText("-" + record.getTotal_money());
            }

            itemHolder.timeView.setText(DateFormatUtils.formatTime(record.getCtime()));
        } else if (holder instanceof DateFilterViewHolder) {
            DateFilterViewHolder dateHolder = ((DateFilterViewHolder) holder);
            CashWithdrawalItem filter = items.get(position);
            // Month and day are zero-padded with Locale.US so the digits stay ASCII. Month 3 and
            // day 7 give the year followed by -03-07.
            String text = filter.year + "-" + String.format(Locale.US, "%02d", filter.month)
                    + "-" + String.format(Locale.US, "%02d", filter.day);
            dateHolder.leftView.setText(text);
            // The right side of the header is cleared on every bind.
            dateHolder.rightView.setText("");
        }
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRecord(viewHolder, position);
    }

}
