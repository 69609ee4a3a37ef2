/*
 * Shows music categories as icon-and-name cells. Taps are reported to an
 * OnCategoryItemClickListener with the category's id, its name and whether it is the "more" entry.
 * A category of type 1 is that entry: it shows a built-in icon, while other categories load their
 * icon from the item, and both are sized at 24dp. The RecyclerView passed in maps a tapped view
 * back to its position and supplies the context for sizing.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.http.music.model.CategoryItem;

import java.util.List;

public class MusicCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private RecyclerView recyclerView;
    private List<CategoryItem> categories;
    private OnCategoryItemClickListener listener;

    public MusicCategoryAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * A null or empty list is ignored, and the previous categories stay shown. Otherwise all old
     * rows are removed and the new ones are inserted.
     */
    public void setCategories(List<CategoryItem> categories) {
        if (categories == null || categories.size() <= 0) {
            return;
        }
        int oldSize = getItemCount();
        this.categories = categories;
        notifyItemRangeRemoved(0, oldSize);
        notifyItemRangeInserted(0, categories.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CategoryViewHolder holder = new CategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_music_category_layout, parent, false));
        // The listener is attached once per holder, so the position is looked up at tap time. Taps
        // are dropped while the view has no adapter position or while no listener is set.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int position = recyclerView.getChildAdapterPosition(holder.itemView);
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    CategoryItem categoryItem = categories.get(position);
                    boolean isMoreIcon = categoryItem.type == 1;
                    listener.onCategoryItemClick(categoryItem.id, categoryItem.name, isMoreIcon);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        CategoryItem categoryItem = categories.get(position);
        viewHolder.title.setText(categoryItem.name);
        // Type 1 uses the local "more" drawable instead of the item's icon, matching the
        // isMoreIcon flag sent on click.
        if (categoryItem.type == 1) {
            Glide.with(context).load(Integer.valueOf(R.drawable.music_library_category_icon_more)).dontAnimate().centerCrop()
                    .override(AppUtils.dpToPx(recyclerView.getContext(), 24f), AppUtils.dpToPx(recyclerView.getContext(), 24f))
                    .into(viewHolder.icon);
        } else {
            Glide.with(context).load(categoryItem.icon).dontAnimate().centerCrop()
                    .override(AppUtils.dpToPx(recyclerView.getContext(), 24f), AppUtils.dpToPx(recyclerView.getContext(), 24f))
                    .into(viewHolder.icon);
        }
    }

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryItemClickListener {
        void onCategoryItemClick(String id, String name, boolean isMoreIcon);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    private static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        CategoryViewHolder(@NonNull View rootView) {
            super(rootView);
            icon = rootView.findViewById(R.id.item_category_iv);
            title = rootView.findViewById(R.id.item_category_tv);
        }
    }

}
