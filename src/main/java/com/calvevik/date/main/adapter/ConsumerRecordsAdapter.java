/*
 * Displays a flat list of consumption records, where some entries are flagged as date headers and
 * the rest are coin transactions. setRecords replaces the list; getContentViewType maps each
 * entry's isMenu flag to view type 8 or 6, createItemViewHolder inflates the matching layout, and
 * bindItemViewHolder fills it. The same list also drives the StickyView methods: header rows
 * report themselves as sticky so an item decoration can pin them, with each view's adapter
 * position as its header id.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.date.R;
import com.calvevik.date.model.ConsumerRecordsBean;
import com.calvevik.date.view.itemdecoration.StickyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Overrides the content hooks of BaseLoadAdapter, so counts, view types and binding here cover
 * only the record rows this class owns.
 */
public class ConsumerRecordsAdapter extends BaseLoadAdapter implements StickyView {
    /**
     * Single backing list for both header and record rows; the positions passed to the bind and
     * view-type methods index straight into it.
     */
    private List<ConsumerRecordsBean> records = new ArrayList<>();
    /**
     * Kept so isSticky and getHeaderId can map an item view back to its holder and adapter
     * position.
     */
    private RecyclerView recyclerView;
    private Context context;

    public ConsumerRecordsAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * A null argument is ignored and the current rows stay; an empty list clears them. Elements
     * are copied into the owned list, so later changes to the caller's list are not seen.
     */
    public void setRecords(List<ConsumerRecordsBean> datas) {
        if (datas != null) {
            records.clear();
            records.addAll(datas);
            notifyDataSetChanged();
        }
    }

    // View type 8 is a date header row, every other row is a record
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_filter_layout, parent, false);
            return new DateFilterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumer_records_layout, parent, false);
            return new ConsumerRecordViewHolder(view);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Returns early when no records are loaded or the position is past the content count.
        if (position > getContentItemCount() || getContentItemCount() == 0) {
            return;
        }
        if (viewHolder instanceof ConsumerRecordViewHolder) {
            ConsumerRecordsBean recordsBean = records.get(position);
            ConsumerRecordViewHolder recordViewHolder = (ConsumerRecordViewHolder) viewHolder;

            String subject = records.get(position).consumeItem.getRemark();
            recordViewHolder.subjectView.setText(subject);

            // Reset first because holders are recycled: a holder that showed the no-rebate label
            // for a type 42 record would otherwise keep it for the next record.
            recordViewHolder.placeHoldView.setVisibility(View.GONE);
            if (recordsBean.consumeItem.getConsume_type() == 42) {
                recordViewHolder.placeHoldView.setVisibility(View.VISIBLE);
                recordViewHolder.placeHoldView.setText(context.getString(R.string.dont_rebate));
            }

            recordViewHolder.dateView.setText(DateFormatUtils.formatTime(records.get(position).consumeItem.getCtime()));

            // Type 1 is shown as an increase and type 0 as a decrease, with opposite selected
            // states on the value and unit views; coin 30 with type 0 gets decreased_currency
            // formatted with "30". Any other type leaves the text and selection from the previous
            // binding.
            if (recordsBean.consumeItem.getType() == 1) {
                recordViewHolder.valueView.setText(context.getString(R.string.increased_currency, String.valueOf(recordsBean.consumeItem.getCoin())));
                recordViewHolder.valueView.setSelected(false);
                recordViewHolder.unitView.setSelected(false);
            } else if (recordsBean.consumeItem.getType() == 0) {
                recordViewHolder.valueView.setSelected(true);
                recordViewHolder.unitView.setSelected(true);
                recordViewHolder.valueView.setText(context.getString(R.string.decreased_currency, String.valueOf(recordsBean.consumeItem.getCoin())));
            }

            // Hide the divider when the next row is a date header
            recordViewHolder.dividerView.setVisibility(View.VISIBLE);
            // Looks one row ahead: a record at position 4 followed by a header at 5 hides its
            // divider, while the last record has no next row and keeps it.
            int next = position + 1;
            if (next >= 0 && next < getContentItemCount()) {
                ConsumerRecordsBean nextBean = records.get(next);
                if (nextBean.consumeItem.isMenu) {
                    recordViewHolder.dividerView.setVisibility(View.GONE);
                }
            }

        } else if (viewHolder instanceof DateFilterViewHolder) {
            ConsumerRecordsBean item = records.get(position);
            DateFilterViewHolder filterViewHolder = (DateFilterViewHolder) viewHolder;
            // Month and day are zero-padded to two digits, so month 5 and day 7 become 05 and 07;
            // Locale.US keeps the digits ASCII whatever the device locale.
            String title1 = item.consumeItem.year + "-" + String.format(Locale.US, "%02d", item.consumeItem.month) + "-" + String.format(Locale.US, "%02d", item.consumeItem.day);
            filterViewHolder.leftView.setText(title1);
            // Cleared explicitly so a recycled header never shows stale text.
            filterViewHolder.rightView.setText("");
        }
    }

    @Override
    protected int getContentViewType(int position) {
        // Only the value 8 is checked in createItemViewHolder, so 6 and any other type get a
        // record holder.
        if (records.get(position).consumeItem.isMenu) {
            return 8;
        }
        return 6;
    }

    @Override
    protected int getContentItemCount() {
        return records.size();
    }

    @Override
    public boolean isSticky(View v) {
        // Header rows are exactly those bound with DateFilterViewHolder, that is entries with
        // isMenu set.
        return recyclerView.getChildViewHolder(v) instanceof DateFilterViewHolder;
    }

    @Override
    public int getHeaderId(View v) {
        // Adapter position serves as the id, so each header is distinct; it is
        // RecyclerView.NO_POSITION (-1) for a view no longer bound to a position.
        return recyclerView.getChildAdapterPosition(v);
    }

    @Override
    public int getHeaderLayoutId() {
        // Returns the header view type, the same 8 that getContentViewType gives to header rows.
        return 8;
    }

    /**
     * Holder for a transaction row; dividerView is toggled per position by bindItemViewHolder.
     */
    private static final class ConsumerRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView subjectView;
        private TextView dateView;
        private TextView unitView;
        private TextView valueView;
        private TextView placeHoldView;
        View dividerView;

        ConsumerRecordViewHolder(View itemView) {
            super(itemView);
            placeHoldView = itemView.findViewById(R.id.item_consumer_place_hold_tv);
            subjectView = itemView.findViewById(R.id.item_consumer_records_subject_tv);
            dateView = itemView.findViewById(R.id.item_consumer_records_date_tv);
            unitView = itemView.findViewById(R.id.item_consumer_unit_tv);
            valueView = itemView.findViewById(R.id.item_consumer_records_val_tv);
            dividerView = itemView.findViewById(R.id.item_consumer_divider);
        }
    }

    /**
     * Holder for a date header; leftView carries the date and rightView is kept empty.
     */
    private static final class DateFilterViewHolder extends RecyclerView.ViewHolder {
        TextView leftView;
        TextView rightView;

        DateFilterViewHolder(View itemView) {
            super(itemView);
            leftView = itemView.findViewById(R.id.item_date_filter_left_tv);
            rightView = itemView.findViewById(R.id.item_date_filter_right_tv);
        }
    }


}
