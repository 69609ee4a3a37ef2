/*
 * Shows a user's short videos in a three-column grid, fetched page by page from the server. When
 * UserSession.isAccountChanged(userId) is false, up to three locally stored videos that failed to
 * publish are added at the top. The lazy first load calls loadShortVideos(false), and its success
 * handler either loads those local videos or registers the operation observer straight away. After
 * that, app-wide bus events drive upload progress, upload completion, deletion and reload; like
 * events adjust counts and follow events set follow flags. The adapter rows, localVideoEntities,
 * totalCount, page and the ShortVideoCache copy are shared state that these handlers keep in step,
 * and onDestroy removes the forever-observers and clears the cache.
 */
package com.calvevik.date.main.me.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.SchedulerTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.upload.VideoUploadManager;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.repository.VideoRepository;
import com.calvevik.date.eventbus.ShortVideoEvent;
import com.calvevik.date.eventbus.VideoOperationEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.UserDetailShortVideoBean;
import com.calvevik.date.main.home.shortvideo.PersonalShortVideoActivity;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.main.home.videorecord.VideoRecordActivity;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.me.adapter.UserDetailShortVideoAdapter;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.SpaceItemDecoration;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PersonalShortVideoFragment extends BaseDataFragment {

    private RecyclerView                    recyclerView;
    private UserDetailShortVideoAdapter     adapter;
    private String                          userId;
    private boolean                         fromLiveRoom;
    /**
     * Subscription to the local video query, saved on subscribe and disposed on the first emission
     * so the local list is read only once.
     */
    private Disposable                      loadDisposable;
    /**
     * Sent as the request limit; a page with fewer items than this ends load-more.
     */
    private int                             pageSize = 20;
    private TextView                        totalCountView;
    /**
     * Every failed-publish entity returned by the repository, which can be more than the three
     * rows shown; onItemClick looks entities up here and removeLocalEntity keeps it in step with
     * deletions and completed uploads.
     */
    private List<VideoEntity>               localVideoEntities;
    /**
     * Copied from the latest non-empty response and stored into ShortVideoCache after each load.
     */
    private long                            endTime  = 0;
    /**
     * 1-based page number; raised before a load-more request and lowered again if that request
     * fails.
     */
    private int                             page     = 1;
    /**
     * Server total, -1 until a first page with items arrives; it can drift negative after deletes,
     * which updateTotalCount shows as 0.
     */
    private int                             totalCount = -1;
    private VideoRepository                 videoEntityDao;
    private ImageView                       publishButton;
    private boolean                         showPublishButton;
    private final Interpolator interpolator    = new FastOutSlowInInterpolator();
    /**
     * True only while the hide animation runs, so further downward scrolls do not restart it.
     */
    private       boolean                   publishAnimating = false;
    /**
     * Guards against adding operationObserver twice, because several load paths call
     * registerOperationObserver.
     */
    private       boolean                   operationObserverRegistered;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setTag(2);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * Missing arguments fall back to an empty userId and false; with an empty userId,
     * onUserFollowChanged ignores every event.
     */
    @Override
    protected void parseArguments(Bundle arguments) {
        userId = arguments.getString("user_id", "");
        fromLiveRoom = arguments.getBoolean("from_live_room", false);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_dynamic_layout, container, false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_user_detail_short_video);
    }

    /**
     * When isAccountChanged(userId) is true, the hint text changes and both publish views are
     * hidden; the click listener is attached in either case.
     */
    @Override
    protected void onEmptyViewReady() {
        ImageView publishButton = (ImageView) findView(R.id.dynamic_empty_publish_iv);
        publishButton.setImageResource(R.drawable.icon_short_video_publish);
        TextView tvHint = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        if (UserSession.getInstance().isAccountChanged(userId)) {
            tvHint.setText(getString(R.string.no_video_hint));
            findView(R.id.dynamic_empty_publish_indicator_iv).setVisibility(View.GONE);
            findView(R.id.dynamic_empty_publish_iv).setVisibility(View.GONE);
        } else {
            tvHint.setText(getString(R.string.no_short_video_hint));
            findView(R.id.dynamic_empty_publish_indicator_iv).setVisibility(View.VISIBLE);
        }
        publishButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openVideoRecord();
            }
        });
        ImageView iv = (ImageView) findView(R.id.empty_page_iv);
        iv.setImageResource(R.drawable.no_live);
    }

    /**
     * Opens the video recording page, unless this page was opened from a live room.
     */
    private void openVideoRecord() {
        if (fromLiveRoom) {
            ToastUtils.show(getString(R.string.unable_to_jump_to_live_room));
            return;
        }
        VideoRecordActivity.start(requireActivity());
    }

    /**
     * Setting showPublishButton to false here also stops onDataLoaded from adding the scroll
     * listener that slides the button.
     */
    @Override
    protected void onContentReady() {
        recyclerView = (RecyclerView) findView(R.id.rv_user_detail_short_video);
        totalCountView = (TextView) findView(R.id.tv_user_detail_short_video_total);
        publishButton = (ImageView) findView(R.id.frag_list_short_video_publish_iv);
        showPublishButton = true;
        if (UserSession.getInstance().isAccountChanged(userId)) {
            showPublishButton = false;
            publishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the grid and the load-more hooks and shows the loading page; the first request is
     * made later, in onFirstLoad.
     */
    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = (int) getResources().getDimension(R.dimen.sw_dp_1);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        adapter = new UserDetailShortVideoAdapter(requireActivity());
        recyclerView.setAdapter(adapter);
        setupAdapterCallbacks();
        Logger.debug("initData===");
        showLoading();
    }

    @Override
    protected void onFirstLoad() {
        loadShortVideos(false);
    }

    /**
     * The message-event observer is tied to this fragment's lifecycle, but the like observer uses
     * observeForever and stays registered until onDestroy removes it.
     */
    @Override
    protected void onDataLoaded() {
        if (showPublishButton) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // Moves of 5 pixels or less are ignored as jitter. For example, dy = 8
                            // hides a visible button that is not already animating, dy = -12 shows
                            // a hidden one, and dy = -3 does nothing.
                            boolean isSignificantDelta = Math.abs(dy) > 5;
                            if (isSignificantDelta) {
                                if (dy > 0 && !publishAnimating && publishButton.getVisibility() == View.VISIBLE) {
                                    hidePublishButton(publishButton);
                                } else if (dy < 0 && publishButton.getVisibility() != View.VISIBLE) {
                                    showPublishButtonAnimated(publishButton);
                                }
                            }
                        }
                    });
        }
        publishButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openVideoRecord();
            }
        });
        adapter.setOnItemChildClickListener((com.chad.library.adapter.base.listener.OnItemChildClickListener) (baseQuickAdapter, view, position) -> PersonalShortVideoFragment.this.onItemChildClick(baseQuickAdapter, view, position));
        adapter.setOnItemClickListener((com.chad.library.adapter.base.listener.OnItemClickListener) (baseQuickAdapter, view, position) -> PersonalShortVideoFragment.this.onItemClick(baseQuickAdapter, view, position));
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, PersonalShortVideoFragment.this::onUserFollowChanged);
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_like_action").observeForever(likeObserver);
    }

    private void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (view.getId() == R.id.item_user_detail_short_video_del_iv) {
            confirmDeleteVideo(position);
        }
    }

    /**
     * For a local row, taps are ignored while it publishes; otherwise the full entity is found by
     * local id, the row is marked publishing and redrawn, and the entity is queued if the upload
     * manager is busy or submitted directly if it is not.
     */
    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        ShortVideoInfo shortVideoInfo = adapter.getData().get(position);
        if (shortVideoInfo.isLocalVideo) {
            if (shortVideoInfo.isPublishing) {
                return;
            }
            VideoEntity videoEntity = null;
            // If no entity matches, nothing is marked or uploaded.
            int n = localVideoEntities.size();
            for (int i = 0; i < n; ++i) {
                VideoEntity entity = localVideoEntities.get(i);
                if (entity.mId == shortVideoInfo.mVideoLocalId) {
                    videoEntity = entity;
                    break;
                }
            }
            if (videoEntity != null) {
                shortVideoInfo.isPublishing = true;
                adapter.notifyItemChanged(position);
                if (VideoUploadManager.getInstance().isRunning()) {
                    VideoUploadManager.getInstance().addPendingVideo(videoEntity);
                } else {
                    VideoUploadManager.getInstance().submitVideo(videoEntity);
                }
            }
        } else {
            // Local rows are placed ahead of server rows, so subtracting their count gives the
            // index among server videos. With 2 local rows, tapping position 5 passes offset 3
            // together with the current page.
            int offset = position - countLocalRows();
            PersonalShortVideoActivity.startWithPosition(requireContext(), userId, offset, page);
        }
    }

    /**
     * Slides the button down by its own height and leaves it INVISIBLE at the end, which is the
     * state the scroll listener checks before sliding it back. A cancelled animation only clears
     * the flag.
     */
    private void hidePublishButton(ImageView publishButton) {
        ViewCompat.animate(publishButton)
                .translationY(publishButton.getHeight())
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        publishAnimating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        publishAnimating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        publishAnimating = false;
                        view.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    /**
     * The view is made visible before animating so the slide back is seen. The listener is cleared
     * because the animator keeps the last listener, and the hide listener would otherwise make the
     * button invisible again when this animation ends.
     */
    private void showPublishButtonAnimated(ImageView publishButton) {
        publishButton.setVisibility(View.VISIBLE);
        ViewCompat.animate(publishButton)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    /**
     * Held in a field so onDestroy can remove the same instance from the bus.
     */
    private final Observer<ShortVideoEvent> likeObserver = this::onShortVideoEvent;

    private void onShortVideoEvent(ShortVideoEvent event) {
        // Only action 2 is handled; other like-bus actions are ignored.
        if (event.action == 2) {
            applyLikeEvent(event);
        }
    }

    /**
     * Finds the row by passing getItemPosition a probe that carries only the event's video id. The
     * like count changes only when the poster's sex differs from the signed-in user's and the
     * event state differs from the row's. For example, like_count 10 with is_like "0" and an event
     * with isLike true gives 11; an event matching the current state leaves 10. The is_like flag
     * is set for any found row, even when from is null.
     */
    private void applyLikeEvent(ShortVideoEvent event) {
        ShortVideoInfo filter = new ShortVideoInfo();
        filter.setId(event.videoId);
        int n = adapter.getItemPosition(filter);
        if (n != -1) {
            ShortVideoInfo video = adapter.getItem(n);
            if (video != null) {
                int likeCount = video.getLike_count();
                String isLikeStr = video.getIs_like();
                boolean isLike = "1".equals(isLikeStr);
                FromBean from = video.getFrom();
                if (from != null) {
                    int sex = from.getSex();
                    int mySex = UserSession.getInstance().getUser().getSex();
                    boolean availableChange = sex != mySex;
                    if (availableChange) {
                        if (event.isLike != isLike) {
                            if (event.isLike) {
                                ++likeCount;
                            } else {
                                --likeCount;
                            }
                            video.setLike_count(likeCount);
                        } else {
                            Log.i("sws", "点赞状态已同步===>");
                        }
                    }
                }
                video.setIs_like(event.isLike ? "1" : "0");
                adapter.notifyItemChanged(n);
            }
        }
    }

    /**
     * Only events for this page's userId are applied: action 7 sets every row's is_follow to "1"
     * and action 8 sets it to "0". Other actions change nothing, and no rows are redrawn here.
     */
    private void onUserFollowChanged(Event<MsgEventInfo> event) {
        if (event == null) return;
        final MsgEventInfo info = event.peekContent();
        if (info == null) return;
        String targetUserId = info.userId;
        if (TextUtils.isEmpty(userId)) return;
        if (!userId.equals(targetUserId)) return;
        int actionType = info.actionType;
        List<ShortVideoInfo> data = adapter.getData();
        switch (actionType) {
            case 7:
                for (ShortVideoInfo item : data) {
                    item.setIs_follow("1");
                }
                break;
            case 8:
                for (ShortVideoInfo item : data) {
                    item.setIs_follow("0");
                }
                break;
        }
    }

    /**
     * Handles bus operation types 4 (a server video was deleted), 6 (reload the first page), 2
     * (upload progress) and 3 (upload finished). It is registered with observeForever, so it can
     * fire after the activity is gone, which the first check guards against.
     */
    private final Observer<VideoOperationEvent> operationObserver = new Observer<VideoOperationEvent>() {

        @Override
        public void onChanged(VideoOperationEvent event) {
            handleOperationEvent(event);
        }

        public void handleOperationEvent(VideoOperationEvent event) {
            if (isActivityUnavailable()) return;
            // Only the first server row with the deleted id is removed. The empty page appears
            // once the total reaches zero or below and no local entities remain; for example, a
            // total of 1 with no local entities drops to 0 and shows it.
            if (event.type == 4) {
                List<ShortVideoInfo> videoInfoList = adapter.getData();
                //遍历列表，查找并删除线上视频
                int videoInfoSize = videoInfoList.size();
                for (int i = 0; i < videoInfoSize; ++i) {
                    ShortVideoInfo shortVideoInfo = videoInfoList.get(i);
                    if (!shortVideoInfo.isLocalVideo && event.videoServiceId.equals(shortVideoInfo.getId())) {
                        adapter.removeAt(i);
                        int localVideoSize = localVideoEntities != null ? localVideoEntities.size() : 0;
                        totalCount -= 1;
                        if (totalCount <= 0 && localVideoSize == 0) {
                            showEmpty2();
                        }
                        updateTotalCount(totalCount);
                        break;
                    }
                }
                return;
            } else if (event.type == 6) {
                loadShortVideos(false);
                return;
            }
            // For the remaining types the local row is matched by local id, and the event's
            // progress is copied into that row before branching.
            List<ShortVideoInfo> videoInfoList = adapter.getData();
            int localVideoId = event.mLocalVideoId;
            ShortVideoInfo found = null;
            int foundIndex = -1;
            int infoSize = videoInfoList.size();
            for (int i = 0; i < infoSize; ++i) {
                found = videoInfoList.get(i);
                if (found.isLocalVideo && found.mVideoLocalId == localVideoId) {
                    foundIndex = i;
                    found.mPublishProgress = event.uploadProgress;
                    break;
                }
            }
            // Progress only redraws the matched row, and only when it is on this page.
            if (event.type == 2) {
                if (foundIndex != -1) {
                    adapter.notifyItemChanged(foundIndex);
                }
            } else if (event.type == 3) {
                Logger.debug("VIDEO_UPLOAD_COMPLETE_EVENT===");
                if (event.success) {
                    if (found != null) {
                        found.isPublishing = false;
                    }
                    if (foundIndex != -1) {
                        // The local entity and row must be removed before the insert below, so
                        // that the local row count points just past the local rows that remain.
                        // With 2 local entities and one finishing, the published video goes in at
                        // index 1.
                        removeLocalEntity(found.mVideoLocalId);
                        adapter.removeAt(foundIndex);
                        adapter.addData(countLocalRows(), event.mVideoInfo);
                        // Every row is rebound because the removal and insert shift positions
                        // across the list.
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        totalCount += 1;
                        List<ShortVideoInfo> cached = ShortVideoCache.getInstance().getVideoList();
                        if (cached != null) {
                            // The published video is added at the head of the cache, matching its
                            // newest-first place among server rows.
                            cached.add(0, event.mVideoInfo);
                        }
                        refreshTotalCount();
                    } else {
                        List<ShortVideoInfo> adapterData = adapter.getData();
                        if (adapterData.size() > 0) {
                            boolean exist = false;
                            int listSize = adapterData.size();
                            for (int j = 0; j < listSize; ++j) {
                                ShortVideoInfo shortVideoInfo = adapterData.get(j);
                                if (!shortVideoInfo.isLocalVideo) {
                                    if (shortVideoInfo.getId().equals(event.mVideoInfo.getId())) {
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                            if (exist) {
                                return;
                            }
                            adapter.addData(0, event.mVideoInfo);
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        } else {
                            List<ShortVideoInfo> videoInfos = new ArrayList<>(1);
                            videoInfos.add(event.mVideoInfo);
                            adapter.setList(videoInfos);
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                        totalCount += 1;
                        cacheNewVideo(event);
                        // The content view is shown in case the page was on its empty view before
                        // this first video arrived.
                        showContent();
                        refreshTotalCount();
                    }
                } else {
                    if (found != null) {
                        found.isPublishing = false;
                    }
                    if (foundIndex != -1) {
                        adapter.notifyItemChanged(foundIndex);
                    }
                }
                // The result toast is shown only for uploads that had a local row on this page.
                if (foundIndex != -1) {
                    ToastUtils.show(getString(event.success ? R.string.upload_success : R.string.upload_fail));
                }
            }
        }
    };

    /**
     * Reached from the first-page result, the load-more result and both outcomes of the local
     * load; the flag makes the registration happen once.
     */
    private void registerOperationObserver() {
        if (!operationObserverRegistered) {
            operationObserverRegistered = true;
            BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").observeForever(operationObserver);
        }
    }

    private void unregisterOperationObserver() {
        if (operationObserverRegistered) {
            operationObserverRegistered = false;
            BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").removeObserver(operationObserver);
        }
    }

    /**
     * Creates and stores an empty cache list when none exists, then puts the new video at its
     * head.
     */
    private void cacheNewVideo(VideoOperationEvent event) {
        List<ShortVideoInfo> cached = ShortVideoCache.getInstance().getVideoList();
        if (cached == null) {
            cached = new ArrayList<>();
            ShortVideoCache.getInstance().setVideoList(cached);
        }
        cached.add(0, event.mVideoInfo);
    }

    private void refreshTotalCount() {
        updateTotalCount(totalCount);
    }

    /**
     * Callers use this count as the index of the first server row, which is correct while local
     * rows sit at the front of the list.
     */
    private int countLocalRows() {
        int count = 0;
        for (ShortVideoInfo info : adapter.getData()) {
            if (info.isLocalVideo) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The tapped position is captured now and used again after the dialog and the asynchronous
     * delete complete.
     */
    private void confirmDeleteVideo(int position) {
        TipsDialogFragment dialogFragment = TipsDialogFragment.newInstance(true);
        dialogFragment.setMessage(getString(R.string.del_publish_fail_video_msg));
        dialogFragment.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialogFragment.dismiss();
                deleteVideoAt(position);
            }

            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    /**
     * Only local rows are deleted: the repository delete runs on the io scheduler, then the entity
     * and row are removed on the main thread. The disposable joins the base class's set.
     */
    private void deleteVideoAt(int position) {
        ShortVideoInfo shortVideoInfo = adapter.getData().get(position);
        if (shortVideoInfo != null && shortVideoInfo.isLocalVideo) {
            ensureVideoDao();
            Disposable d = videoEntityDao.deleteVideo(shortVideoInfo.mVideoLocalId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> removeVideoAfterDelete(shortVideoInfo, position));
            getDisposables().add(d);
        }
    }

    private void removeVideoAfterDelete(ShortVideoInfo shortVideoInfo, int position) throws Exception {
        removeLocalEntity(shortVideoInfo.mVideoLocalId);
        adapter.removeAt(position);
    }

    /**
     * Removes only the first entity with the given id; a null list is left alone.
     */
    private void removeLocalEntity(int localVideoId) {
        if (localVideoEntities != null) {
            int n = localVideoEntities.size();
            for (int i = 0; i < n; ++i) {
                if (localVideoEntities.get(i).mId == localVideoId) {
                    localVideoEntities.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Load-more starts on its own when the list is scrolled to its end, but not while the first
     * page does not fill the screen.
     */
    private void setupAdapterCallbacks() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonalShortVideoFragment.this.onLoadMore();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadShortVideos(true);
    }

    /**
     * Requests a page of the user's short videos: the next page when loading more, otherwise the first.
     */
    private void loadShortVideos(boolean isLoadMore) {
        Logger.debug("getShortVideo==" + isLoadMore);
        // A load-more asks for the next page, and any other load restarts from page 1.
        if (isLoadMore) {
            ++page;
        } else {
            page = 1;
        }
        // The access token is read on every request.
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.videoListV1Path)
                .addParam("access_token", token)
                .addParam("user_id", userId)
                .addParam("limit", "" + pageSize)
                .addParam("page", "" + page))
                .execute(new ResponseCallback<UserDetailShortVideoBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailShortVideoBean bean) {
                onVideoListLoaded(bean);
            }

            // The page is rolled back so the next load-more asks for the same page again. The
            // content view is shown so the loading page does not stay up, and the footer is marked
            // as failed.
            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                if (isLoadMore) {
                    --page;
                }
                if (!contentVisible) {
                    showContent();
                }
                adapter.getLoadMoreModule().loadMoreFail();
            }

            // A non-empty first page clears all rows, including local ones, before setting the
            // list and updating endTime and the total. An empty first page shows the empty view,
            // and later pages are appended.
            public void onVideoListLoaded(UserDetailShortVideoBean bean) {
                if (!contentVisible) {
                    showContent();
                }
                List<ShortVideoInfo> videoInfos = bean.getList();
                if (page == 1) {
                    if (videoInfos.size() > 0) {
                        clearAdapterItems();
                        adapter.setList(videoInfos);
                        endTime = bean.getEnd_time();
                        totalCount = bean.getTotal();
                        updateTotalCount(totalCount);
                    } else {
                        if (!isLoadMore) {
                            showEmpty2();
                        }
                    }
                } else {
                    if (videoInfos.size() > 0) {
                        adapter.addData(videoInfos);
                        endTime = bean.getEnd_time();
                    }
                }
                // A load-more appends to any existing cache list; a first load replaces the cache
                // with a fresh copy of this page.
                ShortVideoCache.getInstance().setEndTime(endTime);
                if (isLoadMore) {
                    List<ShortVideoInfo> cacheList = ShortVideoCache.getInstance().getVideoList();
                    if (cacheList != null) {
                        cacheList.addAll(videoInfos);
                    }
                } else {
                    List<ShortVideoInfo> cacheList = new ArrayList<>(videoInfos.size());
                    cacheList.addAll(videoInfos);
                    ShortVideoCache.getInstance().setVideoList(cacheList);
                }

                // After a first load, the failed local videos are fetched when isAccountChanged is
                // false, and that fetch registers the observer when it finishes; every other path
                // registers it here.
                if (!isLoadMore) {
                    if (!UserSession.getInstance().isAccountChanged(userId)) {
                        loadPublishFailVideos();
                    } else {
                        registerOperationObserver();
                    }
                } else {
                    registerOperationObserver();
                }
                // With pageSize 20, a page of 12 ends paging, while a page of 20 allows another
                // request; an empty page also ends paging.
                if (videoInfos.size() < pageSize) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    /**
     * Shows the total video count, never below zero.
     */
    private void updateTotalCount(int total) {
        if (total < 0) {
            total = 0;
        }
        totalCountView.setText(getString(R.string.total_video_num, total));
    }

    /**
     * Queries the repository with -1 and the current account. doOnSubscribe saves the subscription
     * so onLocalEntitiesLoaded can dispose it after the first result.
     */
    private void loadPublishFailVideos() {
        Logger.debug("loadPublishFailVideo==");
        //获取发布失败视频
        ensureVideoDao();
        Disposable r = videoEntityDao.observeVideos(-1, UserSession.getInstance().getAccount())
                .compose(new SchedulerTransformer<>())
                .doOnSubscribe(this::setLoadDisposable)
                .subscribe(this::onLocalEntitiesLoaded, this::onLocalLoadError);
        getDisposables().add(r);
    }

    private void setLoadDisposable(Disposable disposable) throws Exception {
        this.loadDisposable = disposable;
    }

    /**
     * Disposing first stops later database emissions from adding the rows again. Every entity is
     * kept, but at most three rows are built; for example, 5 entities give 3 rows and a list of 5.
     * Each row is flagged publishing if the upload manager already holds it. The rows are inserted
     * at the top, and showContent replaces the empty view that an empty server page may have
     * shown. The observer is registered whether or not any entities came back.
     */
    private void onLocalEntitiesLoaded(List<VideoEntity> videoEntities) throws Exception {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        if (videoEntities != null && videoEntities.size() > 0) {
            Logger.debug("videoEntities==" + videoEntities.size());
            List<ShortVideoInfo> shortVideoInfos = new ArrayList<>(3);
            //最多添加3条数据
            int length = Math.min(3, videoEntities.size());
            localVideoEntities = videoEntities;
            for (int i = 0; i < length; ++i) {
                VideoEntity videoEntity = videoEntities.get(i);
                ShortVideoInfo shortVideoInfo = new ShortVideoInfo();
                shortVideoInfo.mVideoLocalId = videoEntity.mId;
                shortVideoInfo.isLocalVideo = true;
                shortVideoInfo.isPublishing = VideoUploadManager.getInstance().containsVideo(videoEntity.mId);
                shortVideoInfo.setUrl(videoEntity.mVideoPath);
                shortVideoInfo.setCover(videoEntity.mVideoCoverPath);
                shortVideoInfos.add(shortVideoInfo);
            }
            Logger.debug("添加发布失败数据==" + shortVideoInfos.size());
            showContent();
            adapter.addData(0, shortVideoInfos);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
        registerOperationObserver();
    }

    /**
     * The observer is still registered on error so upload and deletion events reach this page.
     */
    private void onLocalLoadError(Throwable throwable) throws Exception {
        registerOperationObserver();
    }

    /**
     * Created on first use with the application context, so it does not hold a reference to the
     * activity.
     */
    private void ensureVideoDao() {
        if (videoEntityDao == null) {
            videoEntityDao = RepositoryFactory.getVideoRepository(requireContext().getApplicationContext());
        }
    }

    /**
     * Rows are removed from the last index down, so each index is still valid when it is used.
     */
    private void clearAdapterItems() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        for (int i = adapter.getItemCount() - 1; i >= 0; --i) {
            adapter.removeAt(i);
        }
    }

    /**
     * Observers added with observeForever are not removed by the lifecycle, so they are removed
     * here, and the shared cache that mirrors this list is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_like_action").removeObserver(likeObserver);
        unregisterOperationObserver();
        ShortVideoCache.getInstance().clear();
    }
}
