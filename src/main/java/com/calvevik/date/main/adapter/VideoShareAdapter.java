/*
 * Shows share targets as rows with an icon and a text label, and reports a tap as its position
 * plus the matching ShareItem. One click listener is attached to each row view when it is created.
 * It works out the position at tap time through the RecyclerView given to the constructor, so that
 * must be the view this adapter is set on. setItems replaces the whole list and redraws
 * everything.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.model.ShareItem;

import java.util.List;

public class VideoShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ShareItem> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener2 itemClickListener;
    private RecyclerView recyclerView;

    public VideoShareAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null or empty list is ignored and the previous items stay.
     */
    public void setItems(List<ShareItem> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_share_item_layout, parent, false);
        ShareItemViewHolder viewHolder = new ShareItemViewHolder(itemView);
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The position is looked up at tap time because the view is reused for other
                // items. NO_POSITION, which occurs while the adapter data is being updated, is
                // skipped.
                int pos = recyclerView.getChildAdapterPosition(v);
                if (pos != RecyclerView.NO_POSITION) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pos, items.get(pos));
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only reached when items is non-null, because getItemCount reports 0 for a null list.
        ShareItem shareItem = items.get(position);
        ShareItemViewHolder viewHolder = (ShareItemViewHolder) holder;
        viewHolder.iconView.setImageResource(shareItem.resId);
        viewHolder.desView.setText(shareItem.desText);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    private static final class ShareItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView desView;

        ShareItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.item_share_item_icon_iv);
            this.desView = itemView.findViewById(R.id.item_share_item_des_tv);
        }
    }

    /**
     * Gives the clicked adapter position together with its ShareItem.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int position, ShareItem shareItem);
    }
}
