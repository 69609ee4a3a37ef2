/*
 * Manages a list of up to six feedback pictures plus an optional "add" tile kept at position 0.
 * addAddItem and removeAddItem insert or drop that tile and record it in hasAddItem, which
 * getRemainingCount and getRealItemCount use to leave it out of counts. addItems appends picked
 * pictures and drops the tile when the total would pass the limit. Clicks are turned into adapter
 * positions at click time and forwarded to a FeedbackListener, which decides what to add or
 * delete.
 */
package com.calvevik.date.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.model.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maximum number of pictures; the add tile is not counted against it.
     */
    private final int maxCount = 6;
    private final List<FeedbackBean> items = new ArrayList<>(maxCount);
    private RecyclerView recyclerView;
    private FeedbackListener listener;
    /**
     * True from addAddItem until removeAddItem; a second addAddItem while it is set does nothing.
     */
    private boolean hasAddItem;

    public FeedbackAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public void addItems(List<FeedbackBean> data) {
        if (data != null && data.size() > 0) {
            // Starting position for the insert notification, taken before any placeholder removal.
            int first = items.size();
            // Drop the "add" placeholder once the list is full
            if (first + data.size() >= maxCount + 1) {
                // Example: tile plus 4 pictures (size 5) and 2 new ones gives 7 >= 7, so the tile
                // goes and the new pictures land at positions 4 and 5.
                removeAddItem();
                first--;
            }

            items.addAll(data);
            // A range insert rather than a full refresh, so existing tiles keep their views.
            notifyItemRangeInserted(first, data.size());
        }
    }

    public void addAddItem() {
        if (hasAddItem) {
            return;
        }

        hasAddItem = true;

        FeedbackBean bean = new FeedbackBean();
        bean.isAdd = true;
        // Placed first because the item click handler treats position 0 as the add tile.
        items.add(0, bean);
        notifyItemInserted(0);
    }

    public void removeAddItem() {
        if (items.size() > 0 && hasAddItem) {
            // The flag is cleared even when position 0 is not the tile, so counting stops treating
            // one item as the placeholder.
            if (items.get(0).isAdd) {
                removeItem(0);
            }
            hasAddItem = false;
        }
    }

    public int getRemainingCount() {
        int count = items.size();
        int rest;
        if (hasAddItem) {
            // The +1 discounts the add tile: with the tile and 3 pictures, size 4 gives 6 - 4 + 1
            // = 3 more allowed.
            rest = maxCount - count + 1;
        } else {
            rest = maxCount - count;
        }

        // A full list returns -1, never 0.
        return rest <= 0 ? -1 : rest;
    }

    public List<FeedbackBean> getItems() {
        return items;
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
        // Rebinding the items after the removed one refreshes them for their shifted positions.
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_pic_layout, parent, false);
        FeedbackPicViewHolder picViewHolder = new FeedbackPicViewHolder(root);
        // Position is looked up at click time rather than captured here, since holders are reused
        // and positions shift after removals.
        picViewHolder.deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int pos = recyclerView.getChildAdapterPosition(picViewHolder.itemView);
                Logger.log("===>" + pos);
                if (listener != null) {
                    listener.onDeleteClicked(pos);
                }
            }
        });

        picViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int pos = recyclerView.getChildAdapterPosition(picViewHolder.itemView);
                // Only position 0 triggers add; onBindViewHolder also makes picture tiles
                // unclickable.
                if (pos == 0 && listener != null) {
                    listener.onAddClicked();
                }
            }
        });

        return picViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackBean bean = items.get(position);
        FeedbackPicViewHolder picViewHolder = (FeedbackPicViewHolder) holder;
        // Both branches set visibility and clickability so a recycled holder never keeps the other
        // kind's state.
        if (bean.isAdd) {
            picViewHolder.itemView.setClickable(true);
            picViewHolder.imageView.setImageResource(R.drawable.add_icon);
            picViewHolder.addWord.setVisibility(View.VISIBLE);
            picViewHolder.deleteButton.setVisibility(View.GONE);
            picViewHolder.deleteButton.setClickable(false);
        } else {
            Glide.with(holder.itemView).load(bean.path)
                    .dontAnimate()
                    .centerCrop()
                    .into(picViewHolder.imageView);
            picViewHolder.addWord.setVisibility(View.GONE);
            picViewHolder.deleteButton.setVisibility(View.VISIBLE);
            picViewHolder.itemView.setClickable(false);
            picViewHolder.deleteButton.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Number of actual pictures, excluding the add tile.
     */
    public int getRealItemCount() {
        if (hasAddItem) {
            return getItemCount() - 1;
        } else {
            return getItemCount();
        }
    }

    private static final class FeedbackPicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageButton deleteButton;
        View addWord;

        FeedbackPicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_src_iv);
            deleteButton = itemView.findViewById(R.id.item_del_iv);
            addWord = itemView.findViewById(R.id.item_add_tv);
        }
    }

    /**
     * Callbacks for the add tile and a picture's delete button; onDeleteClicked receives the
     * adapter position at click time.
     */
    public interface FeedbackListener {
        void onAddClicked();

        void onDeleteClicked(int position);
    }
}
