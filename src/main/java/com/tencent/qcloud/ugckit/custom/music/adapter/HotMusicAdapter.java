/*
 * Binds a list of MusicInfo entries to horizontal item views and draws each row in one of three
 * looks (selected, loading or plain) from two indices, mSelectedPosition and mLoadingPosition. The
 * owner supplies the list object by reference, so insertMusic and removeMusic change the owner's
 * list too. Row taps go through MusicViewHolder to the ItemClickListener, carrying the row's
 * adapter position.
 */
package com.tencent.qcloud.ugckit.custom.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.MusicMarqueeView;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;
import com.tencent.qcloud.ugckit.utils.ImageLoader;

import java.util.List;

public class HotMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MusicInfo> mMusicInfoList;
    private ItemClickListener mItemClickListener;
    private int mSelectedPosition = -1;  //选中的下标
    /**
     * Row that shows the loading spinner, or -1; when this and mSelectedPosition name the same
     * row, the selected look wins.
     */
    private int mLoadingPosition = -1;
    private boolean mHasCropIcon;  //是否显示裁剪图标

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public HotMusicAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setCropVisible(boolean visible) {
        this.mHasCropIcon = visible;
    }

    /**
     * Moves both the selection and the loading mark to the same row, so no other row shows a
     * spinner; -1 clears both.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        this.mLoadingPosition = selectedPosition;
        notifyItemRangeChanged(0, getItemCount());
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Marks only the loading row, and the old selection keeps its look until updateSelected moves
     * it. For example, with row 2 selected, setDownloading(4) shows a spinner on row 4 while row 2
     * stays highlighted.
     */
    public void setDownloading(int position) {
        this.mLoadingPosition = position;
        //正在加载的时候更新UI
        notifyDataSetChanged();
    }

    /**
     * Moves only the selection and keeps the loading index; a row that is both selected and
     * loading is drawn as selected.
     */
    public void updateSelected(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Sets the loading index to position and redraws every row; that row then takes the loading
     * look unless it is also the selected row.
     */
    public void setDownloadFailed(int position) {
        this.mLoadingPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference, so later edits to it appear after the next notify call.
     */
    public void setMusicList(List<MusicInfo> musicInfoList) {
        this.mMusicInfoList = musicInfoList;
        notifyItemRangeChanged(0, musicInfoList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_capture_hot_music_layout, viewGroup, false), mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Views are reset first because holders are recycled and may still show the previous row's
        // state.
        MusicInfo musicInfo = mMusicInfoList.get(position);
        MusicViewHolder holder = (MusicViewHolder) viewHolder;
        holder.mShadowView.setVisibility(View.GONE);
        holder.mLoadingView.setVisibility(View.GONE);
        holder.mMusicCropImg.setVisibility(View.GONE);
        if (musicInfo != null) {
            if ("music_rec".equals(musicInfo.type)) {
                // The cover loads only when the context is an Activity that is neither finishing
                // nor destroyed; a context that is not an Activity never loads covers.
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                    ImageLoader.loadImage(mContext, musicInfo.coverUrl, 0, 0, holder.mMusicImg);
                }

                // Selected look: shadow, a scrolling marquee in the accent colour, the crop icon
                // when enabled, and the plain name hidden.
                if (mSelectedPosition == position) {
                    holder.mShadowView.setVisibility(View.VISIBLE);
                    holder.mCaptureMusicMarqueeTV.setVisibility(View.VISIBLE);
                    holder.mMusicNameTV.setVisibility(View.GONE);
                    holder.mMusicNameTV.setText("");
                    holder.mMusicCropImg.setVisibility(mHasCropIcon ? View.VISIBLE : View.GONE);
                    holder.mCaptureMusicMarqueeTV.setPaintColor(mContext.getResources().getColor(R.color.colorAccent));
                    holder.mCaptureMusicMarqueeTV.setText(musicInfo.name);
                    holder.mCaptureMusicMarqueeTV.startScroll();
                } else if (mLoadingPosition == position) {
                    holder.mShadowView.setVisibility(View.GONE);
                    holder.mLoadingView.setVisibility(View.VISIBLE);
                    holder.mCaptureMusicMarqueeTV.setVisibility(View.GONE);
                    holder.mMusicNameTV.setVisibility(View.VISIBLE);
                    holder.mMusicNameTV.setText(musicInfo.name);

                    holder.mCaptureMusicMarqueeTV.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                    holder.mCaptureMusicMarqueeTV.setText(musicInfo.name);
                    holder.mCaptureMusicMarqueeTV.stopScroll();
                } else {
                    holder.mShadowView.setVisibility(View.GONE);
                    holder.mLoadingView.setVisibility(View.GONE);
                    holder.mCaptureMusicMarqueeTV.setVisibility(View.GONE);
                    holder.mMusicNameTV.setVisibility(View.VISIBLE);
                    holder.mMusicNameTV.setText(musicInfo.name);

                    holder.mCaptureMusicMarqueeTV.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                    holder.mCaptureMusicMarqueeTV.setText(musicInfo.name);
                    holder.mCaptureMusicMarqueeTV.stopScroll();
                }
            } else if ("no_music".equals(musicInfo.type)) {
                if (mSelectedPosition == position) {
                    holder.mShadowView.setVisibility(View.VISIBLE);
                } else {
                    holder.mShadowView.setVisibility(View.GONE);
                }
                holder.mMusicNameTV.setVisibility(View.VISIBLE);
                holder.mMusicNameTV.setText(musicInfo.name);
                holder.mMusicImg.setImageResource(R.drawable.icon_record_nothing);
                holder.mCaptureMusicMarqueeTV.setVisibility(View.GONE);
                holder.mCaptureMusicMarqueeTV.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                holder.mCaptureMusicMarqueeTV.setText("");
                holder.mCaptureMusicMarqueeTV.stopScroll();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 until setMusicList supplies a list.
        return mMusicInfoList != null ? mMusicInfoList.size() : 0;

    }


    /**
     * Places info right after the no-music row, at index 1, and selects it, which also clears the
     * loading mark; nothing happens before a list is set.
     */
    public void insertMusic(MusicInfo info) {
        if (mMusicInfoList != null) {
            mMusicInfoList.add(1, info);
            setSelectedPosition(1);
        }
    }

    public void removeMusic(int position) {
        // Positions at or past the end are ignored.
        if (mMusicInfoList != null && position < mMusicInfoList.size()) {
            mMusicInfoList.remove(position);
            notifyItemChanged(position, getItemCount());
        }
    }

    private final static class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener itemClickListener;
        View mShadowView;
        ImageView mMusicImg;
        ProgressBar mLoadingView;
        MusicMarqueeView mCaptureMusicMarqueeTV;
        TextView mMusicNameTV;
        ImageView mMusicCropImg;

        MusicViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            mShadowView = itemView.findViewById(R.id.capture_music_shadow_view);
            mMusicImg = itemView.findViewById(R.id.capture_music_img);
            mLoadingView = itemView.findViewById(R.id.loading_view_pb);
            mCaptureMusicMarqueeTV = itemView.findViewById(R.id.capture_music_marquee_name);
            mMusicNameTV = itemView.findViewById(R.id.capture_music_tv);
            mMusicCropImg = itemView.findViewById(R.id.capture_music_crop_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the row has no
                // current adapter position; HotMusicDialog.onItemClick rejects negative positions.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
