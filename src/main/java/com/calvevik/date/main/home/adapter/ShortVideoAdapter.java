/*
 * Backs a short-video feed that is scrolled in a RecyclerView. It keeps the list of ShortVideoInfo
 * items, creates and binds ShortVideoViewHolder rows, and forwards attach and detach events to the
 * holders so that what they do follows what is on screen. Callers fill the list through
 * replaceVideos or appendVideos. The first non-empty replace also pre-inflates up to three
 * holders, and createItemViewHolder hands these out before it inflates new ones. Later changes to
 * follow, like, share, comment or live state edit the model in place and then notify with a String
 * payload, which onBindViewHolder turns into a partial rebind. The adapter is also a preload
 * provider: it turns each item into a cover image request and a video download request.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.ui.ExoRecyclerView;
import com.calvevik.date.main.home.viewholder.ShortVideoViewHolder;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.preload.BasePreloader;
import com.calvevik.date.utils.FrescoUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * function: 短视频列表的适配器
 */

public class ShortVideoAdapter extends BaseLoadAdapter implements BasePreloader.PreloadProvider<ShortVideoInfo> {

    /**
     * Together with FeatureFlags.isTestMode, this picks the item layout, and it is passed to every
     * holder.
     */
    private boolean isMainFeed;
    /**
     * Backing list for all content rows. getVideoList and getVideos return this same instance, so
     * a caller that edits it must also notify the adapter.
     */
    private List<ShortVideoInfo> videos;
    private final Context adapterContext;
    /**
     * Typed reference to the list given to the base constructor; holders and the first-visible
     * play and pause helpers need it as an ExoRecyclerView.
     */
    private ExoRecyclerView videoRecyclerView;
    private VideoActionListener actionListener;
    private boolean showFollow;
    /**
     * Holders inflated ahead of time. createItemViewHolder polls from here until it is empty, then
     * inflates normally.
     */
    private LinkedList<ShortVideoViewHolder> holderPool;
    /**
     * Makes sure the pool is built once, on the first non-empty replaceVideos, and not on later
     * replaces.
     */
    private boolean poolCreated = false;

    /**
     * Preloader hook that turns an item into a video download request.
     */
    @Override
    public DownloadRequest toDownloadRequest(ShortVideoInfo shortVideoInfo) {
        return buildVideoDownloadRequest(shortVideoInfo);
    }

    /**
     * Preloader hook that turns an item into a cover image request.
     */
    @Override
    public ImageRequest toImageRequest(ShortVideoInfo shortVideoInfo) {
        return buildCoverRequest(shortVideoInfo);
    }

    public ShortVideoAdapter(Context context, ExoRecyclerView recyclerView, boolean isMainFeed,boolean showFollow) {
        super(context, recyclerView);
        this.adapterContext = context;
        this.videoRecyclerView = recyclerView;
        videos = new ArrayList<>();
        this.showFollow=showFollow;
        this.isMainFeed = isMainFeed;
    }

    public List<ShortVideoInfo> getVideoList() {
        return videos;
    }

    /**
     * Inflates size holders against the base class's recyclerView as parent (attachToRoot false,
     * so only layout params are taken from it) and queues them. Each call starts a new pool.
     */
    private void createViewHolders(int size) {
        holderPool = new LinkedList<>();
        int layoutResId = FeatureFlags.isTestMode && !isMainFeed ? R.layout.item_short_video_layout_transparent : R.layout.item_short_video_layout;
        for (int i = 0; i < size; i++) {
            ShortVideoViewHolder viewHolder = new ShortVideoViewHolder(LayoutInflater.from(adapterContext).inflate(layoutResId, recyclerView, false), videoRecyclerView, actionListener, isMainFeed,showFollow, this);
            holderPool.add(viewHolder);
        }
    }

    /**
     * Stores the listener for all item actions. Pooled holders get it again when they are handed
     * out, so setting it after the pool is built still reaches them.
     */
    public void setOnLoadMoreListener(VideoActionListener onLoadMoreListener) {
        this.actionListener = onLoadMoreListener;
    }

