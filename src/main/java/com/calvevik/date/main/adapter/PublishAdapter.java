/*
 * Manages a picked-image grid backed by a LinkedList of PublishBean entries, where an optional
 * trailing entry flagged isAddItem acts as the "+" tile. Callers add images with addItems, toggle
 * the tile with showAddItem and hideAddItem, and remove entries with removeItem. getRemainingCount
 * and getPicCount leave the tile out of their counts. Taps are turned into adapter positions
 * through the owning RecyclerView and handed to a PublishActionListener, so a tap on delete only
 * reports the position and removes nothing. While hasAddItem is true, the tile is the last
 * element.
 */
package com.calvevik.date.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.viewholder.PublishViewHolder;
import com.calvevik.date.model.PublishBean;
import com.calvevik.date.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* 列表 */
    private final RecyclerView recyclerView;
    /**
     * The sw_dp_4 dimension scaled by ScreenUtils, used as the corner radius of each thumbnail.
     */
    private int spacing;

    /* 数据源 */
    private LinkedList<PublishBean> items;
    /**
     * May be null; both click handlers check it before calling it.
     */
    private PublishActionListener listener;
    /* 是否已经显示 “+” 按钮 */
    private boolean hasAddItem;

    //获取图片的url集合
    public ArrayList<String> getSelectedUrls() {
        // Skips the tile, so only real image urls come back, in grid order.
        ArrayList<String> mSelected = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isAddItem){
                mSelected.add(items.get(i).url);
            }
        }
        return mSelected;
    }

    public interface PublishActionListener {

        /**
         * 图片点击回调
         *
         * @param position item position
         */
        void onItemClicked(int position);

        /**
         * 删除按钮点击回调
         *
         * @param position item position
         */
        void onDeleteClicked(int position);

        /**
         * 添加按钮的点击回调
         */
        void onAddClicked();
    }

    public PublishAdapter(RecyclerView view) {
        // The RecyclerView is kept so click handlers can map a tapped view back to its adapter
        // position.
        recyclerView = view;
        items = new LinkedList<>();
        int mSpace = recyclerView.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
        spacing = ScreenUtils.getScaledSize(recyclerView.getContext(), mSpace);
    }

    /**
     * 注册响应动作的监听, 由外部控制
     *
     * @param listener 响应监听器
     */
    public void setListener(PublishActionListener listener) {
        this.listener = listener;
    }

    /**
     * 是否存在一个以上的 item
     *
     * @return true 代表超过一个
     */
    public boolean hasMultipleItems() {
        // The tile counts too, so one image plus the tile already returns true.
        return items.size() > 1;
    }

    public void addItems(List<PublishBean> list) {
        if (list != null && list.size() > 0) {
            // The count at this point includes the tile. For example, 8 images plus the tile (9)
            // plus 1 new image gives 10, so the tile goes first and the grid ends with 9 images.
            if ((items.size() + list.size()) >= 10) {
                hideAddItem();
            }
            // With the tile present, new images go in just before it so it stays last.
            if (hasAddItem) {
                items.addAll(items.size() - 1, list);
            } else {
                items.addAll(list);
            }
            // Rebinds the whole range instead of sending an insert notification.
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * 显示添加按钮
     */
    public void showAddItem() {
        // The flag prevents a second tile, and the tile is always appended at the end.
        if (!hasAddItem) {
            hasAddItem = true;
            PublishBean addBean = new PublishBean();
            addBean.isAddItem = true;
            items.addLast(addBean);
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * 隐藏添加按钮
     */
    public void hideAddItem() {
        if (hasAddItem) {
            hasAddItem = false;
            // Relies on the tile being the last element.
            removeItem(items.size() - 1);
        }

    }

    /**
     * Allows at most 9 images. For example, 4 images plus the tile gives size 5, so 9 - 5 + 1 = 4
     * remain; 9 images with no tile gives 0, which is reported as -1.
     */
    public int getRemainingCount() {
        int currentSize = items.size();
        int result;
        if (hasAddItem) {
            result = 9 - currentSize + 1;
        } else {
            result = 9 - currentSize;
        }
        return result <= 0 ? -1 : result;
    }

    /**
     * 移除指定 position 的 item,  比如：点击了删除按钮
     *
     * @param position 指定的 position
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored, including -1. After a removal, the rest of the list
        // is rebound so the positions that shifted are refreshed.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_pic_layout, parent, false);
        PublishViewHolder holder = new PublishViewHolder(itemView);

        //  响应删除按钮点击
        holder.deleteImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The position is read at click time because holders are reused and positions
                // shift after removals; it can be RecyclerView.NO_POSITION, which is passed on
                // unchanged.
                int pos = recyclerView.getChildAdapterPosition(holder.itemView);
                Logger.log("===>"+pos);
                if (listener != null) {
                    listener.onDeleteClicked(pos);
                }
            }
        });

        //  响应 item 点击
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int pos = recyclerView.getChildAdapterPosition(holder.itemView);
                //点击了“+”按钮
                if (pos == (items.size() - 1) && hasAddItem) {
                    Logger.log("add ===>"+pos);
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                } else {
                    if (listener != null) {
                        listener.onItemClicked(pos);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PublishBean data = items.get(position);
        PublishViewHolder viewHolder = (PublishViewHolder) holder;
        // Image entries load their url with a centre crop and corners of radius spacing. The tile
        // shows add_icon and its text, and its delete button is hidden and made non-clickable.
        if (!data.isAddItem) {
            /* 非 “+” 按钮的处理 */
            Glide.with(holder.itemView).load(data.url).transform(new CenterCrop(), new RoundedCornersTransform(recyclerView.getContext(), spacing)).into(viewHolder.sourceImage);
            viewHolder.addWord.setVisibility(View.GONE);
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setClickable(true);
        } else {
            viewHolder.sourceImage.setImageResource(R.drawable.add_icon);
            viewHolder.addWord.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setVisibility(View.GONE);
            viewHolder.deleteImage.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The number of real images, excluding the "+" tile.
     */
    public int getPicCount(){
        if (hasAddItem) {
            return items.size() - 1;
        } else {
            return items.size();
        }
    }
}
