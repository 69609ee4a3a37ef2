/*
 * Edits the picture options of a vote being composed. It shows each picked picture with a delete
 * badge and, while fewer than four pictures are held, one extra add cell at the end. All cells
 * share one layout, and binding switches the delete badge and add label on or off to turn a cell
 * into a picture or an add cell. Taps become listener callbacks for adding, opening or having
 * removed a picture. The list can be filled, appended to and read back as a copy.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.utils.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PictureVoteOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_ADD = 1;

    private Context context;
    private List<String> pictures = new ArrayList<>();

    private int imageRadius;

    private OnPictureActionListener listener;

    public PictureVoteOptionsAdapter(Context context) {
        this.context = context;
        int imageRadiusRes = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
        // The dimension's pixel size is passed through dpToPx, and the result is used as the
        // corner radius for every loaded picture.
        this.imageRadius = ScreenUtils.dpToPx(context, imageRadiusRes);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_picture_vote_option, parent, false);
        return new PictureHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_PICTURE) {
            bindPictureHolder((PictureHolder) holder, position);
        } else {
            bindAddHolder((PictureHolder) holder, position);
        }
    }

    private void bindPictureHolder(PictureHolder holder, int position) {
        // Both views' visibility is set in each bind method because a recycled holder may last
        // have been bound as the other kind of cell.
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.addWord.setVisibility(View.GONE);
        holder.itemView.setTag(position);
        holder.deleteView.setTag(position);
        Glide.with(context)
                .load(pictures.get(position))
                .transform(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCornersTransform(context, imageRadius)
                )
                .into(holder.imageView);
    }

    private void bindAddHolder(PictureHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.imageView.setImageResource(R.drawable.add_icon);
        holder.addWord.setVisibility(View.VISIBLE);
        holder.deleteView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The add cell appears only below four pictures: 2 pictures give 3 cells with the add cell
        // at position 2, while 4 or more give one cell per picture.
        if (pictures.size() < 4) {
            return pictures.size() + 1;
        } else {
            return pictures.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (pictures.size() < 4 && position >= pictures.size()) {
            return TYPE_ADD;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                onItemClicked((int) v.getTag());
                break;
            case R.id.iv_delete_picture:
                removePicture((int) v.getTag());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onItemClicked(int position) {
        // Any position past the last picture is the add cell.
        if (position >= pictures.size()) {
            notifyAddClicked();
        } else {
            notifyPictureClicked(position);
        }
    }

    private void removePicture(int position) {
        pictures.remove(position);
        // Positions live in view tags, so cells from the removed one onward are rebound to get
        // their new positions; removing index 1 of 3 refreshes from position 1.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, pictures.size());
        notifyPictureRemoved();
    }

    public boolean hasMinimumPictures() {
        // Two pictures is the least this check accepts.
        return pictures.size() >= 2;
    }

    public void setPictures(List<String> pictures) {
        // A null or empty list is ignored and leaves the current pictures in place.
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        this.pictures.clear();
        this.pictures.addAll(pictures);
        notifyDataSetChanged();
    }

    public void addPictures(List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        // No cap is applied here; at four or more pictures the add cell simply stops appearing.
        pictures.addAll(paths);
        notifyDataSetChanged();
    }

    public int getPictureCount() {
        return pictures.size();
    }

    public ArrayList<String> getPictures() {
        // Returns a copy, so callers can't change the adapter's list without it being notified.
        return new ArrayList<>(pictures);
    }

    private void notifyAddClicked() {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private void notifyPictureRemoved() {
        if (listener != null) {
            listener.onPictureRemoved();
        }
    }

    private void notifyPictureClicked(int position) {
        if (listener != null) {
            listener.onPictureClick(position);
        }
    }

    public void setPictureActionListener(OnPictureActionListener listener) {
        this.listener = listener;
    }

    private static class PictureHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView deleteView;
        private View addWord;

        PictureHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_picture);
            deleteView = itemView.findViewById(R.id.iv_delete_picture);
            addWord = itemView.findViewById(R.id.item_add_tv);
            itemView.setOnClickListener(listener);
            // Row and delete taps both go to the adapter's onClick, which tells them apart by view
            // id.
            deleteView.setOnClickListener(listener);
        }
    }

    public interface OnPictureActionListener {

        void onAddClick();

        void onPictureRemoved();

        void onPictureClick(int position);

    }
}
