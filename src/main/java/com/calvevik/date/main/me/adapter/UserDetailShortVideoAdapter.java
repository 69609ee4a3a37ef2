/*
 * Lists a user's short videos, and also local videos that are uploading or failed to upload, one
 * item_user_detail_short_video row each, with the delete icon registered for child clicks. A full
 * bind sets the cover and then shows either the upload progress, the failed state with delete
 * icon, or the like count and pinned icon. notifyUploadProgress and notifyLikeChanged send the
 * payloads "uploading" and "like", which the payload overload of convert uses to update only the
 * progress bar and text, or only the like text, without reloading the cover.
 */
package com.calvevik.date.main.me.adapter;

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

public class UserDetailShortVideoAdapter extends BaseQuickAdapter<ShortVideoInfo, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public UserDetailShortVideoAdapter(Context context) {
        super(R.layout.item_user_detail_short_video);

        // Taps on the delete icon reach the base adapter's child click listener.
        addChildClickViewIds(new int[]{R.id.item_user_detail_short_video_del_iv});

        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShortVideoInfo item, List<?> payloads) {
        // Every payload must be a String, or the cast below throws; unknown tags are ignored.
        if (payloads.size() > 0) {
            int size = payloads.size();
            for (int i = 0; i < size; i++) {
                String tag = (String) payloads.get(i);
                if ("uploading".equals(tag)) {
                    SeekBar publishProgressSeekBar = holder.getView(R.id.item_publish_progress_seekbar);
                    TextView publishProgressTv = holder.getView(R.id.item_publish_progress_tv);
                    publishProgressSeekBar.setProgress(item.mPublishProgress);
                    publishProgressTv.setText(item.mPublishProgress + "%");
                } else if ("like".equals(tag)) {
                    bindLikeCount(holder, item);
                }
            }
        } else {
            // An empty payload list is handed to the base class.
            super.convert(holder, item, payloads);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ShortVideoInfo item) {
        ImageView headIcon = helper.getView(R.id.iv_item_user_detail_short_video_pic);
        ImageLoader.load(context, item.getCover(), headIcon);
        // Local videos show no like count; while publishing they show progress, otherwise the
        // failure text and the delete icon.
        if (item.isLocalVideo) {
            //是itemShortVideo 本地视频
            helper.setVisible(R.id.tv_item_user_detail_short_video_like, false);
            if (item.isPublishing) {
                SeekBar publishProgressSeekBar = helper.getView(R.id.item_publish_progress_seekbar);
                TextView publishProgressTv = helper.getView(R.id.item_publish_progress_tv);
                // mPublishProgress is shown as a percent, so 42 sets the bar to 42 and the text to
                // "42%".
                publishProgressSeekBar.setProgress(item.mPublishProgress);
                publishProgressTv.setText(item.mPublishProgress + "%");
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
            //非itemShortVideo 本地视频
            helper.setVisible(R.id.item_publish_progress_container_rl, false);
            helper.setVisible(R.id.tv_item_user_detail_short_video_like, true);
            helper.setVisible(R.id.item_user_detail_short_video_publish_fail_tv, false);
            helper.setVisible(R.id.item_user_detail_short_video_del_iv, false);
            // The pinned icon shows only when the sticky time is positive.
            helper.setVisible(R.id.iv_top_icon, item.getStickyTime() > 0);
            bindLikeCount(helper, item);
        }
    }

    /**
     * An author with sex 1 uses the num_woman_like text, any other value num_man_like; a count of
     * 0 or less fills the format with an empty string instead of a formatted number.
     */
    private void bindLikeCount(BaseViewHolder holder, ShortVideoInfo item) {
        int like = item.getLike_count();
        if (item.getFrom().getSex() == 1) {
            if (like > 0) {
                holder.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_woman_like, CommentState.getInstance().formatCount(like)));
            } else {
                holder.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_woman_like, ""));
            }
        } else {
            if (like > 0) {
                holder.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_man_like, CommentState.getInstance().formatCount(like)));
            } else {
                holder.setText(R.id.tv_item_user_detail_short_video_like, context.getString(R.string.num_man_like, ""));
            }
        }
    }

    /**
     * Gives the "uploading" payload, so only the progress views of that row are updated.
     */
    public void notifyUploadProgress(int position) {
        notifyItemChanged(position, "uploading");
    }

    /**
     * Gives the "like" payload, so only the like text of that row is rebound.
     */
    public void notifyLikeChanged(int position) {
        notifyItemChanged(position, "like");
    }
}
