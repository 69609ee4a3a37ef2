/*
 * Shows a list of Photo entries as picture, video or avatar previews. Each entry has an operate
 * label, reading delete or amend avatar, whose taps go to ItemClickListener. Each holder
 * implements PicPlayerDelegate.PlaybackListener and takes progress and buffering events from the
 * player. A video row's play controls appear only after the first progress event carrying that
 * row's own adapter position. refreshPlayControl sends a payload to the first visible row to show
 * or hide those controls without a full rebind. The holder's scrub bar and play-pause icon call
 * back into PlayerCallback to seek, stop or start.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.home.ui.PicPlayerDelegate;
import com.calvevik.date.main.home.ui.PlayerCallback;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.view.ItemClickListener;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;
import java.util.Locale;

public class PicVideoPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Photo> photos;
    /**
     * Shared with every holder; supplies the list's layout manager and receives seek, stop and
     * ready calls.
     */
    private PlayerCallback playControlProvider;
    /**
     * When true the whole row is clickable, and holders are built with previewOnly set, which
     * skips scrubbing, mask toggling and progress updates. When false only the operate label is
     * clickable.
     */
    private boolean clickWholeItem = false;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private ItemClickListener itemClickListener;

    /**
     * When false, every bound row hides its operate label.
     */
    private boolean operateVisible;

    public PicVideoPreviewAdapter(Context context, PlayerCallback playControlProvider, boolean operateVisible) {
        this.context = context;
        this.operateVisible = operateVisible;
        inflater = LayoutInflater.from(context);
        this.playControlProvider = playControlProvider;

    }

    /**
     * Stores the list without notifying, so rows already on screen change only after a notify
     * call.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pic_video_preview, parent, false);
        return new PicVideoPreviewViewHolder(view, playControlProvider, this.clickWholeItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PicVideoPreviewViewHolder viewHolder = (PicVideoPreviewViewHolder) holder;
        // Recorded so onProgress can ignore events meant for another row.
        viewHolder.adapterPosition = position;
        // Type 1 is a picture and type 2 a video shown by its cover image; any other type is
        // treated as the avatar and offers amend instead of delete. Only the video branch leaves
        // the loading bar's visibility as it was.
        if (photos.get(position).getType() == 1) {
            viewHolder.setHasVideo(false);
            viewHolder.operateText.setText(context.getText(R.string.delete).toString());
            viewHolder.loadingBar.setVisibility(View.GONE);
            ImageLoader.load(context, photos.get(position).getPic(), viewHolder.coverImage);
        } else if (photos.get(position).getType() == 2) {
            viewHolder.setHasVideo(true);
            viewHolder.operateText.setText(context.getText(R.string.delete).toString());
            ImageLoader.load(context, photos.get(position).getCover(), viewHolder.coverImage);
        } else {
            viewHolder.setHasVideo(false);
            viewHolder.operateText.setText(context.getText(R.string.amend_avatar).toString());
            viewHolder.loadingBar.setVisibility(View.GONE);
            ImageLoader.load(context, photos.get(position).getPic(), viewHolder.coverImage);
        }

        if (clickWholeItem) {

            // The listener reports the position this row was bound with.
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        } else {
            viewHolder.operateText.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        // operateVisible is assigned only in the constructor, so every row of one adapter gets the
        // same choice.
        if (operateVisible == false) {
            viewHolder.operateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Tags from refreshPlayControl toggle only the play controls and unknown tags are ignored;
        // binds without payloads go through the full two-argument onBindViewHolder.
        if (payloads.size() > 0 && holder instanceof PicVideoPreviewViewHolder) {
            final PicVideoPreviewViewHolder previewViewHolder = (PicVideoPreviewViewHolder) holder;
            int length = payloads.size();
            for (int i = 0; i < length; i++) {
                String tag = (String) payloads.get(i);
                switch (tag) {
                    case "show_play_control":
                        previewViewHolder.setControlVisible(true);
                        break;
                    case "hide_play_control":
                        previewViewHolder.setControlVisible(false);
                        break;
                    default:
                        break;
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void refreshPlayControl(boolean visible) {
        // Returns without change unless the player's list uses a LinearLayoutManager.
        RecyclerView.LayoutManager manager = playControlProvider.getRvLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        // Targets the first row that is at least partly visible, not necessarily fully visible.
        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        notifyItemChanged(firstCompletelyVisibleItemPosition, visible ? "show_play_control" : "hide_play_control");
    }

    /**
     * One preview row. The adapter sets adapterPosition at bind time, and player events for other
     * positions are ignored.
     */
    public static class PicVideoPreviewViewHolder extends RecyclerView.ViewHolder implements PicPlayerDelegate.PlaybackListener {
        public ImageView coverImage;
        public ProgressBar loadingBar;
        public TextView operateText;
        public FrameLayout videoContainer;
        private RelativeLayout playControlLayout;
        private View controlMaskView;
        private PlayerCallback playerControl;
        private DefaultTimeBar timeBar;
        private TextView positionText;
        private ImageView playPauseIcon;
        /**
         * True between scrub start and stop, which keeps onProgress from moving the bar while the
         * user drags it.
         */
        private boolean scrubbing;
        /**
         * Row this holder is bound to, or -1 before the first bind; compared with the position in
         * progress events.
         */
        private int adapterPosition = -1;
        private boolean previewOnly;
        /**
         * Whole seconds of the current video, 0 until onProgress sees a duration.
         */
        private int durationSeconds = 0;
        private boolean hasVideo = false;
        /**
         * Set by the first progress event on a video row and cleared by resetState;
         * setControlVisible does nothing until it is set.
         */
        private boolean controlShown = false;

        PicVideoPreviewViewHolder(@NonNull View itemView, PlayerCallback playerControl, boolean previewOnly) {
            super(itemView);
            this.previewOnly = previewOnly;
            // Lets code holding only the item view reach this holder through getTag.
            itemView.setTag(this);
            this.playerControl = playerControl;
            videoContainer = itemView.findViewById(R.id.fl_item_pic_video_preview_video);
            coverImage = itemView.findViewById(R.id.iv_item_pic_video_preview_cover);
            loadingBar = itemView.findViewById(R.id.pb_loading);
            operateText = itemView.findViewById(R.id.tv_item_pic_video_preview_operate);
            controlMaskView = itemView.findViewById(R.id.view_show_hide_play_control);
            playControlLayout = itemView.findViewById(R.id.rl_play_control);
            // play pause btn
            playPauseIcon = itemView.findViewById(R.id.iv_play_pause);
            timeBar = itemView.findViewById(R.id.time_bar);
            positionText = itemView.findViewById(R.id.tv_position_duration);
            initListeners();
        }


        private void initListeners() {
            if (!previewOnly) {
                controlMaskView.setOnClickListener(this::onControlMaskClick);
                timeBar.addListener(new TimeBar.OnScrubListener() {
                    @Override
                    public void onScrubStart(TimeBar timeBar, long position) {
                        scrubbing = true;
                    }

                    @Override
                    public void onScrubMove(TimeBar timeBar, long position) {
                        updateTimeText((int) (position / 1000));
                    }

                    @Override
                    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                        updateTimeText((int) (position / 1000));
                        // Seeks to the release position whenever the scrub started on this bar,
                        // then clears the flag.
                        if (scrubbing) {
                            playerControl.onSeek(position);
                        }
                        scrubbing = false;
                    }
                });
            }

            playPauseIcon.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    // Toggles playback through the callback: onStop while it reports attached,
                    // otherwise onReady.
                    if (playerControl.isAttached()) {
                        playerControl.onStop();
                    } else {
                        playerControl.onReady();
                    }
                }
            });
        }

        private void onControlMaskClick(View v) {
            int visibility = playControlLayout.getVisibility();
            if (visibility == View.VISIBLE) {
                setControlVisible(false);
            } else {
                setControlVisible(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Formats position and duration as mm:ss/mm:ss with no hours field. For example, 75 s of
         * 200 s gives 01:15/03:20, and 3725 s shows as 62:05.
         */
        private void updateTimeText(int positionSeconds) {
            if (previewOnly) {
                return;
            }
            if (positionText != null) {
                positionText.setText(String.format(Locale.US, "%02d:%02d/%02d:%02d", positionSeconds / 60,
                        positionSeconds % 60, durationSeconds / 60, durationSeconds % 60));
            }
        }

        @Override
        public void onProgress(long progressMs, long durationMs, int adapterPosition) {
            Logger.d("onProgressUpdate==" + adapterPosition + ":progressMs=" + progressMs + ", duration" +
                    durationMs);
            // Ignores events before this holder is bound, events for another row, events during a
            // scrub and events with zero duration.
            if (this.adapterPosition == -1 || this.adapterPosition != adapterPosition || scrubbing || durationMs == 0) {
                return;
            }
            if (previewOnly) {
                return;
            }
            if (null != timeBar) {
                revealPlayControl();
                // Progress is cut to whole seconds before it reaches the bar; for example, 12345
                // ms sets position 12000.
                long mSecondsProgress = progressMs / 1000;
                Logger.i("setPosition: " + mSecondsProgress * 1000L);
                timeBar.setPosition(mSecondsProgress * 1000L);
                // Duration is pushed to the bar only when its whole-second value changes; for
                // example, 200500 ms stores 200 and sets 200000.
                if (durationSeconds != (int) (durationMs / 1000)) {
                    durationSeconds = (int) (durationMs / 1000);
                    timeBar.setDuration(durationSeconds * 1000);
                }
                updateTimeText((int) mSecondsProgress);
            }
        }

        private void revealPlayControl() {
            // Shows the controls once per video; later visibility changes go through
            // setControlVisible.
            if (hasVideo && !controlShown) {
                controlShown = true;
                playControlLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferingChanged(boolean isBuffering) {
            // The play-pause icon is selected while the player buffers and cleared when buffering
            // ends.
            setPlayPauseSelected(isBuffering);
        }

        private void setPlayPauseSelected(boolean selected) {
            if (playPauseIcon != null) {
                playPauseIcon.setSelected(selected);
            }
        }

        /**
         * Zeroes the bar, clears controlShown and hides the controls, so the next progress event
         * reveals them again.
         */
        public void resetState() {
            if (null != timeBar) {
                timeBar.setPosition(0);
                timeBar.setDuration(0);
            }
            setPlayPauseSelected(false);
            updateTimeText(0);
            durationSeconds = 0;
            controlShown = false;
            playControlLayout.setVisibility(View.GONE);
        }

        private void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        private void setControlVisible(boolean isVisible) {
            // Does nothing on picture rows or before revealPlayControl has run, so payloads and
            // mask taps cannot show controls there.
            if (hasVideo && controlShown) {
                playControlLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
