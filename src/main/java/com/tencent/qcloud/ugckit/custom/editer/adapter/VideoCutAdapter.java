/*
 * Feeds a RecyclerView a horizontal strip of video-frame thumbnails with a transparent spacer at
 * each end. setLayoutSize supplies the cell sizes and setVideoData the video, thumbnail count and
 * duration; both are read later, the sizes by onCreateViewHolder and the frame times and videoInfo
 * by onBindViewHolder, so they need to be set before the list is laid out. Adapter position p
 * shows frame p-1, positions 0 and thumbCount+1 are spacers, and the last thumbnail is the tail
 * cell, drawn at tailWidth instead of itemWidth. Each thumbnail is decoded by Glide from the local
 * file at its precomputed time, with no disk cache.
 */
package com.tencent.qcloud.ugckit.custom.editer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.LocalVideoInfo;

public class VideoCutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; onCreateViewHolder uses them to pick a sized thumbnail cell or a spacer, and
     * getItemViewType derives them from position alone.
     */
    private static int TYPE_CONTENT = 1;
    private static int TYPE_TAIL = 2;
    private static int TYPE_HEAD = 3;
    private static int TYPE_FOOT = 4;

    private LocalVideoInfo videoInfo;
    private final Context context;
    /**
     * One frame time per thumbnail; index i belongs to adapter position i+1.
     */
    private long[] thumbTimes;
    /**
     * Drives getItemCount and getItemViewType; 0 makes the list empty, with no spacers.
     */
    private int thumbCount;

    /**
     * Multiplied by 1000 in computeThumbTimes to give microseconds.
     */
    private long duration;

    private int itemWidth;
    private int itemHeight;
    private int sliderHeight;

    private double paddingWidth;
    private double tailWidth;

    public VideoCutAdapter(Context context) {
        this.context = context;
    }

    /**
     * The float sizes are truncated to int pixels; sliderHeight is always read from the dimension
     * resource, so every thumbnail cell has that height whatever itemHeight is.
     */
    public void setLayoutSize(double paddingWidth, double itemWidth, double itemHeight, double tailWidth) {
        this.paddingWidth = paddingWidth;
        this.itemWidth = (int) itemWidth;
        this.itemHeight = (int) itemHeight;
        this.tailWidth = tailWidth;
        sliderHeight = (int) context.getResources().getDimension(R.dimen.range_slider_inner_height);
    }

    /**
     * thumbCount and the frame times are updated before notifying, so getItemCount here already
     * reflects the new count.
     */
    public void setVideoData(LocalVideoInfo videoInfo, int count, long duration) {
        this.videoInfo = videoInfo;
        this.thumbCount = count;
        this.duration = duration;
        thumbTimes = computeThumbTimes(count);
        notifyItemRangeChanged(0, getItemCount());
    }

    // Frame times in microseconds; the last frame sits halfway between the previous one and the end.
    private long[] computeThumbTimes(int count) {
        // A negative count is treated as zero and yields an empty array.
        if (count < 0) {
            count = 0;
        }
        float[] offsetRatios = new float[count];
        // Frames sit at 1/count, 2/count and so on rather than at zero; e.g. count 4 gives ratios
        // 0.25, 0.5, 0.75, then 0.875 for the last, so a duration of 8000 gives 2000000, 4000000,
        // 6000000 and 7000000.
        if (count > 1) {
            float startFraction = 1.f / count;
            for (int i = 0; i < count; i++) {
                int nextIndex = i + 1;
                if (nextIndex == count) {
                    // The last slot would land exactly on the end (ratio 1), so it is pulled back
                    // to the midpoint of the final interval.
                    offsetRatios[i] = offsetRatios[i - 1] + (1 - offsetRatios[i - 1]) / 2;
                } else {
                    offsetRatios[i] = startFraction * (nextIndex);
                }
            }
        } else if (count == 1) {
            offsetRatios[0] = 0.5f;
        }

        long[] thumbTimes = new long[count];
        for (int i = 0; i < count; i++) {
            // Computed as float then truncated to long.
            thumbTimes[i] = (long) (duration * offsetRatios[i] * 1000);
        }
        return thumbTimes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Head and foot become plain transparent views of paddingWidth; the other two types
        // inflate the same layout and differ only in width.
        if (viewType != TYPE_HEAD && viewType != TYPE_FOOT) {
            if (viewType == TYPE_CONTENT) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.video_ranger_slider_item, parent, false);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, sliderHeight));
                viewHolder = new ThumbViewHolder(itemView);

            } else {
                View itemView = LayoutInflater.from(context).inflate(R.layout.video_ranger_slider_item, parent, false);
                itemView.setLayoutParams(new ViewGroup.LayoutParams((int) tailWidth, sliderHeight));
                viewHolder = new ThumbViewHolder(itemView);
            }
        } else {
            View view = new View(parent.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) paddingWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setBackgroundColor(Color.TRANSPARENT);
            viewHolder = new SpacerViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ThumbViewHolder) {
            ThumbViewHolder thumbViewHolder = (ThumbViewHolder) viewHolder;
            if (thumbTimes == null || thumbTimes.length <= 0) {
                return;
            }
            // Subtracting one skips the head spacer; out-of-range indexes leave the cell unbound.
            int index = position - 1;
            if (index < 0 || thumbTimes.length <= index) {
                return;
            }
            long frameAtTime = thumbTimes[index];
            int width = itemWidth;
            // Width is reapplied on every bind so the tail cell follows the current tailWidth, and
            // the same width is passed to Glide's size override.
            if (getItemViewType(position) == TYPE_TAIL) {
                thumbViewHolder.getRootView().setLayoutParams(new ViewGroup.LayoutParams((int) tailWidth, sliderHeight));
                width = (int) tailWidth;
            }
            RequestOptions options = RequestOptions.frameOf(frameAtTime).set(VideoDecoder.FRAME_OPTION, 2).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, itemHeight);
            Glide.with(context.getApplicationContext()).load(videoInfo.localPath).apply(options).into(thumbViewHolder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra slots hold the head and foot spacers.
        int total = thumbCount;
        if (total == 0) {
            return 0;
        } else {
            total += 2;
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        } else if (position == thumbCount + 1) {
            return TYPE_FOOT;
        } else if (position == thumbCount) {
            return TYPE_TAIL;
        }

        return TYPE_CONTENT;
    }

    private static class ThumbViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        private final View rootView;

        ThumbViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.video_range_slider_image);
        }

        public View getRootView() {
            return rootView;
        }
    }

    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View itemView) {
            super(itemView);
        }

    }

}
