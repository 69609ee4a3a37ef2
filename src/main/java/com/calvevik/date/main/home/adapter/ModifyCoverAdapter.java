/*
 * Lays out a strip of video cover frames: one cover cell per segment, between transparent spacers
 * edgeWidth wide at each end. update stores the video settings, computes one sample time per
 * segment and redraws every row. Each cover cell shows the bitmap VideoFrameCache holds for its
 * time, or stays transparent. getFrameTime and getCoverTimeSeconds expose those same times to the
 * caller.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.business.frame.VideoFrameCache;

import java.util.ArrayList;
import java.util.List;

public class ModifyCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private String videoPath;
    private long duration;
    private int edgeWidth;
    private int segmentCount;
    /**
     * Once computeTimes runs, times and frameTimes point to the same array, so the forced zero at
     * index 0 appears in both.
     */
    private long[] times;
    private int itemWidth;
    private int itemHeight;
    private long[] frameTimes;

    public ModifyCoverAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removes all old rows and inserts the new ones rather than diffing, which redraws every row.
     */
    public void update(String videoPath, long duration, int edgeWidth, int segmentCount, int width, int height) {
        int oldCount = getItemCount();
        this.duration = duration;
        this.videoPath = videoPath;
        this.edgeWidth = edgeWidth;
        this.segmentCount = segmentCount;
        this.itemWidth = width;
        this.itemHeight = height;
        this.times = computeTimes(segmentCount);
        notifyItemRangeRemoved(0, oldCount);
        notifyItemRangeInserted(0, getItemCount());
    }

    /**
     * Places each point at an even fraction of the video, except the last, which sits halfway
     * between the previous point and the end; the first is then forced to 0. With segmentCount 4
     * and duration 10, the percents are 0.25, 0.5, 0.75 and 0.875, giving times 0, 5000, 7500 and
     * 8750. A single segment takes 0.5 but is then reset to 0. A negative count gives an empty
     * array.
     */
    private long[] computeTimes(int segmentCount) {
        if (segmentCount < 0) {
            segmentCount = 0;
        }
        float[] percents = new float[segmentCount];
        if (segmentCount > 1) {
            float percent = 1f / segmentCount;
            for (int i = 0; i < segmentCount; i++) {
                if (i + 1 == segmentCount) {//第最后一个百分比
                    percents[i] = percents[i - 1] + (1 - percents[i - 1]) / 2;
                } else {
                    percents[i] = (i + 1) * percent;
                }
            }
        } else if (segmentCount == 1) {
            percents[0] = 0.5f;
        }

        frameTimes = new long[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            // Scaled by 1000 and cut to a long. Readers divide by 1000 again, both for seconds and
            // for the frame cache key.
            long time = (long) (duration * percents[i] * 1000);
            frameTimes[i] = time;
        }
        long[] times = frameTimes;

        // The first frame always starts at the beginning of the video
        if (times.length > 0) {
            times[0] = 0;
        }
        return times;
    }

    /**
     * position counts segments from 0, not adapter rows. Returns 0 until update has run.
     */
    public long getFrameTime(int position) {
        long time = 0;
        if (frameTimes != null) {
            time = frameTimes[position];
        }
        return time;
    }

    //返回封面秒值
    public List<Long> getCoverTimeSeconds() {
        if (times == null) {
            return null;
        }
        List<Long> coverTimes = new ArrayList<>(times.length);
        for (long time : times) {
            coverTimes.add(time / 1000);
        }
        return coverTimes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 2 are the leading and trailing spacers; each is a transparent view edgeWidth
        // wide.
        if (viewType == 2 || viewType == 1) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(edgeWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(0x00000000);
            return new EdgeViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_modify_video_cover_layout, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            return new CoverViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CoverViewHolder) {
            CoverViewHolder coverHolder = (CoverViewHolder) holder;
            if (times == null || times.length <= 0) {
                return;
            }
            // Adapter row 0 is the leading spacer, so cover row n shows times[n - 1].
            int index = position - 1;
            if (index < 0 || times.length <= index) {
                return;
            }
            long time = times[index];
            Bitmap bitmap = VideoFrameCache.getInstance().getBitmap(time / 1000);
            if (bitmap != null) {
                Glide.with(context).load(bitmap).override(100, 100).centerCrop().dontAnimate().into(coverHolder.coverImage);
            } else {
                // A missing frame sets a transparent drawable, so a recycled cell does not keep
                // the bitmap from another time.
                coverHolder.coverImage.setImageDrawable(new ColorDrawable(0x00000000));
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1; //头
        } else if (position == segmentCount + 1) {
            return 2;   //尾
        }
        return 3;//默认

    }

    @Override
    public int getItemCount() {
        // With no segments the list is empty, rather than showing just the two spacers.
        if (segmentCount == 0) {
            return 0;
        }
        return segmentCount + 2;
    }

    private static class CoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;

        CoverViewHolder(@NonNull View rootView) {
            super(rootView);
            coverImage = rootView.findViewById(R.id.item_video_modify_cover_iv);
        }
    }

    private static class EdgeViewHolder extends RecyclerView.ViewHolder {
        EdgeViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
