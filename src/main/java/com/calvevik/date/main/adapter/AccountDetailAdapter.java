/*
 * Backs an abstract RecyclerView list of account records of element type T, keeping rows in items
 * and reporting their count to BaseLoadAdapter through getContentItemCount. createItemViewHolder
 * builds a date-filter holder for view type 8 and a record holder for every other type. It
 * attaches a tap listener to record rows only when type is 0, routing taps to the overridable
 * onItemClicked. Through StickyView it lets a decoration treat date-filter rows as sticky headers,
 * each keyed by its adapter position. setData replaces the rows, addData appends and clearItems
 * empties them, each sending the matching change notification.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.date.R;
import com.calvevik.date.view.itemdecoration.StickyView;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountDetailAdapter<T> extends BaseLoadAdapter implements StickyView {

    /**
     * Mode given at construction; 0 makes record rows clickable, and any other value leaves them
     * without a listener.
     */
    protected int type;
    protected List<T> items = new ArrayList<>();

    public AccountDetailAdapter(Context context, RecyclerView recyclerView, int type) {
        super(context, recyclerView);
        this.type = type;
    }

    public void setData(List<T> list) {
        // Starts true when rows already exist, so replacing them with a null or empty list still
        // refreshes, while empty to empty sends nothing. Example: with 3 rows, setData(null)
        // clears and notifies; with 0 rows, setData(null) does nothing.
        boolean notify = items.size() > 0;
        items.clear();
        if (list != null && list.size() > 0) {
            notify = true;
            items.addAll(list);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list is ignored. The appended rows are inserted at oldPosition, the size
     * before adding.
     */
    public void addData(List<T> list) {
        if (list != null && list.size() > 0) {
            int oldPosition = items.size();
            items.addAll(list);
            notifyItemRangeInserted(oldPosition, list.size());
        }
    }

    protected boolean isPositiveValue(String value) {
        // Null or empty gives false; otherwise the text must parse as a double, so "0.00" gives
        // false and "2.5" true, while non-numeric text makes parseDouble throw
        // NumberFormatException.
        return !TextUtils.isEmpty(value) && Double.parseDouble(value) > 0;
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // view type 8 is the date filter row
        if (viewType == 8) {
            return new DateFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_date_filter_layout, parent, false));
        }
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_records_layout_new, parent, false));
        if (type == 0) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    onItemClicked(view);
                }
            });
        }
        return holder;
    }

    /**
     * Empty by default; reached only from record rows, and only when type is 0.
     */
    protected void onItemClicked(View view) {

    }


    /**
     * Removes every row and reports the positions they held as removed. Does nothing when items is
     * already empty.
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            int oldSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView descView;
        TextView timeView;
        TextView valueView;
        TextView valueDescView;
        TextView unitView;

        ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_account_detail_iv);
            descView = itemView.findViewById(R.id.item_account_detail_des_tv);
            timeView = itemView.findViewById(R.id.item_account_detail_time_tv);
            valueView = itemView.findViewById(R.id.item_account_detail_val_tv);
            valueDescView = itemView.findViewById(R.id.item_account_detail_val_des_tv);
            unitView = itemView.findViewById(R.id.item_account_detail_val_unit_tv);
        }
    }

    @Override
    public int getHeaderId(View itemView) {
        // Uses the child's adapter position, so every row gets a distinct header id.
        return recyclerView.getChildAdapterPosition(itemView);
    }

    @Override
    public int getHeaderLayoutId() {
        // Same value as the date-filter view type checked in createItemViewHolder.
        return 8;
    }

    @Override
    public boolean isSticky(View itemView) {
        // Only views whose holder was created for view type 8 count as sticky.
        return recyclerView.getChildViewHolder(itemView) instanceof DateFilterViewHolder;
    }

    static final class DateFilterViewHolder extends RecyclerView.ViewHolder {
        TextView leftView;
        TextView rightView;

        DateFilterViewHolder(View itemView) {
            super(itemView);
            leftView = itemView.findViewById(R.id.item_date_filter_left_tv);
            rightView = itemView.findViewById(R.id.item_date_filter_right_tv);
        }
    }
}
