/*
 * Lists chat-up card usage records grouped under date headers, on top of a load-more base adapter
 * that asks this class for content counts and view types. Items passed to setItems are copied into
 * an internal list. Items flagged as menu become date header rows with view type 8, and all others
 * become record rows with view type 6. Date header rows are reported as sticky, which lets a
 * sticky item decoration pin the current date, and each row's header id is its adapter position.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.ChatUpCardDetailBean;
import com.calvevik.date.view.itemdecoration.StickyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatUpCardDetailAdapter extends BaseLoadAdapter implements StickyView {

    /**
     * Owned by the adapter; setItems replaces its contents instead of keeping the caller's list.
     */
    private List<ChatUpCardDetailBean.ListBean> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;

    public ChatUpCardDetailAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * A null list is ignored and leaves the current rows in place; an empty list clears them.
     */
    public void setItems(List<ChatUpCardDetailBean.ListBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 8 comes from getContentViewType for menu items; any other type value gets a record
        // row.
        if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_filter_layout, parent, false);
            return new DateFilterHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumer_records_layout, parent, false);
        return new ConsumerRecordHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holderInstance, int position) {
        if (position > getContentItemCount()) {
            return;
        }
        if (holderInstance instanceof ConsumerRecordHolder) {
            final ChatUpCardDetailBean.ListBean itemData = items.get(position);
            ConsumerRecordHolder holder = (ConsumerRecordHolder) holderInstance;
            // The unit label is always the "second" string. Type 0 records are gains shown without
            // the selected state, type 1 records are deductions shown with the selected state, and
            // other type values set neither the subject nor the value text.
            holder.dateText.setText(DateFormatUtils.formatTime(itemData.getCtime()));
            holder.unitText.setText(context.getString(R.string.second));
            if (itemData.getType() == 0) {
                holder.subjectText.setText(itemData.getRemark());
                holder.valueText.setText(context.getString(R.string.increased_currency, String.valueOf(itemData.getTimes())));
                holder.valueText.setSelected(false);
                holder.unitText.setSelected(false);
            } else if (itemData.getType() == 1) {
                holder.valueText.setSelected(true);
                holder.unitText.setSelected(true);
                holder.valueText.setText(context.getString(R.string.decreased_currency, String.valueOf(itemData.getTimes())));
                // For deductions the subject is the remark, then a space, then the name.
                holder.subjectText.setText(itemData.getRemark() + " " + itemData.getName());
            }
            // The divider is hidden when the next row is a date header, so no line is drawn right
            // above a header; the last row keeps its divider.
            holder.dividerView.setVisibility(View.VISIBLE);
            int nextIndex = position + 1;
            if (nextIndex >= 0 && nextIndex < getContentItemCount()) {
                ChatUpCardDetailBean.ListBean nextData = items.get(nextIndex);
                if (nextData.isMenu()) {
                    holder.dividerView.setVisibility(View.GONE);
                }
            }

        } else if (holderInstance instanceof DateFilterHolder) {
            final ChatUpCardDetailBean.ListBean itemData = items.get(position);
            DateFilterHolder holder = (DateFilterHolder) holderInstance;
            // Month and day are zero padded to two digits, so month 3 and day 7 print as 03 and
            // 07; Locale.US keeps the digits ASCII.
            String time = itemData.getYear() + "-" + String.format(Locale.US, "%02d", itemData.getMonth()) + "-" + String.format(Locale.US, "%02d", itemData.getDay());
            holder.leftText.setText(time);
            holder.rightText.setText("");
        }
    }

    @Override
    protected int getContentViewType(int position) {
        if (items.get(position).isMenu) {
            return 8;
        }
        return 6;
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    public boolean isSticky(View view) {
        if (recyclerView.getChildViewHolder(view) instanceof DateFilterHolder) {
            return true;
        }
        return false;
    }

    @Override
    public int getHeaderId(View itemView) {
        // Using the position gives every row a distinct header id.
        return recyclerView.getChildAdapterPosition(itemView);
    }

    @Override
    public int getHeaderLayoutId() {
        // Matches the view type used for date header rows.
        return 8;
    }


    private static final class DateFilterHolder extends RecyclerView.ViewHolder {

        TextView leftText;
        TextView rightText;

        DateFilterHolder(View itemView) {
            super(itemView);
            leftText = itemView.findViewById(R.id.item_date_filter_left_tv);
            rightText = itemView.findViewById(R.id.item_date_filter_right_tv);
        }
    }


    private static final class ConsumerRecordHolder extends RecyclerView.ViewHolder {

        private TextView subjectText;
        private TextView dateText;
        private TextView unitText;
        private TextView valueText;
        View dividerView;

        ConsumerRecordHolder(View itemView) {
            super(itemView);
            subjectText = itemView.findViewById(R.id.item_consumer_records_subject_tv);
            dateText = itemView.findViewById(R.id.item_consumer_records_date_tv);
            unitText = itemView.findViewById(R.id.item_consumer_unit_tv);
            valueText = itemView.findViewById(R.id.item_consumer_records_val_tv);
            dividerView = itemView.findViewById(R.id.item_consumer_divider);
        }
    }

}
