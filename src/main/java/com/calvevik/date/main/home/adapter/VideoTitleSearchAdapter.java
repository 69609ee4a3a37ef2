/*
 * Binds short-video search results into list rows with load-more support. Each row shows a rounded
 * cover, the avatar and name from getFrom(), the title, and a pulsing ring when getRoom() is
 * nonzero. Below that it shows either a like count or, for local videos, publishing progress or a
 * publish-failed state. Partial refreshes arrive as String payloads, so a progress or like change
 * redraws only those views instead of the whole row. Taps on the user view are reported through
 * the base adapter's child-click listener.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.view.WaveView;

import java.util.List;

public class VideoTitleSearchAdapter extends BaseQuickAdapter<ShortVideoInfo, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    /**
     * The layout and the child id passed to addChildClickViewIds() are fixed per adapter. The context is kept for
     * image loading, colours and strings.
     */
    public VideoTitleSearchAdapter(Context context) {
        super(R.layout.item_video_search_title);
        addChildClickViewIds(R.id.item_video_search_user);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShortVideoInfo item, List<?> payloads) {
        // Every payload must be a String or the cast throws ClassCastException. Unknown strings
        // are ignored, and several payloads are applied in list order. With no payloads, the
        // request is passed to the base class unchanged.
        if (payloads.size() > 0) {
            for (int i = 0, size = payloads.size(); i < size; i++) {
                String type = (String) payloads.get(i);
                // "uploading" refreshes only the seek bar and percent label without reloading
                // images. For example, mPublishProgress 42 shows 42%.
                if ("uploading".equals(type)) {
                    SeekBar seekBar = helper.getView(R.id.item_publish_progress_seekbar);
                    TextView progressView = helper.getView(R.id.item_publish_progress_tv);
                    seekBar.setProgress(item.mPublishProgress);
                    progressView.setText(item.mPublishProgress + "%");
                } else if ("like".equals(type)) {
                    setLikeText(helper, item);
                }
            }
        } else {
            super.convert(helper, item, payloads);
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, ShortVideoInfo item) {
        // The cover loads with a corner radius of 6.0, and the avatar shows the default user icon
        // as its placeholder.
        ImageLoader.loadRoundImage(context, item.getCover(), helper.getView(R.id.iv_item_user_detail_short_video_pic), 6.0F);
        ImageLoader.loadWithPlaceholder(context, item.getFrom().getAvatar(), helper.getView(R.id.item_video_search_head), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.item_video_search_title, item.getTitle()).setText(R.id.item_video_search_name, item.getFrom().getName());
        // Rows are recycled, so the else branch stops the wave explicitly. Without that stop, a
        // row reused from an item with a nonzero room would keep pulsing. The ring pulses in rose
        // red, as a 10-wide stroke from the 5dp radius to the 6dp radius.
        if (item.getRoom() != 0) {
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setStyle(Paint.Style.STROKE);
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setColor(ContextCompat.getColor(context, R.color.red_rose));
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setStrokeWidth(10);
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setInterpolator(new LinearOutSlowInInterpolator());
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setInitialRadius(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5));
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setMaxRadius(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_6));
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).start();
        } else {
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).stop();
        }
        // Local videos hide the like text. While publishing, the progress block is shown and the
        // failed label, delete icon and top icon are hidden. Otherwise the progress block is
        // hidden and the failed label and delete icon are shown.
        if (item.isLocalVideo) {//本地视频
            helper.setVisible(R.id.tv_item_user_detail_short_video_like, false);
            if (item.isPublishing) {
                SeekBar seekBar = helper.getView(R.id.item_publish_progress_seekbar);
                TextView progressView = helper.getView(R.id.item_publish_progress_tv);
                seekBar.setProgress(item.mPublishProgress);
                progressView.setText(item.mPublishProgress + "%");
                helper.setVisible(R.id.item_publish_progress_container_rl, true);
                helper.setVisible(R.id.item_user_detail_short_video_publish_fail_tv, false);
                helper.setVisible(R.id.item_user_detail_short_video_del_iv, false);
                helper.setVisible(R.id.iv_top_icon, false);
            } else {
                helper.setVisible(R.id.item_publish_progress_container_rl, false);
                helper.setVisible(R.id.item_user_detail_short_video_publish_fail_tv, true);
                helper.setVisible(R.id.item_user_detail_short_video_del_iv, true);
                helper.setVisible(R.id.iv_top_icon, false);
            }
        } else {
            // Remote videos hide every publishing view and show the like text instead.
            helper.setVisible(R.id.item_publish_progress_container_rl, false);
            helper.setVisible(R.id.tv_item_user_detail_short_video_like, true);
            helper.setVisible(R.id.item_user_detail_short_video_publish_fail_tv, false);
            helper.setVisible(R.id.item_user_detail_short_video_del_iv, false);
            setLikeText(helper, item);
        }
    }


    /**
     * Uses the num_woman_like format when getSex() returns 1 and num_man_like for any other value.
     * A count of 0 or less fills the format with an empty string instead of a number. Positive
     * counts go through CommentState's formatCount.
     */
    private void setLikeText(BaseViewHolder helper, ShortVideoInfo info) {
        int count = info.getLike_count();
        if (info.getFrom().getSex() == 1) {
            if (count > 0) {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_woman_like, CommentState.getInstance().formatCount(count)));
            } else {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_woman_like, ""));
            }

        } else {
            if (count > 0) {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_man_like, CommentState.getInstance().formatCount(count)));
            } else {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_man_like, ""));
            }

        }
    }
}
