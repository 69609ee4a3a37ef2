/*
 * A RecyclerView adapter for a feed of posts, with an optional row of topics shown above the posts
 * at adapter position 0. When that header is on, each post's index in the list differs from its
 * adapter position by one, and toAdapterPosition and toDataPosition convert between the two.
 * getItemViewType picks a layout code from a post's images, video or vote, and onCreateViewHolder
 * turns that code into a holder. Most update methods find a post by id, audio url or user id and
 * change it in place. They then notify with a string payload, and the payload form of
 * onBindViewHolder uses it to refresh just that part of the row instead of doing a full rebind.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.b.TopicListener;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.VoteOptionsResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.dynamic.model.ImageBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.viewholder.BaseDynamicViewHolder;
import com.calvevik.date.main.viewholder.DynamicGroupPhotoViewHolder;
import com.calvevik.date.main.viewholder.DynamicOnePhotoViewHolder;
import com.calvevik.date.main.viewholder.DynamicPictureVoteViewHolder;
import com.calvevik.date.main.viewholder.DynamicTextVoteViewHolder;
import com.calvevik.date.main.viewholder.DynamicVideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The backing list of posts. Index i here is adapter position i + 1 when hasTopHeader is true,
     * and i otherwise. Every lookup and notify below goes through that offset.
     */
    private List<Post> posts;
    private PostActionListener itemListener;
    private TopicListener topicListener;
    private final Context context;
    /**
     * Shown only by the header row. updateTopics copies into this list and keeps the same list
     * object.
     */
    private List<TopicInfo> topics = new ArrayList<>();
    private int selectedTopicIndex;
    /**
     * Fixed at construction. getItemCount, getItemViewType and both position converters depend on
     * it, so changing it later would put list indices and adapter positions out of step.
     */
    private boolean hasTopHeader;
    /**
     * When true, each full bind rounds the row's corners and calls setCompact on the holder.
     */
    private boolean compactMode;
    private boolean allowVoting;
    private boolean autoPlayAudio;

    /**
     * Passed to every holder on full bind, so all rows share one map of expanded states.
     * replacePosts clears it so states stored for the old list do not carry over to new rows.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * The four flags have no setters, so they hold for the adapter's whole life. The adapter
     * starts with an empty post list, never null.
     */
    public PostAdapter(Context context, boolean hasTopHeader, boolean allowVoting, boolean autoPlayAudio, boolean compactMode) {
        this.context = context;
        this.posts = new ArrayList<>();
        this.compactMode = compactMode;
        this.hasTopHeader = hasTopHeader;
        this.allowVoting = allowVoting;
        this.autoPlayAudio = autoPlayAudio;
    }

    public void setItemListener(PostActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setTopicListener(TopicListener topicListener) {
        this.topicListener = topicListener;
    }


    /**
     * A null or empty list is ignored, and the posts already shown stay. Otherwise the contents
     * are copied into the existing list, expanded states are reset, and the whole list is redrawn.
     */
    public void replacePosts(List<Post> posts) {
        if (posts == null || posts.size() <= 0) {
            return;
        }
        this.posts.clear();
        this.posts.addAll(posts);
        expandedStates.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it do not notify the
     * RecyclerView.
     */
    public List<Post> getPosts() {
        return posts;
    }

    /**
     * Ignores null or empty input. Only position 0 is refreshed, which is the header row when
     * hasTopHeader is set.
     */
    public void updateTopics(List<TopicInfo> topics, int selectedTopicIndex){
        if(topics == null || topics.size() == 0) return;
        this.selectedTopicIndex = selectedTopicIndex;
        this.topics.clear();
        this.topics.addAll(topics);
        notifyItemChanged(0);
    }

    /**
     * Inserted rows start at the old list size, shifted by the header. For example, with a header
     * and 10 posts, appending 3 notifies an insert at adapter position 11 with a count of 3.
     */
    public void appendPosts(List<Post> newPosts) {
        if (newPosts == null || newPosts.size() <= 0) {
            return;
        }
        if ( posts != null) {
            int start = posts.size();
            posts.addAll(newPosts);
            int count = newPosts.size();
            notifyItemRangeInserted(toAdapterPosition(start), count);
        }
    }

    /**
     * Inserts at list index 0, which is adapter position 1 with a header. The range-changed call
     * covers that position through the end of the list. The rows below are then rebound and
     * receive their new positions, which bind passes to the holders.
     */
    public void addPostToTop(Post post) {
        posts.add(0, post);
        int pos = toAdapterPosition(0);
        notifyItemInserted(pos);
        notifyItemRangeChanged(pos, posts.size());
    }

    /**
     * Only the first post with a matching id is changed. An unknown id does nothing.
     */
    public void updateCommentCount(int postId, int commentCount) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post post = posts.get(i);
            if(post.getPostId() == postId){
                post.setComment_count(commentCount);
                notifyItemChanged(toAdapterPosition(i), "comment");
                break;
            }
        }
    }

    /**
     * Unlike the id-based updates, this changes every post by the user, not just the first. The
     * follow flag is stored as the string "1" or "0". The inline header offset matches
     * toAdapterPosition.
     */
    public void updateFollowState(@NonNull String userId, boolean isFollow) {
        int size = posts.size();
        for (int i = 0; i < size; i++) {
            Post post = posts.get(i);
            if (userId.equals(post.getUser_id())) {
                post.setIs_follow(isFollow ? String.valueOf(1) : String.valueOf(0));
                notifyItemChanged(hasTopHeader ? i + 1 : i, "follow");
            }
        }
    }

    /**
     * Copies the options, the total and the voted flag from a fresh copy of the post into the
     * stored post with the same id. The "vote" payload then calls bindVote only.
     */
    public void updateVoteOptions(Post post) {
        for (int i = 0; i < posts.size(); i++) {
            Post p = posts.get(i);
            if (post.getPostId() != p.getPostId()) {
                continue;
            }

            p.setVoteOptions(post.getVoteOptions());
            p.setVoteTotal(post.getVoteTotal());
            p.setHadVoted(post.getHadVoted());
            notifyItemChanged(toAdapterPosition(i), "vote");
            break;
        }
    }

    /**
     * Always marks the post as voted (1), whatever the result holds.
     */
    public void applyVoteResult(VoteResult voteResult) {
        for (int i = 0; i < posts.size(); i++) {
            Post p = posts.get(i);
            if (voteResult.getPostId() != p.getPostId()) {
                continue;
            }

            p.setVoteOptions(voteResult.getOptions());
            p.setVoteTotal(voteResult.getTotal());
            p.setHadVoted(1);
            notifyItemChanged(toAdapterPosition(i), "vote");
            break;
        }
    }

    /**
     * Finds the post by its audio url and skips posts that have no audio. Only the first match is
     * updated. url must be non-null, because equals is called on it.
     */
    public void updateAudioTime(String url, long duration) {
        for (int i = 0; i < posts.size(); i++) {
            Post p = posts.get(i);
            if (p.getAudio() == null || !url.equals(p.getAudio().getUrl())) {
                continue;
            }
            p.setCurrentAudioTime(duration);
            notifyItemChanged(toAdapterPosition(i), "audio_time");
            break;
        }
    }

    public void startVoiceAnimation(String audioUrl) {
        notifyAudioPayload(audioUrl, "start_voice_animation_payload");
    }

    public void pauseVoiceAnimation(String audioUrl) {
        notifyAudioPayload(audioUrl, "pause_voice_animation_payload");
    }

    public void stopVoiceAnimation(String audioUrl) {
        notifyAudioPayload(audioUrl, "stop_voice_animation_payload");
    }

    /**
     * Shared by the three voice-animation methods. Only the first post whose audio url matches
     * gets the payload, and the payload string must match a case in the payload onBindViewHolder.
     * A null audioUrl throws, because equals is called on it.
     */
    private void notifyAudioPayload(String audioUrl, String payload) {
        for (int i = 0; i < posts.size(); i++) {
            Post post = posts.get(i);
            if (post.getAudio() == null || !audioUrl.equals(post.getAudio().getUrl())) {
                continue;
            }
            notifyItemChanged(toAdapterPosition(i), payload);
            break;
        }
    }

    /**
     * Changes only the model and sends no notify, so a row already on screen keeps showing the old
     * state until it is next bound. The user id list is stored only for type 2. Other types keep
     * any ids already set.
     */
    public void updateAccessType(int postId, AccessType accessType) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post post = posts.get(i);
            if(post.getPostId() == postId){
                post.setAccessType(accessType.getType());
                if (accessType.getType() == 2) {
                    String specificIdsStr = joinUserIds(accessType.getSpecificIds());
                    post.setSpecificUserIds(specificIdsStr);
                }
                break;
            }
        }
    }
    /**
     * Joins with commas and adds no trailing separator. For example, ["a", "b", "c"] becomes
     * "a,b,c", and null or empty input becomes "".
     */
    private String joinUserIds(List<String> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return "";
        }

        StringBuilder specificIdsStr = new StringBuilder();

        for (int i = 0; i < userIds.size(); i++) {
            specificIdsStr.append(userIds.get(i));
            if (i < userIds.size() - 1) {
                specificIdsStr.append(",");
            }
        }

        return specificIdsStr.toString();
    }

    /**
     * Moves the count by one from its current value, for example 5 to 6 on a like. Each call
     * should match exactly one real toggle, because the stored is_like value is not checked first.
     */
    public void updateLikeState(int postId, boolean liked) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post data = posts.get(i);
            if(data.getPostId() == postId){
                if (liked){
                    data.setIs_like(String.valueOf(1));
                    data.setLike_count(data.getLike_count() + 1);
                }else {
                    data.setIs_like(String.valueOf(0));
                    data.setLike_count(data.getLike_count() - 1);
                }
                notifyItemChanged(toAdapterPosition(i), "like");
                break;
            }
        }
    }

    /**
     * Sets an absolute count, unlike updateLikeState, which steps it up or down by one.
     */
    public void setLikeCount(int postId, int count) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post data = posts.get(i);
            if(data.getPostId() == postId){
                data.setLike_count(count);
                notifyItemChanged(toAdapterPosition(i), "like");
                break;
            }
        }
    }

    /**
     * Adds one to the reward count and marks the post as rewarded. The "gift" payload then rebinds
     * only the reward button.
     */
    public void addRewardCount(int postId) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post data = posts.get(i);
            if(data.getPostId() == postId){
                data.setReward_count(data.getReward_count() + 1);
                data.setIs_reward(1);
                notifyItemChanged(toAdapterPosition(i), "gift");
                break;
            }
        }
    }

    /**
     * Sets is_love to the given type on every post by that user.
     */
    public void updateGreetState(String userId, int type) {
        int size = posts.size();
        for (int i = 0; i < size; i++) {
            Post data = posts.get(i);
            // Matches on the author inside getFrom(), or getUser_id() when a post has no author
            // data. All of that user's posts are updated.
            if (TextUtils.equals(data.getFromUserId(), userId)) {
                data.setIs_love(type);
                notifyItemChanged(toAdapterPosition(i), "greet");
            }
        }
    }


    /**
     * The "share" payload is handled by onBindExtra and not by a button-specific bind.
     */
    public void setShareCount(int postId, int count) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post data = posts.get(i);
            if(data.getPostId() == postId){
                data.setShare_count(count);
                notifyItemChanged(toAdapterPosition(i), "share");
                break;
            }
        }
    }

    /**
     * Matches on the post's user id, but the age is copied from the session user, not looked up
     * for userId. A post with no author data is skipped. If there is no session user, the age is
     * left unchanged but the row is still refreshed.
     */
    public void refreshUserAge(String userId) {
        int size = posts.size();
        for (int i = 0; i < size; i++) {
            if (!userId.equals(posts.get(i).getUser_id())) continue;
            FromBean from = posts.get(i).getFrom();
            if (from == null) continue;
            if (UserSession.getInstance().getUser() != null) {
                from.setAge(UserSession.getInstance().getUser().getAge());
            }
            notifyItemChanged(toAdapterPosition(i), "age");
        }
    }

    /**
     * Every post by the user with author data gets the new avatar. Posts whose getFrom() is null
     * are skipped and not notified.
     */
    public void updateAvatar(String uid, String icon) {
        int size = posts.size();
        for (int i = 0; i < size; i++) {
            if (!uid.equals(posts.get(i).getUser_id())) continue;
            FromBean from = posts.get(i).getFrom();
            if (from == null) continue;
            from.setAvatar(icon);
            notifyItemChanged(toAdapterPosition(i), "avatar_modified");
        }
    }

    /**
     * Removes only the first match and stops right away, so the stale size is never used after
     * removal. The range-changed call rebinds the rows that moved up, so their stored positions
     * stay correct.
     */
    public void removePost(int postId) {
        int size = posts.size();
        for(int i = 0; i < size; i++){
            Post data = posts.get(i);
            if(data.getPostId() == postId){
                posts.remove(i);
                int pos = toAdapterPosition(i);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, posts.size());
                break;
            }
        }
    }

    /**
     * Empty payloads, or the header row, go to super, which runs the full onBindViewHolder below.
     * Each payload is cast to String and applied in order when several were merged. Strings with
     * no matching case are ignored.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() <= 0 || holder instanceof TopicListHolder) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        Post post = posts.get(hasTopHeader ? position - 1 : position);
        if (holder instanceof BaseDynamicViewHolder) {
            int size = payloads.size();
            BaseDynamicViewHolder baseDynamicViewHolder = (BaseDynamicViewHolder) holder;
            for (int i = 0; i < size; i++) {
                String payload = (String) payloads.get(i);
                switch (payload) {
                    case "vote":
                        baseDynamicViewHolder.bindVote(post);
                        break;
                    case "audio_time":
                        baseDynamicViewHolder.bindVoice(post);
                        break;
                    case "start_voice_animation_payload":
                        baseDynamicViewHolder.startVoiceAnim();
                        break;
                    case "pause_voice_animation_payload":
                        baseDynamicViewHolder.pauseVoiceAnim();
                        break;
                    case "stop_voice_animation_payload":
                        baseDynamicViewHolder.resetVoiceAnim();
                        break;
                    case "avatar_modified":
                        baseDynamicViewHolder.bindAvatar(post);
                        break;
                    case "greet":
                        baseDynamicViewHolder.bindGreetButton(post, position);
                        break;
                    case "age":
                        baseDynamicViewHolder.bindAgeAndSex(post, position);
                        break;
                    case "gift":
                        baseDynamicViewHolder.bindRewardButton(post, position);
                        break;
                    case "share":
                        baseDynamicViewHolder.onBindExtra(post, position);
                        break;
                    case "like":
                        baseDynamicViewHolder.bindLikeButton(post, position);
                        break;
                    case "follow":
                        baseDynamicViewHolder.bindFollowButton(post, position);
                        break;
                    case "comment":
                        baseDynamicViewHolder.bindCommentButton(post, position);
                        break;
                    case "live_state":
                        baseDynamicViewHolder.bindOnlineStatus(post);
                        break;
                }
            }
        }
    }

    /**
     * The view type codes come from getItemViewType. Code 1 appears only when hasTopHeader is set.
     * Code 2, plain text, has no case of its own and goes to the default holder. The extra integer
     * arguments are passed to the holders unchanged.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.item_top_topic_rv, parent, false);
                return new TopicListHolder(view, topicListener);

            case 3:
                return new DynamicPictureVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, 2, allowVoting);

            case 4:
                return new DynamicPictureVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, 3, allowVoting);

            case 5:
                return new DynamicPictureVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, 2, allowVoting);

            case 6:
                // 一图
                return new DynamicOnePhotoViewHolder(inflater.inflate(R.layout.item_dynamic_one_photo, parent, false), context, allowVoting);

            case 7:
                // 二图、四图
                return new DynamicGroupPhotoViewHolder(inflater.inflate(R.layout.item_dynamic_group_photo, parent, false), context, 2, allowVoting);

            case 8:
                // 三图、五图及以上
                return new DynamicGroupPhotoViewHolder(inflater.inflate(R.layout.item_dynamic_group_photo, parent, false), context, 3, allowVoting);

            case 9:
                // 视频
                return new DynamicVideoViewHolder(inflater.inflate(R.layout.item_dynamic_video, parent, false), context, allowVoting);

            case 10:
                return new DynamicTextVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, allowVoting, 2);

            case 11:
                return new DynamicTextVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, allowVoting, 3);

            case 12:
                return new DynamicTextVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, allowVoting, 4);

            default:
                return new DynamicTextVoteViewHolder(inflater.inflate(R.layout.item_base_dynamic, parent, false), context, allowVoting);
        }
    }

    /**
     * Full bind. The header row gets the current topics. Any other row gets the post at the
     * converted index. The holder receives the adapter position, not the list index, along with
     * the shared expandedStates, the listener and the auto-play flag.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicListHolder) {
            bindTopicHolder((TopicListHolder) holder);
            return;
        }
        int pos = toDataPosition(position);
        Post post = posts.get(pos);
        if (holder instanceof BaseDynamicViewHolder) {
            if (compactMode) {
                // The rounding is applied only in compact mode. Since compactMode never changes,
                // every row in the adapter is treated the same way.
                AppUtils.setRoundCorner(holder.itemView, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5));
            }
            BaseDynamicViewHolder bindingHolder = (BaseDynamicViewHolder) holder;
            bindingHolder.setCompact(compactMode);
            bindingHolder.bind(context, itemListener, post, position, expandedStates, autoPlayAudio);
        }
    }


    /**
     * Hands the latest topics and the selected index to the nested adapter on each full bind of
     * the header row.
     */
    private void bindTopicHolder(TopicListHolder holder) {
        holder.topicAdapter.setTopics(topics, selectedTopicIndex);
    }

    /**
     * Adapter position to list index. With a header, adapter position 1 becomes index 0, and
     * without one the value is unchanged.
     */
    private int toDataPosition(int pos) {
        return hasTopHeader ? pos - 1 : pos;
    }

    /**
     * List index to adapter position, the inverse of toDataPosition. With a header, index 0
     * becomes adapter position 1.
     */
    private int toAdapterPosition(int pos) {
        return hasTopHeader ? pos + 1 : pos;
    }

    /**
     * Checked in order: images, then video, then vote, then plain text. For example, a post with 3
     * images and a vote gets 8, because images win. A text vote with 5 options, or a vote whose
     * type is neither 1 nor 2, falls through to 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasTopHeader && position <= 0) {
            return 1;
        }

        Post post = posts.get(hasTopHeader ? position - 1 : position);
        List<ImageBean> imgList = post.getImages();
        if (imgList != null && imgList.size() != 0) {
            if (imgList.size() == 1) {
                // 一图
                return 6;
            } else if (imgList.size() == 2 || imgList.size() == 4) {
                // 二图、四图
                return 7;
            } else {
                // 三图、五图及以上
                return 8;
            }
        } else if (post.getVideo() != null) {
            // 视频
            return 9;
        } else if (post.getVoteOptions() != null && post.getVoteOptions().getList() != null) {
            // For picture votes, 4 options map to 5 and 3 options map to 4. Any other count maps
            // to 3.
            if (isPictureVote(post)) {
                if (post.getVoteOptions().getList().size() == 4) {
                    // 四个选项的图片投票
                    return 5;
                } else if (post.getVoteOptions().getList().size() == 3) {
                    // 三个选项的图片投票
                    return 4;
                } else {
                    // 其余图片投票
                    return 3;
                }
            } else if (isTextVote(post)){
                if (post.getVoteOptions().getList().size() == 2) {
                    // 两个文本投票
                    return 10;
                }
                if (post.getVoteOptions().getList().size() == 3) {
                    return 11;
                }
                if (post.getVoteOptions().getList().size() == 4) {
                    return 12;
                }
            }
        }

        // 没有图多（图片、视频）信息的，全部为纯文本
        return 2;
    }

    /**
     * Vote type 2 is treated as a picture vote and vote type 1 as a text vote.
     */
    private boolean isPictureVote(Post post) {
        return post.getVoteType() == 2;
    }

    private boolean isTextVote(Post post) {
        return post.getVoteType() == 1;
    }

    /**
     * Adds one row for the header when hasTopHeader is set.
     */
    @Override
    public int getItemCount() {
        if (hasTopHeader) {
            return posts.size() + 1;
        }
        return posts.size();
    }


    /**
     * Builds a nested two-column grid of topics once per holder. Topic clicks go to the
     * TopicListener given at creation, so setTopicListener must be called before the header holder
     * is created to have any effect on it.
     */
    private static class TopicListHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TopTopicAdapter topicAdapter;

        TopicListHolder(@NonNull View itemView, TopicListener listener) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_topic);
            GridLayoutManager layoutManager =new GridLayoutManager(itemView.getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            topicAdapter = new TopTopicAdapter(itemView.getContext());
            topicAdapter.setOnTopicClickListener(listener);
            recyclerView.setAdapter(topicAdapter);
        }

    }


    /**
     * A linear scan that returns the first post with a matching id, or null if none matches.
     */
    public Post getPostById(int postId) {
        for(int i = 0; i < posts.size(); i++){
            if(postId == posts.get(i).getPostId()){
                return posts.get(i);
            }
        }
        return null;
    }
    /**
     * The callbacks handed to each post holder in bind, plus the photo click callback inherited
     * from GroupPhotoAdapter.OnPhotoClickListener.
     */
    public interface PostActionListener extends GroupPhotoAdapter.OnPhotoClickListener {
        void onUserClick(String userId, Post post);

        void onAudioPlay(AudioInfo audioInfo);

        void onVideoPlay(DynamicVideoInfo dynamicVideoInfo);

        void onTopicClick(TopicInfo topicInfo);

        void onFollowClick(Post post, int pos);

        void onPostClick(Post post, int pos);

        void onRewardClick(Post post, int pos);

        void onLikeClick(Post post, int pos);

        void onMessageClick(String userId, int sex);

        void onGreetClick(Post post, int pos);

        void onCommentClick(Post post, int pos);
        void onVoteClick(int postId, int optionId);
        void onMoreClick(View view, Post post);

        void onImageClick(List<String> urls, int index);


    }




}
