/*
 * Lists uploaded photos, each drawn with Glide plus a status label chosen from the photo's status
 * code. updatePhotos is the entry point: the first non-empty load inserts the whole range, later
 * loads diff the old list against the new one by id and equals and dispatch only the changes, and
 * null or empty input clears everything. A tap on a row is turned into an adapter position and
 * handed to the listener set through setItemClickListener. The RecyclerView given to the
 * constructor must be the one that hosts this adapter, because click positions are looked up
 * through it.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class UploadPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter; updatePhotos copies the caller's elements into it instead of keeping
     * the caller's list, so later edits to that list do not reach the adapter.
     */
    private List<Photo> photos;
    private RecyclerView recyclerView;

    private OnItemClickListener2 itemClickListener;

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public UploadPicAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // The capacity of 9 only sizes the backing array; nothing limits how many photos are held.
        photos = new ArrayList<>(9);
    }

    public void updatePhotos(final List<Photo> pPhotos) {
        if (null != pPhotos && pPhotos.size() > 0) {
            // On the first fill there is nothing to diff, so a single range insert is enough; for
            // example, 3 photos give an insert of positions 0 to 2.
            if (photos.size() == 0) {
                photos.addAll(pPhotos);
                notifyItemRangeInserted(0, pPhotos.size());
            } else {
                // calculateDiff runs synchronously here and its callbacks read the old contents of
                // photos, so it must finish before photos is cleared below.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return photos.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return pPhotos.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Rows are the same photo when their ids match; any position outside
                        // either list counts as different.
                        return oldItemPosition < getOldListSize() && newItemPosition < getNewListSize()
                                && photos.get(oldItemPosition).getId() == pPhotos.get(newItemPosition).getId();
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        if (!(oldItemPosition < getOldListSize() && newItemPosition < getNewListSize())) {
                            return false;
                        }
                        Photo oldObj = photos.get(oldItemPosition);
                        Photo newObj = pPhotos.get(newItemPosition);
                        // A false result makes DiffUtil report a change, so that row is rebound
                        // with the new Photo.
                        return oldObj.equals(newObj);
                    }
                });
                // The list is swapped after the diff and before dispatch, so getItemCount already
                // returns the new size when RecyclerView applies the updates.
                photos.clear();
                photos.addAll(pPhotos);
                result.dispatchUpdatesTo(this);
            }
        } else {
            // Null or empty input removes every row instead of being ignored.
            clearPhotos();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_pic_layout, parent, false);
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (itemClickListener != null) {
                    // The position is read from the hosting RecyclerView at click time, so it
                    // reflects inserts and removals made since the row was bound.
                    itemClickListener.onItemClick(recyclerView.getChildViewHolder(v).getAdapterPosition());
                }
            }
        });
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Photo photo = photos.get(position);
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        Glide.with(context)
                .load(photo.getPic())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .centerCrop()
                .dontAnimate()
                .into(photoViewHolder.pictureView);

        // Code 1 shows the in-audit text, 3 shows the failed text and 2 hides the label; any other
        // value changes neither, so the label keeps the state the recycled view last had.
        switch (photo.getStatus()) {
            case 1:
                photoViewHolder.statusView.setVisibility(View.VISIBLE);
                photoViewHolder.statusView.setText(context.getString(R.string.in_audit));
                break;
            case 2:
                photoViewHolder.statusView.setVisibility(View.GONE);
                break;
            case 3:
                photoViewHolder.statusView.setVisibility(View.VISIBLE);
                photoViewHolder.statusView.setText(context.getString(R.string.pic_audit_fail));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return null == photos ? 0 : photos.size();
    }

    public void clearPhotos() {
        if (null != photos) {
            photos.clear();
            // A full data-set change rebinds all visible rows, because no per-item ranges are
            // known once the list is emptied.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the picture and status views so binding does not search the layout again.
     */
    private static final class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView pictureView;
        TextView statusView;

        PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.item_upload_pic_iv);
            statusView = itemView.findViewById(R.id.item_upload_pic_in_audit_tv);
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int pos);
    }
}
