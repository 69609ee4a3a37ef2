/*
 * Shows local videos as a grid of rounded thumbnails with their durations, and passes the tapped
 * video to one registered listener. The list changes only through setVideos. Clicks find their row
 * from the RecyclerView, so a holder stores no position of its own.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo;
import com.tencent.qcloud.ugckit.custom.record.AbsVideoRecordLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Used to turn a clicked view back into its adapter position.
     */
    private RecyclerView recyclerView;
    private List<TCVideoFileInfo> videos = new ArrayList<>();
    private OnItemClickListener2 onItemClickListener;
    private int selectedIndex;

    public VideoPickerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * A null or empty list is ignored and the previous videos stay. Otherwise the old rows are
     * removed and the new ones inserted.
     */
    public void setVideos(List<TCVideoFileInfo> videos) {
        if (null != videos && videos.size() > 0) {
            int oldSize = this.videos.size();
            this.videos.clear();
            this.videos.addAll(videos);

            notifyItemRangeRemoved(0, oldSize);
            notifyItemRangeInserted(0, this.videos.size());
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPickerHolder(parent, viewType);
    }

    /**
     * The click listener is attached once per holder and looks up the position on each tap. A view
     * that has no adapter position, or a missing listener, makes the tap do nothing.
     */
    public PickerViewHolder createPickerHolder(ViewGroup parent, int viewType) {
        PickerViewHolder p = new PickerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_picker_layout, parent, false));
        p.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) return;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(videos.get(position));
                }
            }
        });
        return p;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPickerHolder((PickerViewHolder) holder, position);
    }

    public void bindPickerHolder(PickerViewHolder p, int position) {
        TCVideoFileInfo info = videos.get(position);
        // Thumbnails use a 5-unit rounded corner and skip the disk cache. frame(0) asks Glide for
        // the video frame at time 0, and dontAnimate skips the transition.
        RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(context, 5)).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(info.getFileUri()).apply(options).frame(0).dontAnimate().into(p.thumbIv);
        // When getFileType() returns 1 the duration is set empty rather than left alone, so a recycled
        // holder never shows another video's duration.
        if (info.getFileType() == 1) {
            p.durationTv.setText("");
        } else {
            // getDuration() is divided by 1000 before formatting; with integer division 65400
            // becomes 65.
            p.durationTv.setText(AbsVideoRecordLayout.formatDuration(info.getDuration() / 1000));
        }
    }


    /**
     * Holds the thumbnail and duration views, looked up once when the holder is created.
     */
    static final class PickerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbIv;
        TextView durationTv;

        PickerViewHolder(View itemView) {
            super(itemView);
            thumbIv = itemView.findViewById(R.id.item_video_picker_thumb_iv);
            durationTv = itemView.findViewById(R.id.item_video_picker_duration_tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the file info of the tapped row, not its position.
     */
    public interface OnItemClickListener2 {
        void onItemClick(TCVideoFileInfo fileInfo);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
