/*
 * Shows blocked users as rows with an avatar, a nickname and a cancel button, and reports taps
 * back by row position through an ItemActionListener. The adapter owns its list. replaceItems
 * swaps the list, appendItems adds a page and removeItem drops one row, and each sends the
 * matching RecyclerView notification.
 */
package com.calvevik.date.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.BlackListItem;
import com.calvevik.date.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    private List<BlackListItem> items = new ArrayList<>();
    /**
     * Optional. Taps are ignored while it is null.
     */
    private ItemActionListener listener;

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public BlackListAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * A null or empty list returns early and leaves the current rows unchanged, so this method
     * cannot empty the list.
     */
    public void replaceItems(List<BlackListItem> items) {
        if (items == null || items.size() <= 0)
            return;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<BlackListItem> items) {
        if (items == null || items.size() <= 0)
            return;
        // New rows start at the old size. For example, 20 rows plus 10 new ones are inserted at
        // indexes 20 to 29.
        int length = this.items.size();
        this.items.addAll(items);

        notifyItemRangeInserted(length, items.size());
    }

    /**
     * Removes the row, then rebinds the rows from that position on, because each bound click
     * listener captured its own position. For example, after row 3 is removed, the old row 4 is
     * rebound so its taps report 3. An index outside the list throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_black_list_layout, parent, false);
        return new BlackListHolder(view);
    }

    /**
     * Returns null for any position outside 0 to size minus 1 instead of throwing.
     */
    public BlackListItem getItem(int pos) {
        return pos >= 0 && pos <= items.size() - 1 ? items.get(pos) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        BlackListItem record = items.get(position);
        BlackListHolder holder = (BlackListHolder) viewHolder;
        Glide.with(viewHolder.itemView)
                .load(record.getAvatar())
                .centerCrop().dontAnimate()
                .into(holder.avatarView);
        holder.nicknameView.setText(record.getName());
        // Both listeners report the position captured at bind time, which is why removeItem
        // rebinds the following rows.
        holder.cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null)
                    listener.onCancel(position);
            }
        });
        holder.avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static final class BlackListHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView nicknameView;
        TextView cancelView;

        BlackListHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_black_list_iv);
            nicknameView = itemView.findViewById(R.id.item_black_list_nickname_tv);
            cancelView = itemView.findViewById(R.id.item_black_list_cancel_tv);
        }
    }

    /**
     * Callbacks receive the adapter position, which the caller can pass to getItem or removeItem.
     */
    public interface ItemActionListener {
        void onCancel(int pos);

        void onItemClick(int pos);
    }
}
