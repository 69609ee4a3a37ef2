/*
 * Shows chosen videos as rounded thumbnail rows and reports taps to a VideoActionListener.
 * bindVideo loads each video path with Glide, center-cropped and then rounded with radius 6, and
 * stores the row position as the item view's tag. The adapter itself is the click listener for
 * every row and delete icon: a row tap reads that tag and passes the video's path to
 * onVideoSelected, while the delete icon calls onDeleteVideo without a position. setVideos
 * replaces the whole list and redraws every row.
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
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<DynamicVideoInfo> videos;
    private VideoActionListener listener;

    public SelectedVideoAdapter(Context context) {
        this.videos = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selected_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    private void bindVideo(VideoViewHolder holder, int position) {
        // onClick reads this tag back as the position; it is set again on each bind, so recycled
        // rows report their current index.
        holder.itemView.setTag(position);
        DynamicVideoInfo dynamicVideoInfo = videos.get(position);
        // CenterCrop runs before RoundedCornersTransform, so the corners are cut on the already
        // cropped image.
        Glide.with(holder.itemView.getContext()).load(dynamicVideoInfo.getPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(context, 6)})
                .into(holder.coverView);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        // Branches on view id, so the row's root view must carry R.id.root for selection to fire.
        // Tracking runs after either branch, and with no listener set a tap does nothing else.
        switch (v.getId()) {
            case R.id.root:
                selectVideo((Integer) v.getTag());
                break;
            case R.id.iv_delete_video:
                notifyDeleteVideo();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void selectVideo(int position) {
        DynamicVideoInfo dynamicVideoInfo = this.videos.get(position);
        notifyVideoSelected(dynamicVideoInfo.getPath());
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView deleteView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_video_cover);
            deleteView = itemView.findViewById(R.id.iv_delete_video);
            itemView.setOnClickListener(SelectedVideoAdapter.this);
            deleteView.setOnClickListener(SelectedVideoAdapter.this);
        }
    }

    public void setVideos(List<DynamicVideoInfo> videos) {
        // Null is ignored, but an empty list clears all rows.
        if (videos == null) {
            return;
        }
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public interface VideoActionListener {

        void onDeleteVideo();

        void onVideoSelected(String videoUrl);
    }

    /**
     * Listener calls are skipped while no listener is set.
     */
    private void notifyVideoSelected(String videoUrl) {
        if (this.listener != null) {
            this.listener.onVideoSelected(videoUrl);
        }
    }

    private void notifyDeleteVideo() {
        if (this.listener != null) {
            this.listener.onDeleteVideo();
        }
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }
}