    /**
     * Null or empty input does nothing, so an empty page never clears the feed. Otherwise all old
     * rows are removed in one range event and the new ones are inserted from 0.
     */
    public void replaceVideos(List<ShortVideoInfo> shortVideoInfos) {
        if (shortVideoInfos != null && shortVideoInfos.size() > 0) {
            if (!poolCreated) {
                poolCreated = true;
                // Pool size is capped at three. For example, a first page of 10 videos
                // pre-inflates 3 holders, and a first page of 2 pre-inflates 2.
                createViewHolders(Math.min(shortVideoInfos.size(), 3));
            }
            int beforeSize = videos.size();
            // Skipping this when the list is empty avoids sending a zero-length removal event.
            if (beforeSize > 0) {
                videos.clear();
                notifyItemRangeRemoved(0, beforeSize);
            }

            videos.addAll(shortVideoInfos);
            notifyItemRangeInserted(0, videos.size());
        }
    }

    public List<ShortVideoInfo> getVideos() {
        return videos;
    }

    /**
     * Inserts after the current last item. For example, with 10 videos and 5 new ones, positions
     * 10 to 14 are notified.
     */
    public void appendVideos(List<ShortVideoInfo> shortVideoInfos) {
        if (shortVideoInfos != null && shortVideoInfos.size() > 0) {
            int beforeSize = videos.size();
            videos.addAll(shortVideoInfos);
            notifyItemRangeInserted(beforeSize, shortVideoInfos.size());
        }
    }

