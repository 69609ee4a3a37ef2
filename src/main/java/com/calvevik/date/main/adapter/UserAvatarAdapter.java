/*
 * Shows a user's photos and videos as large images, with a play icon over video entries. setPhotos
 * keeps a reference to the caller's list and does not notify, so the caller must call a notify
 * method after it. A tap is resolved to a position through the hosting RecyclerView,
 * bounds-checked, and passed to the ItemClickListener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Photo> photos;
    private RecyclerView recyclerView;

    private ItemClickListener itemClickListener;

    public UserAvatarAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // Starting with an empty list makes getItemCount return 0 before setPhotos is called.
        photos = new ArrayList<>();
    }

    /**
     * Null or empty input is ignored and the previous list stays; otherwise the caller's list
     * itself is kept, so later edits to it show up here.
     */
    public void setPhotos(List<Photo> pPhotos) {
        if (null != pPhotos && pPhotos.size() > 0) {
            photos = pPhotos;
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_info_avatar_layout, parent, false);
        AvatarViewHolder avatarViewHolder = new AvatarViewHolder(itemView);
        avatarViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                // getChildAdapterPosition returns NO_POSITION (-1) for a view that is not bound to
                // an item, and a position can also be past the end if the list shrank; both kinds
                // of click are dropped.
                if (position < 0 || position >= getItemCount()) return;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        return avatarViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder;
        String url;
        // Type 2 entries are videos: the cover URL is loaded and the play icon shown; any other
        // type loads pic and hides the icon.
        if (photos.get(position).getType() == 2) {
            url = photos.get(position).getCover();
            avatarViewHolder.videoPlayView.setVisibility(View.VISIBLE);
        } else {
            url = photos.get(position).getPic();
            avatarViewHolder.videoPlayView.setVisibility(View.GONE);
        }
        // The image is requested at a fixed square size taken from the sw_dp_231 dimension in
        // pixels, with a placeholder while it loads and a 100 ms cross-fade.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.icon_dynamic_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .override(((int) context.getResources().getDimension(R.dimen.sw_dp_231)), ((int) context.getResources().getDimension(R.dimen.sw_dp_231)))
                .into(avatarViewHolder.avatarView);
    }

    /**
     * The cast succeeds only when the held list is an ArrayList, as the constructor's list is, so
     * callers of setPhotos must pass one; the live list is returned, not a copy.
     */
    public ArrayList<Photo> getPhotos() {
        return (ArrayList<Photo>) photos;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    private static final class AvatarViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final ImageView videoPlayView;

        AvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.simpleDraweeView_user_info_avatar);
            videoPlayView = itemView.findViewById(R.id.iv_user_info_video_play_big);
        }
    }
}
