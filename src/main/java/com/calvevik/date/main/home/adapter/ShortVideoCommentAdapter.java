/*
 * Backs the comment list of a short video in two modes. In list mode each row is a top-level
 * comment with up to five reply previews. In detail mode, index 1 holds the comment whose reply
 * count is tracked, and new replies are inserted at index 2. Rows whose mCommentType is 1 show a
 * reply-count row and all others show a comment row. Changes edit the model and then notify with a
 * String payload, which onBindViewHolder turns into a partial rebind of likes or replies. Inserts
 * and removals also refresh the rows after them, since holders are bound with their position.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.date.R;
import com.calvevik.date.main.home.viewholder.ReplyCommentCountViewHolder;
import com.calvevik.date.main.home.viewholder.ShortVideoCommentViewHolder;
import com.calvevik.date.main.http.shortvideo.model.ReplyComment;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 短视频评论列表适配器
 */

public class ShortVideoCommentAdapter extends BaseLoadAdapter {

    /**
     * Backing list for every content row, including reply-count rows.
     */
    private List<VideoComment> comments;
    /**
     * Given to each comment holder when it is created.
     */
    private CommentActionListener actionListener;
    /**
     * Compared as a string with each comment's id during a full bind; -1 is the default.
     */
    private int selectedCommentId = -1;//被选中的评论id
    /**
     * Set during bind to the last position whose id matched the selection; it is never reset here.
     */
    private int highlightedPosition = -1;//高亮显示的item索引
    /**
     * Decides where replies go and how reply counts are kept, and is passed to each comment
     * holder.
     */
    private boolean isDetailMode;//评论二级页模式

    public ShortVideoCommentAdapter(Context context, RecyclerView recyclerView, boolean detailMode) {
        super(context, recyclerView);
        this.isDetailMode = detailMode;
        comments = new ArrayList<>();
    }

    public void setOnLoadMoreListener(CommentActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Takes effect only on the next full bind; it sends no notification.
     */
    public void setSelectedCommentId(int commentId) {
        this.selectedCommentId = commentId;
    }

    /**
     * Null or empty input is ignored. Otherwise the old rows are removed in one range event and
     * the new ones are inserted from 0.
     */
    public void replaceComments(List<VideoComment> newComments) {
        if (newComments != null && newComments.size() > 0) {
            int beforeSize = comments.size();
            if (beforeSize > 0) {
                comments.clear();
                notifyItemRangeRemoved(0, beforeSize);
            }
            comments.addAll(newComments);
            notifyItemRangeInserted(0, newComments.size());
        }
    }

    /**
     * Inserts after the current last row; for example, with 20 comments and 10 new ones, positions
     * 20 to 29 are notified.
     */
    public void appendComments(List<VideoComment> newComments) {
        if (newComments != null && newComments.size() > 0) {
            int beforeSize = comments.size();
            comments.addAll(newComments);
            notifyItemRangeInserted(beforeSize, newComments.size());
        }
    }

    /**
     * Prepends the comment, rebinds every row because all positions moved by one, and scrolls so
     * the new comment is visible.
     */
    public void addTopComment(VideoComment topComment) {
        comments.add(0, topComment);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, getItemCount());
        recyclerView.scrollToPosition(0); // 滚动到顶部
    }

    /**
     * In detail mode at least two rows must exist, because index 1 is the counted comment and
     * index 2 is where the reply goes. In list mode the parent row is found through
     * subModel.getReplyItemPosition, and a position out of range is ignored.
     */
    public void addReply(VideoComment subModel) {
        if (isDetailMode) {
            comments.add(2, subModel);
            notifyItemInserted(2);
            notifyItemRangeChanged(2, getItemCount());
            VideoComment comment = comments.get(1);
            comment.setReply_count(comment.getReply_count() + 1);
            notifyItemChanged(1);
            recyclerView.scrollToPosition(2);
        } else {
            int position = subModel.getReplyItemPosition();
            if (position >= 0 && position < comments.size()) {
                VideoComment model = comments.get(position);
                model.setReply_count(model.getReply_count() + 1);
                List<ReplyComment> replies = model.getPre_reply();
                // Keeps the preview list at five or fewer: a full list drops its last entry before
                // the new reply is put in front, so 5 previews stay 5.
                if (replies == null) {
                    replies = new ArrayList<>(5);
                    model.setPre_reply(replies);
                } else if (replies.size() >= 5) {
                    replies.remove(replies.size() - 1); // 只显示5条
                }
                // Copies the reply's id, text, sender and target into a ReplyComment, the type the
                // preview list holds.
                ReplyComment firstModel = new ReplyComment();
                firstModel.setId(subModel.getId());
                firstModel.setText(subModel.getText());
                firstModel.setFrom(subModel.getFrom());
                firstModel.setTo(subModel.getTo());
                replies.add(0, firstModel);
                //刷新某一条子评论
                notifyItemChanged(position, "reply_comment");
            }
        }
    }