    /**
     * Calls the same onViewAttached hook that window attach triggers, but on demand, for the row
     * at the first visible position. Nothing happens if there is no layout manager, no visible
     * row, or no holder yet at that position. The layout manager must be a LinearLayoutManager or
     * the cast throws.
     */
    public void playFirstVisible() {
        LinearLayoutManager lm = (LinearLayoutManager) videoRecyclerView.getLayoutManager();
        if (lm != null) {
            int position = lm.findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder holder = videoRecyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof ShortVideoViewHolder) {
                    ((ShortVideoViewHolder) holder).onViewAttached();
                }
            }
        }
    }

    /**
     * Counterpart of playFirstVisible: calls onViewDetached on the first visible holder, with the
     * same null and no-position guards.
     */
    public void pauseFirstVisible() {
        LinearLayoutManager lm = (LinearLayoutManager) videoRecyclerView.getLayoutManager();
        if (lm != null) {
            int position = lm.findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder holder = videoRecyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof ShortVideoViewHolder) {
                    ((ShortVideoViewHolder) holder).onViewDetached();
                }
            }
        }
    }

    /**
     * Pooled holders come first. Each one gets the current listener before it is returned, because
     * it was built with whatever listener existed at pool time. Once the pool is empty, or was
     * never built, a fresh holder is inflated with the parent as the source of its layout params.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        if (holderPool != null) {
            ShortVideoViewHolder viewHolder = holderPool.poll();
            if (viewHolder != null) {
                viewHolder.setListener(actionListener);
                return viewHolder;
            }
        }
        int layoutResId = FeatureFlags.isTestMode && !isMainFeed ? R.layout.item_short_video_layout_transparent : R.layout.item_short_video_layout;
        return new ShortVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false), videoRecyclerView, actionListener, isMainFeed,showFollow, this);
    }

    /**
     * A non-empty payload list means partial rebinds only. Each payload must be a String set by
     * this class's notify calls; other types fail the cast, and unknown strings are ignored. With
     * no payloads, the base adapter's full bind runs.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() > 0) {
            ShortVideoInfo video = videos.get(position);
            ShortVideoViewHolder shortVideoHolder = (ShortVideoViewHolder) holder;
            for (int i = 0, size = payloads.size(); i < size; i++) {
                String payload = (String) payloads.get(i);
                if ("comment".equals(payload)) {//评论
                    shortVideoHolder.bindComment(adapterContext, video);
                } else if ("video_follow".equals(payload)) {//关注
                    shortVideoHolder.bindFollow(video);
                } else if ("share_video".equals(payload)) {//分享
                    shortVideoHolder.bindShare(adapterContext, video);
                } else if ("like_video".equals(payload)) {//点赞
                    shortVideoHolder.bindLike(video);
                } else if ("play_like_anim".equals(payload)) {//点赞动画
                    shortVideoHolder.playLikeAnim();
                }else if("live_state".equals(payload)){//直播状态
                    shortVideoHolder.bindLiveState(video.getFrom());
                    shortVideoHolder.bindFollow(video);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Full bind of one row; the position is passed on to the holder together with the model.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ShortVideoViewHolder) {
            ShortVideoViewHolder shortVideoHolder = (ShortVideoViewHolder) viewHolder;
            ShortVideoInfo videoModel = videos.get(position);
            shortVideoHolder.bind(adapterContext, videoModel, position);
        }
    }

    /**
     * Every content row shares one view type.
     */
    @Override
    protected int getContentViewType(int position) {
        return 1;
    }

    @Override
    public int getContentItemCount() {
        return videos != null ? videos.size() : 0;
    }

    /**
     * Returns null for a position out of range instead of throwing.
     */
    public ShortVideoInfo getVideo(int position) {
        if (videos != null && position >= 0 && position < videos.size()) {
            return videos.get(position);
        }
        return null;
    }

    /**
     * Removes every item with this id, which must not be null. Each match is notified at its
     * position in the list as already shrunk: the k-th match, found at original index i, has k-1
     * earlier rows gone. For example, matches at 2 and 5 are notified as removals at 2 and then 4.
     * The list itself is changed afterwards with one removeAll.
     */
    public void removeVideoById(String id) {
        List<ShortVideoInfo> removeList = new ArrayList<>();
        int min = -1;
        for (int i = 0, size = videos.size(); i < size; i++) {
            ShortVideoInfo model = videos.get(i);
            if (model != null && id.equals(model.getId())) {
                if (min == -1) {
                    min = i;
                }
                removeList.add(model);
                notifyItemRemoved(i - removeList.size() + 1);

            }
        }

        if (removeList.size() > 0) {
            videos.removeAll(removeList);
        }

        if (min != -1) {
            // Rebinds rows from the first removed position onward, because the positions given to
            // those holders have shifted.
            notifyItemRangeChanged(min, videos.size());
        }
    }

    /**
     * function: 用户关注或者取消关注时更新人的关注状态，并通知列表刷新数据
     */

    public void updateFollowState(boolean isFollow, String userId) {
        // Updates every video by userId, not just the first, since one author can appear several
        // times. userId must not be null. is_follow is stored as the string "1" or "0".
        if (videos != null && videos.size() > 0) {
            for (int i = 0, size = videos.size(); i < size; i++) {
                ShortVideoInfo model = videos.get(i);
                if (model != null) {
                    FromBean from = model.getFrom();
                    if (from != null) {
                        if (userId.equals(from.getUser_id())) {
                            model.setIs_follow(isFollow ? "1" : "0");
                            notifyItemChanged(i, "video_follow");
                        }
                    }

                }
            }
        }
    }

    /**
     * function: 根据作品id获取指定作品在列表中的索引（从0开始)
     *
     * @param postId:作品id
     * @return int index:索引位置
     */

    public int indexOfVideo(String postId) {
        // Returns the first matching index, or -1 when there is no match, when the list is null,
        // or when the id is empty.
        int index = -1;
        if (videos != null && !TextUtils.isEmpty(postId)) {
            for (int i = 0, size = videos.size(); i < size; i++) {
                ShortVideoInfo model = videos.get(i);
                if (postId.equals(model.getId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * function： 评论发生改变后刷新到具体item中
     *
     * @param index: 需要刷新具体item的索引
     */

    public void notifyCommentChanged(int index) {
        // Leaves the model alone: the caller updates the comment data, and this only sends the
        // "comment" payload. Indexes out of range are ignored.
        if (index >= 0 && index < videos.size()) {
            notifyItemChanged(index, "comment");
        }

    }

    /**
     * function: 通知单个视频作品的分享数增加
     */

    public void addShareCount(int index, String videoId, int increment) {
        // index only works as a range check. The increment, which may be negative, is applied to
        // every item whose id equals videoId.
        if (index >= 0 && index < videos.size()) {
            for (int i = 0, size = videos.size(); i < size; i++) {
                ShortVideoInfo model = videos.get(i);
                if (model != null && videoId.equals(model.getId())) {
                    model.setShare_count(model.getShare_count() + increment);
                    notifyItemChanged(i, "share_video");
                }
            }
        }
    }

    /**
     * function: 更新点赞状态
     */

    public void updateLikeState(int index, boolean isLike, String videoId, boolean listenerBroadcast) {
        // As with shares, index only gates the call, and every item with videoId is updated. With
        // listenerBroadcast true, the count changes here only if the publisher's sex differs from
        // the current user's and the local flag disagrees with isLike. For example, a local "0"
        // with isLike true turns a count of 12 into 13, while a local "1" with isLike true leaves
        // it at 12. With listenerBroadcast false, only the flag is written.
        if (index >= 0 && index < videos.size()) {
            for (int i = 0, size = videos.size(); i < size; i++) {
                ShortVideoInfo model = videos.get(i);
                if (model != null && videoId.equals(model.getId())) {
                    if (listenerBroadcast) {
                        FromBean from = model.getFrom();
                        if (from != null) {
                            //需根据发布者性别才能判断是否需要更新点赞数量
                            int targetSex = from.getSex();//视频发布者性别
                            // Needs a logged-in user, since getUser() is dereferenced directly.
                            int selfSex = UserSession.getInstance().getUser().getSex();//当前用户自身性别
                            if (targetSex != selfSex) {
                                boolean itemLiked = "1".equals(model.getIs_like());//标识该视频作品本地点赞态
                                if (itemLiked == isLike) {
                                    Log.i("sws", "当前点赞状态已同步===>");
                                } else {
                                    int count = model.getLike_count();
                                    if (isLike) {
                                        count++;
                                        model.setLike_count(count);
                                    } else {
                                        count--;
                                        model.setLike_count(count);
                                    }
                                }
                            }
                        }
                    }
                    // The flag is written after the count check, so the next call compares against
                    // the new state.
                    model.setIs_like(isLike ? "1" : "0");//更新自身点赞状态
                    //刷新item
                    notifyItemChanged(i, "like_video");
                }
            }


        }

    }

    /**
     * Lets each holder react when its row enters the window; the base handling runs first.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ShortVideoViewHolder) {
            ((ShortVideoViewHolder) holder).onViewAttached();
        }

    }

    /**
     * Lets each holder react when its row leaves the window; the base handling runs first.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ShortVideoViewHolder) {
            ((ShortVideoViewHolder) holder).onViewDetached();
        }
    }

    /**
     * Clears the live room on every video by ownerId, then rebinds its live badge and follow view.
     * index only gates the call, and an empty owner id does nothing.
     */
    public void clearLiveRoom(int index, String ownerId) {
        if (index >= 0 && index < videos.size() && !TextUtils.isEmpty(ownerId)) {
            for (int i = 0, size = videos.size(); i < size; i++) {
                ShortVideoInfo model = videos.get(i);
                if (model != null) {
                    FromBean from = model.getFrom();
                    if (from != null) {
                        if (ownerId.equals(from.getUser_id())) {
                            from.setLive_room(null);
                            notifyItemChanged(i, "live_state");
                        }

                    }
                }
            }
        }

    }

    /**
     * Preload provider: gives the single item at position, or an empty list when position is past
     * the end.
     */
    @NonNull
    @Override
    public List<ShortVideoInfo> getItemsAt(int position) {
        return videos != null && position < videos.size() ? Collections.singletonList(videos.get(position)) : Collections.emptyList();
    }

    public ImageRequest buildCoverRequest(ShortVideoInfo video) {
        return FrescoUtils.buildImageRequest(video.getCover());
    }

    /**
     * The download is keyed by the video id as a string, and its URI is parsed from the video URL.
     */
    public DownloadRequest buildVideoDownloadRequest(ShortVideoInfo video) {
        return new DownloadRequest.Builder(String.valueOf(video.getId()), Uri.parse(video.getUrl())).build();
    }

    /**
     * Item actions that holders report back to the screen. The implementation is set through
     * setOnLoadMoreListener and given to every holder.
     */
    public interface VideoActionListener {

        void onAvatarAction(int position);

        void onChatAction(int position);

        void onLikeAction(int position);

        void onUserInfoAction(int position);

        /** showCommentInput: open the comment input directly instead of the comment list. */
        void onCommentAction(int position, boolean showCommentInput);

        void onFollowAction(int position);

        void onShareAction(int position);

    }


}
