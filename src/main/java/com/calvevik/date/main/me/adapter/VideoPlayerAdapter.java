/*
 * Pages through a user's photos and videos as cover images, one item_user_detail_header_layout row
 * per Photo. Types 1 and other values hide the loading spinner and show the picture, while type 2
 * shows the video cover. Taps on the cover or its container both report the row position to the
 * optional ItemClickListener. The PlayerCallback is kept but not used by the shown code.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.home.ui.PicPlayerDelegate;
import com.calvevik.date.main.home.ui.PlayerCallback;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.view.ItemClickListener;

import java.util.List;

public class VideoPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final PlayerCallback hostListener;
    /**
     * May be null, which makes the adapter empty.
     */
    private List<Photo> photos;
    private ItemClickListener itemClickListener;

    public VideoPlayerAdapter(Context context, PlayerCallback playerCallback) {
        this.context = context;
        this.hostListener = playerCallback;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter afterwards for the change to
     * appear.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_detail_header_layout, parent, false);
        return new UserDetailVPViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        UserDetailVPViewHolder exhibitionHolder = (UserDetailVPViewHolder) holder;
        // Read again for each field, so the list must not change between these calls.
        int type = photos.get(position).getType();
        if (type == 1) {
            exhibitionHolder.loadingView.setVisibility(View.GONE);
            ImageLoader.load(this.context, photos.get(position).getPic(), exhibitionHolder.coverView);

        } else if (type == 2) {
            ImageLoader.load(this.context, photos.get(position).getCover(), exhibitionHolder.coverView);

        } else {
            exhibitionHolder.loadingView.setVisibility(View.GONE);
            ImageLoader.load(this.context, photos.get(position).getPic(), exhibitionHolder.coverView);

        }

        // Both click targets report the same position, as it was at bind time.
        exhibitionHolder.coverView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position);
                }

            }
        });

        exhibitionHolder.container.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

    }

    /**
     * May be set or cleared at any time, since each click checks it at tap time.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * Also serves as a playback listener, but the shown callbacks do nothing.
     */
    public static final class UserDetailVPViewHolder extends RecyclerView.ViewHolder implements PicPlayerDelegate.PlaybackListener {

        public FrameLayout container;
        public ImageView coverView;
        public ProgressBar loadingView;

        public UserDetailVPViewHolder(View itemView) {
            super(itemView);

            // Stores the holder on its own view, so code that has only the view can get the holder
            // back with getTag().
            itemView.setTag(this);

            container = itemView.findViewById(R.id.fl_video_container);
            coverView = itemView.findViewById(R.id.iv_item_video_preview_cover);
            loadingView = itemView.findViewById(R.id.pb_loading);
        }

        public void onVideoReset() {

        }

        @Override
        public void onProgress(long curPosition, long duration, int secondaryProgress) {

        }

        @Override
        public void onBufferingChanged(boolean isBuffering) {

        }
    }
}
