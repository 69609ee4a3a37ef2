/*
 * Backs the post detail screen's RecyclerView with one list of PostDetailItem rows. Row 0 holds
 * the post (type 0), row 1 the comment total header (type 2), and later rows are comments (type 1)
 * or a single no-comment placeholder (type 3). getItemViewType turns each row into a view type,
 * and onCreateViewHolder picks a holder for it, choosing the post holder from vote options, images
 * and video. The update methods change fields on the row 0 post or the row 1 header, then notify
 * with a string payload that the three-argument onBindViewHolder maps to a partial rebind of the
 * post holder. Most methods read rows 0, 1 or 2 by index, so they expect setItems to have laid the
 * rows out in this order.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.VoteOptionsResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.ImageBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.viewholder.BaseDynamicViewHolder;
import com.calvevik.date.main.viewholder.CommentViewHolder;
import com.calvevik.date.main.viewholder.DynamicGroupPhotoViewHolder;
import com.calvevik.date.main.viewholder.DynamicOnePhotoViewHolder;
import com.calvevik.date.main.viewholder.DynamicPictureVoteViewHolder;
import com.calvevik.date.main.viewholder.DynamicTextVoteViewHolder;
import com.calvevik.date.main.viewholder.DynamicVideoViewHolder;
import com.calvevik.date.main.viewholder.NoCommentViewHolder;
import com.calvevik.date.main.viewholder.TotalCommentViewHolder;
import com.calvevik.date.model.PostDetailItem;

import java.util.ArrayList;
import java.util.List;

public class PostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final RecyclerView recyclerView;
    private CommentListener listener;
    /**
     * Owned by the adapter: setItems and appendItems copy rows into it, and the caller's list
     * object is not kept.
     */
    private List<PostDetailItem> items;

    /**
     * Expanded or collapsed flags handed to every post bind; since the adapter owns them, they
     * outlast individual view holders.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();

    public PostDetailAdapter(RecyclerView recyclerView, Context context) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = new ArrayList<>();
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setItems(List<PostDetailItem> items) {
        // Null or empty input returns early, so the current rows stay and an empty list cannot
        // clear the screen.
        if (items == null || items.size() <= 0) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        // Positions 0 up to the new row count are reported as changed, not as inserted.
        this.notifyItemRangeChanged(0, items.size());
    }

    /**
     * 更新关注状态
     *
     * @param userId 用户id
     * @param follow 关注状态
     */
    public void updateFollowState(String userId, boolean follow) {
        // Each update method reads row 0 with List.get, so the list must hold at least one row or
        // this throws IndexOutOfBoundsException.
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null) {
            return;
        }
        Post post = postDetailItem.mPost;
        // The follow state is applied only when the post author's id equals userId; other users'
        // follow changes leave the row alone.
        if (!userId.equals(post.getUser_id())) {
            return;
        }
        // Stored as the string "1" or "0"; the "follow" payload makes onBindViewHolder call
        // bindFollowButton only.
        post.setIs_follow(follow ? String.valueOf(1) : String.valueOf(0));
        this.notifyItemChanged(0, "follow");
    }

    /**
     * 更新点赞状态
     *
     * @param postId post_id
     * @param like   点赞状态
     */
    public void updateLikeState(int postId, boolean like) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null || postDetailItem.mPost.getPostId() != postId) {
            return;
        }
        Post post = postDetailItem.mPost;
        // The count moves by one on each call: a like_count of 5 becomes 6 on like and 4 on
        // unlike, and the "like" payload redraws the like button.
        if (like) {
            post.setIs_like(String.valueOf(1));
            post.setLike_count(post.getLike_count() + 1);
        } else {
            post.setIs_like(String.valueOf(0));
            post.setLike_count(post.getLike_count() - 1);
        }
        this.notifyItemChanged(0, "like");
    }

    /**
     * 更新打赏状态
     *
     * @param postId post_id
     */
    public void updateRewardState(int postId) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost.getPostId() != postId) {
            return;
        }
        // Each call adds one reward, so a count of 2 becomes 3, and marks the post as rewarded;
        // the "gift" payload rebinds only the reward button.
        postDetailItem.mPost.setReward_count(postDetailItem.mPost.getReward_count() + 1);
        postDetailItem.mPost.setIs_reward(1);
        this.notifyItemChanged(0, "gift");
    }

    /**
     * 更新打招呼的状态
     *
     * @param userId      被更人的userId
     * @param isGreetting 状态
     */
    public void updateGreetState(String userId, int isGreetting) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0) {
            return;
        }
        Post post = postDetailItem.mPost;
        // This compares against the id of the post's from user (getUser_id only when it has none),
        // not getUser_id as in updateFollowState. TextUtils.equals accepts a null userId.
        if (!TextUtils.equals(post.getFromUserId(), userId)) {
            return;
        }
        // isGreetting is stored as given, and the "greet" payload redraws the greet button through
        // bindGreetButton.
        post.setIs_love(isGreetting);
        this.notifyItemChanged(0, "greet");
    }

    public void updateShareCount(int postId, int shareCount) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null
                || postDetailItem.mPost.getPostId() != postId) {
            return;
        }
        // The caller's count replaces the stored one rather than adding to it; the "share" payload
        // calls onBindExtra.
        postDetailItem.mPost.setShare_count(shareCount);
        this.notifyItemChanged(0, "share");
    }

    public void updateVote(VoteResult result) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null
                || result.getPostId() != postDetailItem.mPost.getPostId()) {
            return;
        }
        // Options and total are taken from the result as they are, and hadVoted 1 marks the post
        // as voted before the "vote" payload redraws the vote area through bindVote.
        postDetailItem.mPost.setVoteOptions(result.getOptions());
        postDetailItem.mPost.setVoteTotal(result.getTotal());
        postDetailItem.mPost.setHadVoted(1);
        this.notifyItemChanged(0, "vote");
    }

    public void updateAudioTime(String url, long time) {
        // Applies only when url equals the post's audio url; the stored playback position is
        // redrawn by bindVoice through the "audio_time" payload.
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null
                || postDetailItem.mPost.getAudio() == null || !url.equals(postDetailItem.mPost.getAudio().getUrl())) {
            return;
        }
        postDetailItem.mPost.setCurrentAudioTime(time);
        this.notifyItemChanged(0, "audio_time");
    }

    public void updateAccessType(int postId, AccessType accessType) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null) {
            return;
        }
        Post post = postDetailItem.mPost;
        if (postId != post.getPostId()) {
            return;
        }
        post.setAccessType(accessType.getType());
        // Type 2 also records the specific user ids joined by commas; for any other type the
        // previous ids stay. Only the model changes here, with no notify, so the row shows it on
        // its next bind.
        if (accessType.getType() == 2) {
            post.setSpecificUserIds(joinIds(accessType.getSpecificIds()));
        }
    }

    /**
     * Joins ids with commas and no trailing comma: ["a", "b", "c"] gives "a,b,c", a single id
     * gives itself, and null or empty gives an empty string.
     */
    private String joinIds(List<String> ids) {
        if (ids == null || ids.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            builder.append(ids.get(i));
            if (i < ids.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Start, pause and stop all go through notifyVoiceAnimation, each with its own payload that
     * onBindViewHolder maps to startVoiceAnim, pauseVoiceAnim or resetVoiceAnim.
     */
    public void startVoiceAnimation(String currentPlayUrl) {
        this.notifyVoiceAnimation(currentPlayUrl, "start_voice_animation_payload");
    }

    public void pauseVoiceAnimation(String currentPlayUrl) {
        this.notifyVoiceAnimation(currentPlayUrl, "pause_voice_animation_payload");
    }

    public void stopVoiceAnimation(String currentPlayUrl) {
        this.notifyVoiceAnimation(currentPlayUrl, "stop_voice_animation_payload");
    }

    /**
     * The payload is sent only when row 0 is a post with audio whose url equals currentPlayUrl, so
     * playback of other audio leaves this row alone.
     */
    private void notifyVoiceAnimation(String currentPlayUrl, String payload) {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0
                || postDetailItem.mPost.getAudio() == null) {
            return;
        }
        Post post = postDetailItem.mPost;
        if (!currentPlayUrl.equals(post.getAudio().getUrl())) {
            return;
        }
        this.notifyItemChanged(0, payload);
    }

    /**
     * 删除某条评论
     */
    public int removeItem(int position) {
        int commentTotal = -1;
        if (position < 0 || position > items.size() - 1) {
            return commentTotal;
        }
        items.remove(position);
        commentTotal = updateCommentTotal(false);
        updateCommentCount(false);
        notifyItemRemoved(position);
        // Fewer than 3 rows means only the post and header remain. The no-comment placeholder is
        // appended at index 2 and reported as inserted.
        if (items.size() < 3) {
            PostDetailItem postDetailItem = new PostDetailItem();
            postDetailItem.type = 3;
            items.add(postDetailItem);
            notifyItemInserted(items.size() - 1);
        } else {
            // Rows from position on have shifted up by one, so they are rebound to receive their
            // new positions, which holders get in bind.
            notifyItemRangeChanged(position, items.size());
        }
        return commentTotal;
    }

    /**
     * 更新评论数量
     *
     * @param addOrDel true, 添加, false: 减少
     */
    private void updateCommentCount(boolean addOrDel) {
        // Changes the post's own comment_count by one and redraws its comment button through the
        // "comment" payload; the header count in row 1 is kept separately by updateCommentTotal.
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem == null || postDetailItem.type != 0 || postDetailItem.mPost == null) {
            return;
        }
        if (addOrDel) {
            postDetailItem.mPost.setComment_count(postDetailItem.mPost.getComment_count() + 1);
        } else {
            postDetailItem.mPost.setComment_count(postDetailItem.mPost.getComment_count() - 1);
        }
        notifyItemChanged(0, "comment");
    }

    /**
     * Reads row 1, which must exist, and returns the new header count, or -1 with nothing changed
     * when row 1 is not a type 2 header. notifyItemChanged(1) carries no payload, so the header
     * gets a full bind that shows commentNum through the dynamic_total_comment string.
     */
    private int updateCommentTotal(boolean addOrDel) {
        PostDetailItem postDetailItem = this.items.get(1);
        int commentTotal = -1;
        if (postDetailItem == null || postDetailItem.type != 2) {
            return commentTotal;
        }
        if (addOrDel) {
            postDetailItem.commentNum++;
        } else {
            postDetailItem.commentNum--;
        }
        commentTotal = postDetailItem.commentNum;
        notifyItemChanged(1);
        return commentTotal;
    }

    /**
     * Null or empty input is ignored. New rows go after the existing ones: with 5 rows and 10 new,
     * the insertion is reported from 5 for 10 rows.
     */
    public void appendItems(List<PostDetailItem> postDetailItems) {
        if (postDetailItems == null || postDetailItems.size() <= 0) {
            return;
        }
        int size = items.size();
        items.addAll(postDetailItems);
        notifyItemRangeInserted(size, postDetailItems.size());
    }

    /**
     * 添加一条一级评论
     */
    public int addComment(PostDetailItem postDetailItem) {
        // Needs at least three rows, since it reads row 2. When row 2 is the placeholder, removing
        // it leaves two rows, so add puts the comment at index 2; otherwise it is inserted at
        // index 2 ahead of older comments. In both cases the new comment ends at 2, matching
        // notifyItemInserted(2), and the return value is the new header count.
        PostDetailItem item = items.get(2);
        if (item != null && item.type == 3) {
            items.remove(2);
            notifyItemRemoved(2);
            items.add(postDetailItem);
        } else {
            items.add(2, postDetailItem);
        }
        updateCommentCount(true);
        int commentTotal = updateCommentTotal(true);
        notifyItemInserted(2);
        // Rows from index 2 on have shifted, so they rebind with their new positions.
        notifyItemRangeChanged(2, items.size());

        return commentTotal;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        RecyclerView.ViewHolder baseDynamicViewHolder;
        // View types come from getItemViewType: 6, 7 and 8 are comment, placeholder and header
        // rows. 11 and 13 share the picture-vote holder built with 2 and 12 uses 3, while 15 and
        // 16 build the group-photo holder with 2 and 3. Any other value, including 10, gets the
        // text-vote holder, and every post holder is built with false as its last argument.
        switch (viewType) {
            case 6:
                viewHolder = new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_layout, parent, false));
                break;
            case 7:
                viewHolder = new NoCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_no_comment_layout, parent, false));
                break;
            case 8:
                viewHolder = new TotalCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_total_comment_layout, parent, false));
                break;
            case 11:
            case 13:
                baseDynamicViewHolder = new DynamicPictureVoteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_base_dynamic, parent, false), context, 2, false);
                viewHolder = baseDynamicViewHolder;
                break;
            case 12:
                baseDynamicViewHolder = new DynamicPictureVoteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_base_dynamic, parent, false), context, 3, false);
                viewHolder = baseDynamicViewHolder;
                break;
            case 14:
                baseDynamicViewHolder = new DynamicOnePhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_one_photo, parent, false), context, false);
                viewHolder = baseDynamicViewHolder;
                break;
            case 15:
                baseDynamicViewHolder = new DynamicGroupPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_group_photo, parent, false), context, 2, false);
                viewHolder = baseDynamicViewHolder;
                break;
            case 16:
                baseDynamicViewHolder = new DynamicGroupPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_group_photo, parent, false), context, 3, false);
                viewHolder = baseDynamicViewHolder;
                break;
            case 17:
                baseDynamicViewHolder = new DynamicVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_video, parent, false), context, false);
                viewHolder = baseDynamicViewHolder;
                break;
            default:
                viewHolder = new DynamicTextVoteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_base_dynamic, parent, false), context, false);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // With payloads, only the parts they name are redrawn; without them, super falls through
        // to the two-argument onBindViewHolder for a full bind.
        if (payloads.size() > 0) {
            PostDetailItem postDetailItem = this.items.get(position);
            Post post = postDetailItem.mPost;
            // Rows without a post take no partial update.
            if (post == null) {
                return;
            }
            if (holder instanceof BaseDynamicViewHolder) {
                int size = payloads.size();
                for (int i = 0; i < size; i++) {
                    // Each payload is cast to String, and batched payloads are handled one after
                    // another; names with no case are ignored.
                    String payloadStr = (String) payloads.get(i);
                    switch (payloadStr) {
                        case "follow":
                            ((BaseDynamicViewHolder) holder).bindFollowButton(post, position);
                            break;
                        case "like":
                            ((BaseDynamicViewHolder) holder).bindLikeButton(post, position);
                            break;
                        case "gift":
                            ((BaseDynamicViewHolder) holder).bindRewardButton(post, position);
                            break;
                        case "vote":
                            ((BaseDynamicViewHolder) holder).bindVote(post);
                            break;
                        case "comment":
                            ((BaseDynamicViewHolder) holder).bindCommentButton(post, position);
                            break;
                        case "share":
                            ((BaseDynamicViewHolder) holder).onBindExtra(post, position);
                            break;
                        case "start_voice_animation_payload":
                            ((BaseDynamicViewHolder) holder).startVoiceAnim();
                            break;
                        case "pause_voice_animation_payload":
                            ((BaseDynamicViewHolder) holder).pauseVoiceAnim();
                            break;
                        case "stop_voice_animation_payload":
                            ((BaseDynamicViewHolder) holder).resetVoiceAnim();
                            break;
                        case "greet":
                            ((BaseDynamicViewHolder) holder).bindGreetButton(post, position);
                            break;
                        case "audio_time":
                            ((BaseDynamicViewHolder) holder).bindVoice(post);
                            break;
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Post and comment are read for every row; each holder uses only the field its row type
        // fills.
        Post post = this.items.get(position).mPost;
        Comment comment = this.items.get(position).mComment;
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bindComment(context, listener, comment, position);
        } else if (holder instanceof TotalCommentViewHolder) {
            PostDetailItem postDetailItem = this.items.get(position);
            ((TotalCommentViewHolder) holder).totalCommentView.setText(context.getString(R.string.dynamic_total_comment, postDetailItem.commentNum));
        } else if (holder instanceof NoCommentViewHolder) {
            // 无评论占位, 不需要绑定数据
        } else if (holder instanceof BaseDynamicViewHolder) {
            ((BaseDynamicViewHolder) holder).bind(context, listener, post, position, expandedStates, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A vote post (voteType 2) with an option list maps by option count: 4 to 13, 3 to 12, any
        // other count to 11. Other posts map by images: none with a video gives 17, none without
        // gives 10, one gives 14, two or four give 15, and other counts such as 3 or 5 give 16.
        PostDetailItem postDetailItem = this.items.get(position);
        if (postDetailItem.type == 0) {
            Post post = postDetailItem.mPost;
            VoteOptionsResult voteOptions = post.getVoteOptions();
            if (isVotePost(post) && voteOptions != null && voteOptions.getList() != null) {
                if (voteOptions.getList().size() == 4) {
                    return 13;
                } else if (voteOptions.getList().size() == 3) {
                    return 12;
                } else {
                    return 11;
                }
            }

            List<ImageBean> images = post.getImages();
            if (images == null || images.size() == 0) {
                if (post.getVideo() != null) {
                    return 17;
                } else {
                    return 10;
                }
            }

            if (images.size() == 1) {
                return 14;
            } else if (images.size() == 2 || images.size() == 4) {
                return 15;
            } else {
                return 16;
            }
        } else {
            int type = postDetailItem.type;
            switch (type) {
                case 1:
                    return 6;
                case 2:
                    return 8;
                case 3:
                    return 7;
            }
        }
        // Row types other than 0 to 3 reach super, which returns 0, so onCreateViewHolder gives
        // them the default holder.
        return super.getItemViewType(position);
    }

    private boolean isVotePost(Post post) {
        return post.getVoteType() == 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null when row 0 is not a post; the list must still have a row 0.
     */
    public Post getPost() {
        PostDetailItem postDetailItem = this.items.get(0);
        if (postDetailItem != null && postDetailItem.type == 0) {
            return postDetailItem.mPost;
        }
        return null;
    }

    /**
     * Adds comment reply, like and long-press callbacks to the post actions; the one listener set
     * here goes to both comment and post holders in onBindViewHolder.
     */
    public interface CommentListener extends PostAdapter.PostActionListener {
        void onCommentReply(Comment comment, int position);

        void onCommentLikeClick(Comment comment, int position);

        void onCommentLongPress(Comment comment, int position);
    }

}
