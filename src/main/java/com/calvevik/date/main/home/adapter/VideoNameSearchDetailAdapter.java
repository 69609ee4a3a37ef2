/*
 * Fills the 3-column video grid used inside each name search row. It shows a cover plus either a
 * like count or, for local videos, upload progress or a failed state with a delete icon. String
 * payloads "uploading" and "like" refresh just the progress or the like text without a full
 * rebind.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;

import java.util.List;

public class VideoNameSearchDetailAdapter extends BaseQuickAdapter<ShortVideoInfo, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public VideoNameSearchDetailAdapter(Context context) {
        super(R.layout.item_video_search_name_detail);
        // Registers the delete icon for child clicks, so the base adapter's child-click listener
        // receives delete taps.
        addChildClickViewIds(new int[]{R.id.item_user_detail_short_video_del_iv});
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShortVideoInfo item, List<?> payloads) {
        if (payloads.size() > 0) {
            int size = payloads.size();
            for (int i = 0; i < size; i++) {
                String s = (String) payloads.get(i);
                // Updates the seek bar and the percent label from mPublishProgress, e.g. 42 sets
                // the bar to 42 and the text to "42%".
                if ("uploading".equals(s)) {
                    SeekBar seekBar = (SeekBar) helper.getView(R.id.item_publish_progress_seekbar);
                    TextView tv = (TextView) helper.getView(R.id.item_publish_progress_tv);
                    seekBar.setProgress(item.mPublishProgress);
                    tv.setText(item.mPublishProgress + "%");
                } else if ("like".equals(s)) {
                    bindLikeCount(helper, item);
                }
            }
        } else {
            // With no payloads, handling is left to the base class.
            super.convert(helper, item, payloads);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ShortVideoInfo item) {
        ImageLoader.load(context, item.getCover(), (ImageView) helper.getView(R.id.iv_item_user_detail_short_video_pic));

        if (item.isLocalVideo) {
            helper.setVisible(R.id.tv_item_user_detail_short_video_like, false);

            // While publishing, the fail text and delete icon are hidden and the progress is
            // shown. Once publishing stops, the local video is shown as failed with its delete
            // icon.
            if (item.isPublishing) {
                SeekBar seekBar = (SeekBar) helper.getView(R.id.item_publish_progress_seekbar);
                TextView tv = (TextView) helper.getView(R.id.item_publish_progress_tv);
                seekBar.setProgress(item.mPublishProgress);
                tv.setText(item.mPublishProgress + "%");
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
            // iv_top_icon is hidden for local videos but not touched for remote ones.
            helper.setVisible(R.id.item_publish_progress_container_rl, false);
            helper.setVisible(R.id.tv_item_user_detail_short_video_like, true);
            helper.setVisible(R.id.item_user_detail_short_video_publish_fail_tv, false);
            helper.setVisible(R.id.item_user_detail_short_video_del_iv, false);

            bindLikeCount(helper, item);
        }

    }

    /**
     * Expects getFrom() to be non-null. A sex value of 1 selects the num_woman_like text; any
     * other value selects num_man_like.
     */
    private void bindLikeCount(BaseViewHolder helper, ShortVideoInfo item) {
        int like_count = item.getLike_count();
        if (item.getFrom().getSex() == 1) {
            // A positive count is formatted by CommentState. Zero or negative passes "", so the
            // string shows no number.
            if (like_count > 0) {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_woman_like, CommentState.getInstance().formatCount(like_count)));
            } else {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_woman_like, ""));
            }
        } else {
            if (like_count > 0) {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_man_like, CommentState.getInstance().formatCount(like_count)));
            } else {
                helper.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_man_like, ""));
            }
        }
    }
}