    /**
     * With updateData false, only the like views are rebound. With true, the count moves by one
     * and never goes below 0; for example, unliking at 0 gives -1, which is raised to 0.
     */
    public void updateCommentLike(int position, boolean like, boolean updateData) {
        if (updateData && position >= 0 && position < comments.size()) {
            VideoComment model = comments.get(position);
            long likeCount;
            if (like) {
                likeCount = model.getLike_count() + 1;
            } else {
                likeCount = model.getLike_count() - 1;
            }
            if (likeCount < 0) {
                likeCount = 0;
            }
            model.setIs_like(like ? 1 : 0);
            model.setLike_count(likeCount);
        }
        notifyItemChanged(position, "comment_like");
    }

    /**
     * In detail mode, commentPosition and newData are ignored and the count at index 1 drops by
     * one. In list mode, the row's count drops by one and its previews are rebuilt from newData,
     * which must not be null.
     */
    public void updateReplies(int commentPosition, List<VideoComment> newData) {
        if (isDetailMode) {
            VideoComment model = comments.get(1);
            long replyCount = model.getReply_count() - 1;
            model.setReply_count((int) replyCount);
            notifyItemChanged(1);
        } else {
            if (comments != null && commentPosition >= 0 && commentPosition < comments.size()) {
                VideoComment model = comments.get(commentPosition);
                List<ReplyComment> newCommentList = new ArrayList<>(5);
                model.setReply_count(model.getReply_count() - 1);
                for (int i = 0; i < newData.size(); i++) {
                    VideoComment originSubModel = newData.get(i);
                    ReplyComment newSubComment = new ReplyComment();
                    newSubComment.setText(originSubModel.getText());
                    newSubComment.setId(originSubModel.getId());
                    newSubComment.setFrom(originSubModel.getFrom());
                    newSubComment.setTo(originSubModel.getTo());
                    newCommentList.add(newSubComment);
                }
                model.setPre_reply(newCommentList);
                notifyItemChanged(commentPosition, "reply_sub_comment");
            }
        }
    }

    /**
     * Returns null for an index out of range or a null list.
     */
    public VideoComment getComment(int index) {
        if (comments != null && index >= 0 && index < comments.size()) {
            return comments.get(index);
        } else {
            return null;
        }
    }

    /**
     * Removes the row and rebinds the rows after it, since their positions moved up by one.
     */
    public void removeComment(int index) {
        if (comments != null && index >= 0 && index < comments.size()) {
            comments.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, getItemCount());
        }
    }

    /**
     * View type 2 gets a reply-count row; any other type gets a comment row wired to the listener.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new ReplyCommentCountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reply_comment_count_layout, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_video_comment_layout, parent, false);
            return new ShortVideoCommentViewHolder(view, recyclerView, actionListener, isDetailMode);
        }
    }

    /**
     * Payloads only rebind comment rows; a reply-count row with payloads is not rebound. Both
     * reply payloads lead to the same replies rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() > 0) {
            if (holder instanceof ShortVideoCommentViewHolder) {
                ShortVideoCommentViewHolder viewHolder = (ShortVideoCommentViewHolder) holder;
                VideoComment comment = comments.get(position);
                int size = payloads.size();
                for (int i = 0; i < size; i++) {
                    String payload = (String) payloads.get(i);
                    if ("comment_like".equals(payload)) {//点赞数量更新
                        viewHolder.bindLikes(comment);
                    } else if ("reply_comment".equals(payload)) {//新增子评论刷新
                        viewHolder.bindReplies(context, comment);
                    } else if ("reply_sub_comment".equals(payload)) {//子评论请求成功后更新
                        viewHolder.bindReplies(context, comment);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * The comment id must not be null, because equals is called on it.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoComment comment = comments.get(position);
        if (holder instanceof ShortVideoCommentViewHolder) {
            ShortVideoCommentViewHolder viewHolder = (ShortVideoCommentViewHolder) holder;
            boolean isSelectedItem = comment.getId().equals(String.valueOf(selectedCommentId));
            if (isSelectedItem) {//记录高亮显示的评论索引
                highlightedPosition = position;
            }
            viewHolder.bind(context, position, comment, isSelectedItem);
        } else if (holder instanceof ReplyCommentCountViewHolder) {
            ReplyCommentCountViewHolder viewHolder = (ReplyCommentCountViewHolder) holder;
            viewHolder.bindCount(context, comment);
        }
    }

    /**
     * mCommentType 1 gives type 2 (reply count); anything else gives type 1 (comment).
     */
    @Override
    protected int getContentViewType(int position) {
        int viewType;
        if (comments.get(position).mCommentType == 1) {//回复数量条目
            viewType = 2;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<VideoComment> addScrollListener() {
        return comments;
    }

    @Override
    public int getContentItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public interface CommentActionListener {

        void onItemClicked(int position);

        void onLikeClicked(int position);

        void onReplyClicked(int index);

        void onAvatarClicked(int position);

        void onDeleteClicked(int position);

        void onSeeAllClicked(int position);

    }
}
