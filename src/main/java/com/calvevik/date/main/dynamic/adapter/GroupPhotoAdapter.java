/*
 * Shows a post's images as tiles built in code. Each tile is an ImageView 100dp tall, as wide as
 * the parent, with 2dp margins and center crop. setImages copies the list, and binding loads each
 * url through ImageLoader. A tap sends the listener every url together with the tapped position,
 * so it gets the whole set and the index to start from.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.main.http.dynamic.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a post. A tap hands all picture urls and the tapped index to the listener.
 */
public class GroupPhotoAdapter extends RecyclerView.Adapter<GroupPhotoAdapter.PhotoHolder> {

    private final Context context;
    private final List<ImageBean> images = new ArrayList<>();
    private OnPhotoClickListener listener;

    public GroupPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null empties the grid. The caller's list is copied, so later changes to it do not
     * show until this is called again.
     */
    public void setImages(List<ImageBean> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh list on each call, in display order. A null url stays in the list as null.
     */
    public List<String> getUrls() {
        List<String> urls = new ArrayList<>(images.size());
        for (ImageBean bean : images) {
            urls.add(bean.getUrl());
        }
        return urls;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Multiplying by density turns dp into pixels. At a density of 3.0 the tile is 300 px tall
        // with 6 px margins. The cast truncates, so a density of 2.625 gives 262 and 5.
        int size = (int) (context.getResources().getDisplayMetrics().density * 100);
        int margin = (int) (context.getResources().getDisplayMetrics().density * 2);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        ImageBean bean = images.get(position);
        ImageLoader.load(context, bean.getUrl(), holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so inserts or removals since
                // binding still give the right index. NO_POSITION means the row is leaving the
                // list, and the tap is ignored.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onImageClick(getUrls(), index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /** Told the urls of all pictures and the tapped index (PostAdapter.PostActionListener is one). */
    public interface OnPhotoClickListener {
        void onImageClick(List<String> urls, int index);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PhotoHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
