/*
 * Shows a full-screen, vertically paged short-video list and handles the actions a viewer takes on
 * each item. Arguments read in parseArguments choose the mode: the home feed, a list opened from a
 * video id, or a personal list. initData builds the adapter, preloaders and snap helper, and
 * onFirstLoad starts the first load. Every load goes through loadVideos and requestVideos to the
 * view model and returns to handleVideoResult, which fills the adapter and picks the content or
 * error page. onDataLoaded wires refresh, paging, item actions and global bus observers, and
 * onDestroyView removes them; item actions call the view model and update the adapter or post bus
 * events with the result.
 */
package com.calvevik.date.main.home.shortvideo;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.common.config.AppId;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.StateFlag;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.download.VideoCacheManager;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.repository.VideoRepository;
import com.calvevik.date.eventbus.HomePageEvent;
import com.calvevik.date.eventbus.ShortVideoEvent;
import com.calvevik.date.eventbus.VideoCommentEvent;
import com.calvevik.date.eventbus.VideoOperationEvent;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.home.adapter.ShortVideoAdapter;
import com.calvevik.date.main.home.shortvideo.comment.EditCommentDialog;
import com.calvevik.date.main.home.shortvideo.comment.ShortVideoCommentDialogFragment;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.home.shortvideo.queue.VideoLikeQueue;
import com.calvevik.date.main.home.ui.ExoRecyclerView;
import com.calvevik.date.main.home.viewmodel.ShortVideoViewModel;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.picker.dialog.ReportPicker;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.util.NetworkUtil;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.preload.RecyclerViewPreloader;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.FrescoUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.CircleProgressView;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.ShareVideoDialogFragment;
import com.calvevik.date.view.dialog.ShortVideoForwardDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.dialog.VideoProcessProgressDialog;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * Registered as a network listener in onDataLoaded and removed in onDestroyView, so onConnected
 * can retune the preload counts while the view exists.
 */
public class ShortVideoFragment extends BaseDataFragment implements NetworkStatus.NetworkListener {

    /**
     * Pages one item per screen because initData attaches a PagerSnapHelper to it; it also
     * receives the current play list after each load.
     */
    protected ExoRecyclerView videoRecyclerView;

    protected ShortVideoAdapter shortVideoAdapter;

    // Pull-to-refresh container
    protected CustomSmartRefreshLayout customRefreshLayout;

    /**
     * When non-null, refresh and paging completion go to this layout; when null, the adapter
     * footer state and customRefreshLayout are used instead, which is why most result paths branch
     * on it.
     */
    protected SmartRefreshLayout smartRefreshLayout;

    // Current page number
    protected int pageNumber;

    /**
     * Set by onLikeClick and cleared when a like success or failure event (actions 2 and 3)
     * arrives on the bus, so only one like is in flight at a time; early exits in onLikeClick also
     * clear it.
     */
    private boolean likeRequesting;

    /**
     * Blocks repeat calls to enterLiveRoom while a live-room check is pending; onEnterLiveResult
     * clears it.
     */
    private boolean liveRequesting;

    /**
     * Cleared by parseArguments when a video id or the personal flag is given; it decides the
     * flag-gated first load, the single retry on an empty page, the back button, the no-more-data
     * rule and whether a failed load closes the host activity.
     */
    private boolean isHomeFeed = true;

    // Comment dialog state passed in the arguments.
    private boolean showCommentPage;
    /**
     * -1 means absent; a commentId above zero turns on showCommentPage, and both ids are handed to
     * the comment dialog.
     */
    private int commentPid = -1, commentId = -1;
    /**
     * Passed unchanged to the comment dialog opened from a message.
     */
    private long endTime = 0;

    // Video preloaders.
    private RecyclerViewPreloader<ShortVideoInfo> prevPreloader;
    /**
     * The preload counts given here (4 and 3) are replaced at once by updatePreloadCount in
     * initData: 8 each on Wi-Fi, 3 each otherwise.
     */
    private RecyclerViewPreloader<ShortVideoInfo> nextPreloader;

    /**
     * Sent with every list request; together with personalVideo it also decides
     * isPersonalVideoOnly.
     */
    private String userId;
    /**
     * A non-empty value switches the screen out of home-feed mode, disables avatar and user-info
     * navigation and makes an emptied list close the host activity.
     */
    private String videoId;

    // Whether upload progress events are handled.
    protected boolean canUpdate = true;
    /**
     * With a null userId this makes isPersonalVideoOnly true, which disables pull-to-refresh and
     * marks every page as the last one.
     */
    private boolean personalVideo;

    // Position to scroll to after the first load.
    private int itemPosition;

    /**
     * Allows exactly one repeat request when a full home-feed load returns no items; set on each
     * full home load and cleared after the retry or on the error path.
     */
    private boolean retryOnEmpty;

    // Start page passed in the arguments.
    private int pendingPage = -1;

    /**
     * Starts null; passed to the recycler view in initData and to every list request.
     */
    protected String videoLabelId;

    /**
     * These three views come from the upload-progress ViewStub and stay null until
     * showUploadProgress inflates it.
     */
    private SimpleDraweeView uploadCoverView;
    private View uploadProgressContainer;
    private CircleProgressView uploadProgressView;

    /**
     * Created in initData; each network call here returns a LiveData from it that is observed with
     * this fragment as owner.
     */
    private ShortVideoViewModel viewModel;

    /**
     * Built once from the first report-type response and reused; later responses do not change it.
     */
    private List<PickerNode> reportTypes;
    /**
     * Created once and reshown; its callback reads reportVideoId when a choice is made, so the
     * reused picker reports the video set by the latest showReportPicker call.
     */
    private OptionPicker reportPicker;
    private String reportVideoId;

    /**
     * Enables the recycler view only while no refresh runs and the first completely visible item
     * is position 0 (or the layout manager is missing); on item 2, for example,
     * findFirstCompletelyVisibleItemPosition returns 2 and the view is disabled.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final boolean refreshing = customRefreshLayout.isRefreshing();

            boolean hasLoopCount = true;
            if (layoutManager != null) {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    hasLoopCount = false;
                } else {
                    hasLoopCount = true;
                }
            }
            videoRecyclerView.setEnabled(!refreshing && hasLoopCount);
        }
    };

    /**
     * Empty arguments leave every parsed value at its default, so the fragment runs as the home
     * feed.
     */
    public static ShortVideoFragment newInstance() {
        Bundle args = new Bundle();
        ShortVideoFragment fragment = new ShortVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates an instance with the given arguments.
     */
    public static ShortVideoFragment tryLoad(Bundle state) {
        ShortVideoFragment fragment = new ShortVideoFragment();
        fragment.setArguments(state);
        return fragment;
    }

    /**
     * Reads the launch values; for example, arguments with video_id "v1" and no personal_video
     * flag give isHomeFeed false and canUpdate false, so the back button shows and upload progress
     * events are ignored.
     */
    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        // value extracted from arguments
        commentPid = savedInstanceState.getInt("msg_comment_pid", -1);
        commentId = savedInstanceState.getInt("msg_comment_id", -1);
        endTime = savedInstanceState.getLong("msg_end_time", 0L);

        // Only a positive comment id opens the comment dialog after the first page arrives.
        if (commentId > 0) {
            showCommentPage = true;
        }
        Logger.debug("isShowCommentPage==" + showCommentPage);
        personalVideo = savedInstanceState.getBoolean("personal_video");
        // -1 means no start page; loadVideos then begins at page 1.
        pendingPage = savedInstanceState.getInt("page", -1);
        userId = savedInstanceState.getString("user_id");
        videoId = savedInstanceState.getString("video_id");
        itemPosition = savedInstanceState.getInt("item_position", -1);

        // Either a single video id or a personal list leaves the home feed, and upload progress is
        // shown only on the home feed.
        if (!TextUtils.isEmpty(videoId) || personalVideo) {
            isHomeFeed = false;
            canUpdate = false;
        }
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    /**
     * Turns on the loading and error pages whose views are built by createLoadingView and
     * createErrorView.
     */
    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasErrorPage() {
        return true;
    }

    @Override
    protected View createErrorView(ViewGroup rootView) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_short_video_load_fail, rootView, false);
    }

    /**
     * Tapping anywhere on the error page shows the loading page again and reloads from the first
     * page.
     */
    @Override
    protected void onErrorViewReady() {
        final View errorRootView = findView(R.id.layout_short_video_loading_fail_root_fl);
        errorRootView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showLoading2();
                loadVideos(false);
            }
        });
    }

    @Override
    protected View createLoadingView(ViewGroup rootView) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, rootView, false);
    }

    @Override
    protected void buildDialog() {
        // The view is looked up by id inside the loading layout inflated in createLoadingView and
        // given a black background.
        View comLoading = findView(R.id.layout_comm_loading_root_view);
        comLoading.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        return inflateView(requireContext(), rootView, R.layout.fragment_short_video);
    }

    @Override
    protected void onContentReady() {
        // The back icon appears only outside the home feed; its click handler also checks
        // visibility before closing the host activity.
        ImageView ivBack = (ImageView) findView(R.id.frag_short_video_video_back_iv);
        if (!isHomeFeed) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }
        ivBack.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (view.getVisibility() == View.VISIBLE) {
                    finishHostActivity();
                }
            }
        });
        customRefreshLayout = (CustomSmartRefreshLayout) findView(R.id.frag_short_video_csrl);

        videoRecyclerView = (ExoRecyclerView) findView(R.id.frag_short_video_rv);
        // Item change animations are turned off for the video list.
        videoRecyclerView.setItemAnimator(null);

        // Before TransparentBarManager is initialized, padding is added only on tall screens;
        // afterwards it is added unless the preview flag is set.
        if (!TransparentBarManager.getInstance().getInitialized()) {
            applyHighResLayout();
        } else {
            if (!FeatureFlags.isPreviewMode) {
                StatusBarUtils.applyStatusBarPadding(getContext(), customRefreshLayout);
            }
        }

        customRefreshLayout.setCustomEnableLoadMore(false);
        // Converts 25 dp to pixels for the refresh header inset; at a density of 3.0 this gives 75
        // px.
        float scaleDP = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        customRefreshLayout.setCustomHeaderInsetStart(scaleDP);
    }

    /**
     * getRealSize reports the full display including system bars; a 1080 x 2340 screen meets the
     * 2160 px height limit and gets status bar padding, a 1080 x 1920 screen does not.
     */
    private void applyHighResLayout() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        if (size.y >= 2160) {
            StatusBarUtils.applyStatusBarPadding(getContext(), customRefreshLayout);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and caches its views,
     * and later calls just make the container visible again after an upload-finished event has
     * hidden it.
     */
    private void showUploadProgress() {
        if (uploadProgressContainer == null) {
            ViewStub stub = (ViewStub) findView(R.id.frag_short_video_video_upload_progress_vstb);
            View inflatedLayout = stub.inflate();
            uploadCoverView = inflatedLayout.findViewById(R.id.layout_upload_video_cover_sdv);
            uploadProgressView = inflatedLayout.findViewById(R.id.layout_upload_video_progress_view);
            uploadProgressContainer = inflatedLayout;
        } else {
            uploadProgressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Initialize ViewModel
        viewModel = ViewModelProviders.of(this).get(ShortVideoViewModel.class);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        videoRecyclerView.setPageIndex(getPageIndex());
        videoRecyclerView.setVideoLabelId(videoLabelId);
        // The third argument is true for a single-video or personal list and the fourth only for a
        // personal list.
        shortVideoAdapter = new ShortVideoAdapter(requireContext(), videoRecyclerView,
                personalVideo || !TextUtils.isEmpty(videoId), personalVideo);
        videoRecyclerView.setAdapter(shortVideoAdapter);

        nextPreloader = new RecyclerViewPreloader<>(shortVideoAdapter, 4, false);
        videoRecyclerView.addOnScrollListener(nextPreloader);
        prevPreloader = new RecyclerViewPreloader<>(shortVideoAdapter, 3, true);
        // Must run after both preloaders exist, since it sets the count on each of them.
        updatePreloadCount();
        videoRecyclerView.addOnScrollListener(prevPreloader);

        SnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(videoRecyclerView);
        // The loading page stays until handleVideoResult calls showContent or showError.
        showLoading2();

        if (isPersonalVideoOnly()) {
            customRefreshLayout.setCustomEnableRefresh(false);
        }
    }

    /**
     * The home feed loads each time the session flag LiveData emits an enabled event while this
     * fragment is started, so the first load waits for that flag.
     */
    @Override
    protected void onFirstLoad() {
        if (isHomeFeed) {
            LiveData<Event<StateFlag>> liveData = UserSession.getInstance().getFlagLive();
            liveData.observe(this, event -> {
                if (event != null && event.peekContent().isEnabled()) {
                    loadVideos(false);
                }
            });
        } else {
            // A cached response for a single-video launch is used once: the cache is cleared first
            // and the data is handled as a first-page result, skipping the request.
            if (!TextUtils.isEmpty(videoId)) {
                CommRespData<List<ShortVideoInfo>> commRespData = ShortVideoCache.getInstance().getVideoListResp();
                if (commRespData != null) {
                    ShortVideoCache.getInstance().setVideoListResp(null);
                    handleVideoResult(false, commRespData);
                    return;
                }
            }
            // A list held in ShortVideoCache is served first by the view model, and its cursor lets
            // load-more continue after it. A full load follows 100 ms later, only if the activity
            // is still available.
            viewModel.setEndTime(ShortVideoCache.getInstance().getEndTime());
            videoRecyclerView.postDelayed(this::refreshIfActive, 100);
        }
    }

    /**
     * The delayed post can run after the activity is finishing, so the load is skipped then.
     */
    private void refreshIfActive() {
        if (isActivityUnavailable()) {
            return;
        }
        loadVideos(false);
    }

    /**
     * A full load starts from pendingPage once, then from page 1, and resets the recycler and the
     * no-more-data state; load-more only increments. Example: arguments with page 3 make the first
     * full load ask for page 3, a following load-more ask for page 4, and a later pull-refresh ask
     * for page 1.
     */
    private void loadVideos(boolean loadMore) {
        if (!loadMore) {
            if (isHomeFeed) {
                retryOnEmpty = true;
            }
            if (pendingPage != -1) {
                pageNumber = pendingPage;
                pendingPage = -1;
            } else {
                pageNumber = 1;
            }
            videoRecyclerView.reset();
            if (smartRefreshLayout != null) {
                smartRefreshLayout.resetNoMoreData();
            } else {
                shortVideoAdapter.setFooterShown(false);
                shortVideoAdapter.setState(1);
            }
        } else {
            pageNumber++;
        }
        requestVideos(loadMore);
    }

    /**
     * Each call creates and observes a new LiveData, and the loadMore flag is carried into the
     * result handler; the empty-page retry calls this directly, so it repeats the same page
     * without another reset.
     */
    private void requestVideos(boolean loadMore) {
        LiveData<CommRespData<List<ShortVideoInfo>>> liveData = viewModel.loadVideos(loadMore, videoId, userId, personalVideo,
                pageNumber, videoLabelId, getPageIndex());
        liveData.observe(this, data -> onVideosLoaded(loadMore, data));
    }

    private void onVideosLoaded(boolean loadMore, CommRespData<List<ShortVideoInfo>> data) {
        handleVideoResult(loadMore, data);
    }

    /**
     * The response's own isLoadMore flag chooses append or replace and how paging ends, while the
     * loadMore argument decides the first-page steps: scrolling, comment dialog, content or error
     * page.
     */
    private void handleVideoResult(boolean loadMore, CommRespData<List<ShortVideoInfo>> data) {
        if (data.success) {
            List<ShortVideoInfo> list = data.mData;
            if (data.isLoadMore) {
                Logger.debug("isLoadMore ===>");
                if (null != list && list.size() > 0) {
                    shortVideoAdapter.getContentItemCount();
                }
                shortVideoAdapter.appendVideos(list);
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMore();
                } else {
                    shortVideoAdapter.setState(1);
                }
            } else {
                Logger.debug("add ===>");
                shortVideoAdapter.replaceVideos(list);
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    customRefreshLayout.endRefresh();
                }
            }
            // Outside the home feed, a page with fewer than 10 items (or any page of a
            // personal-only list) marks the end: 7 items set no-more-data or adapter state 4. The
            // home feed keeps loading more after a short page.
            if (list == null || (list.size() < 10) || isPersonalVideoOnly()) {
                if (smartRefreshLayout != null) {
                    if (!isHomeFeed) {
                        smartRefreshLayout.setNoMoreData(true);
                    }
                } else {
                    if (!isHomeFeed) {
                        shortVideoAdapter.setState(4);
                    }
                }
            }

            // The player gets the adapter's whole list after every result, so appended pages
            // become playable.
            videoRecyclerView.setPlayList(shortVideoAdapter.getVideos());

            if (!loadMore) {
                // Example: itemPosition 5 with a first page of 10 scrolls to item 5 and resets it
                // to -1; itemPosition 12 with 10 items is skipped and kept.
                if (null != list && !list.isEmpty() && personalVideo && itemPosition != -1 &&
                        itemPosition < list.size()) {
                    videoRecyclerView.scrollToPosition(itemPosition);
                    itemPosition = -1;
                }

                // Ensure the list has data.
                if (null != list && !list.isEmpty()) {
                    showContent();
                    if (showCommentPage) {
                        showCommentDialog(list.get(0));
                    }
                    scheduleNudge();
                } else {
                    // An empty first home page is requested once more through requestVideos; a
                    // second empty page, or an empty page elsewhere, shows the error page.
                    if (retryOnEmpty && isHomeFeed) {
                        Logger.debug("首页短视频界面，接口返回没有数据，再进行一次请求===>");
                        retryOnEmpty = false;
                        requestVideos(false);
                    } else {
                        retryOnEmpty = false;
                        finishRecyclerLoading();
                        showError();
                    }
                }
            }
        } else {
            if (data.isLoadMore) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMore();
                } else {
                    shortVideoAdapter.setState(1);
                }
            } else {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    customRefreshLayout.endRefresh();
                }
            }
            // Falls back to a generic message when the server sent none.
            String message = TextUtils.isEmpty(data.errorMsg) ? getString(R.string.request_fail) : data.errorMsg;
            if (!loadMore) {
                finishRecyclerLoading();
                showError();
            }

            ToastUtils.show(message);
            // Any failed load outside the home feed, including a failed load-more, closes the host
            // activity, as does an error code equal to AppId.appId.
            if (data.errorCode == AppId.appId || !isHomeFeed) {
                finishHostActivity();
            }
        }
    }

    /**
     * True only for a personal list opened without a user id.
     */
    private boolean isPersonalVideoOnly() {
        return personalVideo && (userId == null);
    }

    /**
     * Called before the error page is shown; the null check covers a view that was never created.
     */
    private void finishRecyclerLoading() {
        if (videoRecyclerView != null) {
            videoRecyclerView.start();
            videoRecyclerView.restart();
        }
    }

    /**
     * One-shot: the flag is cleared before anything else, so later refreshes never reopen the
     * dialog, even when the item has no author and nothing opens.
     */
    private void showCommentDialog(ShortVideoInfo firstVideo) {
        // Open the comment dialog when launched from a comment message.
        if (showCommentPage) {
            showCommentPage = false;
            if (firstVideo != null) {
                FromBean from = firstVideo.getFrom();
                if (from == null) {
                    return;
                }
                ShortVideoCommentDialogFragment fragment = ShortVideoCommentDialogFragment.newMessageInstance(false,
                        firstVideo.getId(), from.getUser_id(), commentPid, commentId, endTime,
                        firstVideo.getComment_count());
                fragment.show(getChildFragmentManager(), "ShortVideoCommentDialogFragment");
            }
        }
    }

    /**
     * Runs nudgeScroll 500 ms later, after the adapter has laid out new or removed items.
     */
    protected void scheduleNudge() {
        videoRecyclerView.postDelayed(this::nudgeScroll, 500);
    }

    /**
     * Requests a one-pixel smooth scroll down and then back up, a net offset of zero; any movement
     * that occurs is reported to the scroll listeners added in initData and onDataLoaded.
     */
    private void nudgeScroll() {
        videoRecyclerView.smoothScrollBy(0, 1);
        videoRecyclerView.smoothScrollBy(0, -1);
    }

    @Override
    protected void onDataLoaded() {
        // These listeners are attached only after data has loaded, so pull-refresh and paging
        // cannot start before the first result.
        customRefreshLayout.setCustomRefreshListener(this::onPullRefresh);

        // Returning true while refreshing consumes touches, so the list cannot be dragged during a
        // refresh.
        videoRecyclerView.setOnTouchListener(this::isTouchBlocked);
        // The adapter overloads setOnLoadMoreListener: this call registers paging, while
        // setupAdapterCallbacks registers the item action listener.
        shortVideoAdapter.setOnLoadMoreListener(this::onLoadMore);

        videoRecyclerView.addOnScrollListener(scrollListener);

        // observeForever is not tied to the lifecycle, so each of these observers must be removed
        // in removeObservers; the field instances are used so the same objects can be removed.
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").observeForever(operationObserver);
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_like_action").observeForever(likeObserver);
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_share_action").observeForever(shareObserver);
        BusLiveDataManager.getInstance().<VideoCommentEvent>getLiveData("video_comment_event")
                .observeForever(commentObserver);
        LiveDataHub.getInstance().getMessageEvents().observeForever(messageObserver);

        // Register callbacks for adapter actions.
        setupAdapterCallbacks();

        if (isHomeFeed) {
            // This one is bound to the fragment's lifecycle and needs no manual removal; only
            // event type 2 acts on it.
            BusLiveDataManager.getInstance().<HomePageEvent>getLiveData("home_page_event").observe(this, this::onHomePageEvent);
        }
        // Monitor network state to adjust preload count.
        NetworkStatus.getInstance().addListener(this);
    }

    private void onPullRefresh() {
        Logger.debug("setMyOnRefreshEvent ===>");
        loadVideos(false);
    }

    /**
     * Used as the touch listener: it consumes every touch while the refresh layout is refreshing.
     */
    private boolean isTouchBlocked(View v, MotionEvent event) {
        return customRefreshLayout.isRefreshing();
    }

    private void onLoadMore() {
        loadVideos(true);
    }

    private void onHomePageEvent(HomePageEvent event) {
        if (event.type == 2) {
            triggerRefresh();
        }
    }

    /**
     * Update preload count when the network state changes.
     */
    @Override
    public void onConnected() {
        updatePreloadCount();
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Preload more videos on Wi-Fi than on mobile data.
     */
    private void updatePreloadCount() {
        if (NetworkStatus.getInstance().isWifi()) {
            Logger.debug("setVideoMaxPreload  wifi state====>");
            prevPreloader.setPreloadCount(8);
            nextPreloader.setPreloadCount(8);
        } else {
            Logger.debug("setVideoMaxPreload mobile state====>");
            prevPreloader.setPreloadCount(3);
            nextPreloader.setPreloadCount(3);
        }
    }

    /**
     * Refresh the list if it has content.
     */
    protected void triggerRefresh() {
        if (shortVideoAdapter != null &&
                shortVideoAdapter.getContentItemCount() > 0) {
            if (smartRefreshLayout != null) {
                smartRefreshLayout.autoRefresh(0);
            } else {
                shortVideoAdapter.setFooterShown(false);
                customRefreshLayout.autoRefreshDelayed();
            }
        }
    }

    /**
     * peekContent reads without consuming, so other observers of the same event still see it;
     * action 7 marks the user as followed and 8 as not followed, and other actions are ignored.
     */
    private void onMessageChanged(Event<MsgEventInfo> event) {
        if (event != null) {
            MsgEventInfo info = event.peekContent();
            if (info != null) {
                final int actionType = info.actionType;
                switch (actionType) {
                    case 7:
                        shortVideoAdapter.updateFollowState(true, info.userId);
                        break;
                    case 8:
                        shortVideoAdapter.updateFollowState(false, info.userId);
                        break;
                }
            }
        }
    }

    /**
     * Both success (2) and failure (3) clear likeRequesting; because the bus is global, a like
     * event posted from any screen clears it as well.
     */
    private void onLikeEvent(ShortVideoEvent event) {
        // The adapter gets true as ignoreRecursiveCall for action 2 and false for action 3.
        if (event.action == 2) {
            // -- like success
            updateLikeState(event, true);
            likeRequesting = false;
        } else if (event.action == 3) {
            // -- like fail
            updateLikeState(event, false);
            likeRequesting = false;
        }
    }

    /**
     * Events for videos not in this list are ignored.
     */
    private void updateLikeState(ShortVideoEvent event, boolean ignoreRecursiveCall) {
        int index = shortVideoAdapter.indexOfVideo(event.videoId);
        if (index != -1) {
            ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(index);
            if (shortVideoInfo != null) {
                shortVideoAdapter.updateLikeState(index, event.isLike, event.videoId, ignoreRecursiveCall);
            }
        }
    }

    /**
     * Only action 1 changes the list, adding shareSuccessNum to the matching item's share count.
     */
    private void onShareEvent(ShortVideoEvent event) {
        if (event.action == 1) {
            // -- share success
            int index = shortVideoAdapter.indexOfVideo(event.videoId);
            if (index != -1) {
                ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(index);
                if (shortVideoInfo != null) {
                    shortVideoAdapter.addShareCount(index, event.videoId, event.shareSuccessNum);
                }
            }
        }
    }

    /**
     * Every item with the matching id is updated. Types 1 and 5 subtract delCommentCount (10 with
     * 3 deleted gives 7), types 2, 3 and 4 add one, type 7 sets the server total, and any other
     * type only refreshes the item.
     */
    private void onCommentEvent(VideoCommentEvent event) {
        List<ShortVideoInfo> videoList = shortVideoAdapter.getVideos();
        if (null != videoList && videoList.size() > 0) {
            int count = videoList.size();
            for (int index = 0; index < count; index++) {
                ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(index);
                if (null != shortVideoInfo && shortVideoInfo.getId().equals(event.videoId)) {
                    long commentCount = shortVideoInfo.getComment_count();
                    if (1 == event.type || 5 == event.type) {
                        // Delete
                        shortVideoInfo.setComment_count(commentCount - event.delCommentCount);
                    } else if (2 == event.type || 3 == event.type || 4 == event.type) {
                        // Add
                        shortVideoInfo.setComment_count(commentCount + 1);
                    } else if (7 == event.type) {
                        shortVideoInfo.setComment_count(event.commentTotalCount);
                    }
                    shortVideoAdapter.notifyCommentChanged(index);
                }
            }
        }
    }

    private void setupAdapterCallbacks() {
        shortVideoAdapter.setOnLoadMoreListener(new ShortVideoAdapter.VideoActionListener() {

            @Override
            public void onAvatarAction(int position) {
                // Avatar taps work only in the home feed: an author with a live room asks for four
                // permissions before entering it, and one without opens the user detail page.
                if (!personalVideo && TextUtils.isEmpty(videoId) && !isActivityUnavailable()) {
                    // Click avatar action
                    ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
                    if (shortVideoInfo != null) {
                        FromBean from = shortVideoInfo.getFrom();
                        if (from != null) {
                            OpenLiveBean openLiveBean = from.getLive_room();
                            if (null != openLiveBean) {
                                RxPermissions rxPermissions = new RxPermissions(ShortVideoFragment.this);
                                // RxPermissions emits one combined result that is true only if
                                // every requested permission is granted; the subscription is added
                                // to the fragment's disposables.
                                getDisposables().add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_PHONE_STATE)
                                        .subscribe(granted -> onLivePermissionResult(openLiveBean, shortVideoInfo, position, granted),
                                                error -> onLivePermissionError(error)));
                            } else {
                                UserDetailActivity.startWithFlags(activity, from.getUser_id(), false, false);
                            }
                        }
                    }
                } else {
                    Logger.debug("onAvatarAction ==" + position + ": isPersonalVideo =" + personalVideo +
                            ": mVideoId = " + TextUtils.isEmpty(videoId) + ": isActFinished=" + isActivityUnavailable()
                            + ": =" + (activity == null));
                }
            }

            private void onLivePermissionResult(OpenLiveBean openLiveBean, ShortVideoInfo shortVideoInfo,
                                                int position, Boolean granted) throws Exception {
                if (granted) {
                    enterLiveRoom(openLiveBean, shortVideoInfo, position);
                } else {
                    ToastUtils.show(getString(R.string.permission_denied));
                }
            }

            private void onLivePermissionError(Throwable error) throws Exception {
                ToastUtils.show(getString(R.string.permission_denied));
            }

            @Override
            public void onChatAction(int position) {
                if (isActivityUnavailable()) {
                    return;
                }
                // Chat
                ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
                if (shortVideoInfo != null) {
                    FromBean from = shortVideoInfo.getFrom();
                    if (from != null) {
                        P2PMessageActivity.start(activity, from.getUser_id(), null, false, false);
                    }
                }
            }

            // Passes false for doubleEvent, so a tap toggles the like state.
            @Override
            public void onLikeAction(int position) {
                if (isActivityUnavailable()) {
                    return;
                }
                // Like action
                onLikeClick(position, false);
            }

            @Override
            public void onUserInfoAction(int position) {
                // Same gating as the avatar, but always opens the user detail page.
                if (!personalVideo && TextUtils.isEmpty(videoId) && !isActivityUnavailable()) {
                    ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
                    if (shortVideoInfo != null) {
                        FromBean from = shortVideoInfo.getFrom();
                        if (from != null) {
                            UserDetailActivity.startWithFlags(requireContext(), from.getUser_id(), false, false);
                        }
                    }
                }
            }

            @Override
            public void onCommentAction(int position, final boolean showCommentInput) {
                if (isActivityUnavailable()) {
                    return;
                }
                ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
                if (shortVideoInfo != null) {
                    FromBean from = shortVideoInfo.getFrom();
                    if (from == null) {
                        return;
                    }
                    // The input path stores the video and author in the CommentState singleton
                    // before the edit dialog opens; the other path opens the comment list with the
                    // item's current count.
                    if (showCommentInput) {
                        CommentState.getInstance().setVideoInfo(shortVideoInfo.getId(), from.getUser_id());
                        EditCommentDialog editCommentDialog = EditCommentDialog.newInstance(1, shortVideoInfo.getId());
                        editCommentDialog.show(getChildFragmentManager(), "EditCommentDialog");
                    } else {
                        ShortVideoCommentDialogFragment fragment = ShortVideoCommentDialogFragment.newInstance(false,
                                shortVideoInfo.getId(), from.getUser_id(), shortVideoInfo.getComment_count());
                        fragment.show(getChildFragmentManager(), "ShortVideoCommentDialogFragment");
                    }
                }
            }

            @Override
            public void onFollowAction(int position) {
                followUser(position);
            }

            private void onSharePermissionResult(int position, Boolean granted) throws Exception {
                if (granted) {
                    showShareDialog(position);
                } else {
                    ToastUtils.show(getString(R.string.permission_denied));
                }
            }

            @Override
            public void onShareAction(int position) {
                if (isActivityUnavailable()) {
                    return;
                }
                // With storage permission already granted the dialog opens at once; otherwise it
                // opens only after the user grants it.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == (PackageManager.PERMISSION_GRANTED)) {
                    showShareDialog(position);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(ShortVideoFragment.this);
                    getDisposables().add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> onSharePermissionResult(position, granted)));
                }
            }
        });
    }

    /**
     * Offline, the loading dialog is shown instead of setting liveRequesting; the check is sent in
     * both cases, and onEnterLiveResult dismisses the dialog and clears the flag.
     */
    private void enterLiveRoom(OpenLiveBean openLiveBean, ShortVideoInfo shortVideoInfo, int position) {
        if (liveRequesting) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(requireContext().getApplicationContext())) {
            showLoading(false);
        } else {
            liveRequesting = true;
        }
        LiveData<CommRespData<IsEnterLiveBean>> liveData = viewModel.checkEnterLive(UserSession.getInstance().getAccessToken(),
                String.valueOf(openLiveBean.getId()));
        liveData.observe(this, data -> onEnterLiveResult(shortVideoInfo, position, data));
    }

    /**
     * Success opens the live room; error code 601000 removes the live room from the item and the
     * adapter, so the next avatar tap opens the user detail page; other error codes other than -1
     * show nothing.
     */
    private void onEnterLiveResult(ShortVideoInfo shortVideoInfo, int position, CommRespData<IsEnterLiveBean> data) {
        dismissLoading();
        liveRequesting = false;
        if (data.success) {
            ActivityNavigator.startLiveRoom(requireActivity(), data, data.mData.getInfo().getType(), false, 0,
                    false);
        } else if (data.errorCode == -1) {
            ToastUtils.show(getString(R.string.request_fail));
        } else if (data.errorCode == 601000) {
            // Clear the live room from this item.
            if (null != shortVideoInfo) {
                FromBean bean = shortVideoInfo.getFrom();
                if (null != bean) {
                    bean.setLive_room(null);
                    shortVideoAdapter.clearLiveRoom(position, bean.getUser_id());
                }
            }
        }
    }

    /**
     * Like
     *
     * @param position
     * @param doubleEvent Whether this is a double-tap event
     */
    private void onLikeClick(final int position, final boolean doubleEvent) {
        // A second tap while a like is pending is dropped until a like event clears the flag.
        if (likeRequesting) {
            Log.i("sws", "likeClick 当前正在处理请求====>");
            return;
        }
        likeRequesting = true;
        ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
        if (shortVideoInfo != null) {
            String itemIsLikeValue = shortVideoInfo.getIs_like();
            // Current like state
            boolean isLike = UserSession.getInstance().isTrueValue(itemIsLikeValue);
            // A double tap can only like: on an already liked item it releases the flag and does
            // nothing.
            if (doubleEvent && isLike) {
                // - Do not respond when liked
                Log.i("sws", "likeClick 双击事件 已点过赞====>");
                likeRequesting = false;
                return;
            }
            // Actual toggle action
            boolean targetLikeState = !isLike;
            VideoLikeQueue.getInstance().enqueueLike(shortVideoInfo.getId(), targetLikeState);
        } else {
            likeRequesting = false;
        }
    }

    /**
     * Held in fields so removeObservers can pass the same instances that onDataLoaded registered.
     */
    private final Observer<Event<MsgEventInfo>> messageObserver = message -> onMessageChanged(message);
    private final Observer<ShortVideoEvent> likeObserver = event -> onLikeEvent(event);
    private final Observer<ShortVideoEvent> shareObserver = event -> onShareEvent(event);
    private final Observer<VideoCommentEvent> commentObserver = event -> onCommentEvent(event);

    /**
     * A failure reports the opposite of the requested state so observers put the item back; asking
     * to like and failing posts action 3 with isLike false. setValue requires the main thread, and
     * the event returns here through likeObserver.
     */
    private void onLikeResult(boolean isLike, ShortVideoInfo shortVideoInfo, CommRespData<String> data) {
        ShortVideoEvent event;
        if (data.success) {
            event = new ShortVideoEvent();
            event.action = 2;
            event.isLike = isLike;
            event.videoId = shortVideoInfo.getId();
        } else {
            event = new ShortVideoEvent();
            event.action = 3;
            event.isLike = !isLike;
            event.videoId = shortVideoInfo.getId();

            showErrorMessage(data.errorCode, data.errorMsg);
        }
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_like_action").setValue(event);
    }

    /**
     * Sends the opposite of the item's current follow state; the result callback gets the author
     * id and the target state captured here.
     */
    private void followUser(int position) {
        ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
        if (shortVideoInfo != null) {
            FromBean from = shortVideoInfo.getFrom();
            if (from != null) {
                String followState = shortVideoInfo.getIs_follow();
                boolean isFollow = UserSession.getInstance().isTrueValue(followState);
                isFollow = !isFollow;
                String targetUserId = from.getUser_id();
                boolean finalIsFollow = isFollow;
                LiveData<CommRespData<Boolean>> liveData = viewModel.setFollowUser(isFollow, targetUserId);
                liveData.observe(this, data -> onFollowResult(targetUserId, finalIsFollow, data));
            }
        }
    }

    /**
     * Success goes to LiveDataHub so every item of that author updates through onMessageChanged;
     * failure marks the author as not followed in this adapter whichever direction was requested.
     */
    private void onFollowResult(String userId, boolean isFollow, CommRespData<Boolean> data) {
        if (data.success) {
            ToastUtils.show(getString(R.string.attention_success));
            // Update user follow state for all videos from same source user
            LiveDataHub.getInstance().postFollowState(userId, isFollow);
        } else {
            shortVideoAdapter.updateFollowState(false, userId);
            showErrorMessage(data.errorCode, data.errorMsg);
        }
    }

    /**
     * Error code -1 shows the generic failure text; any other code shows the server message as
     * given.
     */
    private void showErrorMessage(int errorCode, String errorMsg) {
        if (errorCode == -1) {
            ToastUtils.show(getString(R.string.request_fail));
        } else {
            ToastUtils.show(errorMsg);
        }
    }

    private void showShareDialog(int position) {
        ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
        if (null == shortVideoInfo) {
            return;
        }

        FromBean fromBean = shortVideoInfo.getFrom();
        if (null == fromBean) {
            return;
        }

        // These values are captured when the dialog opens and used by all its callbacks, even if
        // the list changes later.
        String videoId = shortVideoInfo.getId();
        String videoUrl = shortVideoInfo.getUrl();
        String albumPath = shortVideoInfo.getAlbumPath();
        long duration = shortVideoInfo.getDurationMs(shortVideoInfo.getDuration());

        final ShortVideoForwardDialogFragment fragment = ShortVideoForwardDialogFragment.newInstance(
                fromBean.getUser_id(), shortVideoInfo.getStickyTime() > 0);
        fragment.setActionListener(new ShortVideoForwardDialogFragment.VideoActionListener() {
            @Override
            public void onDelete() {
                fragment.dismiss();
                confirmDelete(videoId);
            }

            @Override
            public void onReport() {
                fragment.dismiss();
                reportVideo(videoId);
            }

            @Override
            public void onFeedback() {
                fragment.dismiss();
                openCommActivity();
            }

            @Override
            public void onSaveToAlbum() {
                fragment.dismiss();
                // An album file that already exists is not processed again; otherwise the video is
                // processed and then saved through saveDownloadedVideo.
                if (!TextUtils.isEmpty(albumPath) && isSaved(albumPath)) {
                    ToastUtils.show(getString(R.string.saving_to_local_request_success));
                } else {
                    showVideoProcess(position, videoId, videoUrl, duration);
                }
            }

            @Override
            public void onDislike() {
                fragment.dismiss();
                dislikeVideo(videoId);
            }

            @Override
            public void onSetTop() {
                fragment.dismiss();
                setTop(shortVideoInfo, true);
            }

            @Override
            public void onCancelTop() {
                fragment.dismiss();
                setTop(shortVideoInfo, false);
            }
        });
        fragment.setChannelListener(new ShortVideoForwardDialogFragment.ChannelShareListener() {
            @Override
            public void onWechatSession() {
                fragment.dismiss();
                // Scene 0 and 1 choose the two share targets of this dialog; the video must be
                // saved first only when its album file is missing.
                showWeChatShareDialog(0, position, videoId, videoUrl, duration,
                        !isSaved(albumPath));
            }

            @Override
            public void onWechatTimeline() {
                fragment.dismiss();
                showWeChatShareDialog(1, position, videoId, videoUrl, duration,
                        !isSaved(albumPath));
            }

            @Override
            public void onDateFriends() {
                fragment.dismiss();
                CommActivity.startFriendMain(requireContext(), getText(R.string.hp_share).toString(),
                        videoId, "", 5);
            }
        });
        fragment.show(getChildFragmentManager(), "VideoShareDialogFragment");
    }

    /**
     * Not cancelable; a processed file is saved like an album save, and picking a channel goes to
     * onShareChannelSelected.
     */
    private void showWeChatShareDialog(int weChatScene, int position, String videoId, String videoUrl, long duration,
                                       boolean needToSave) {
        ShareVideoDialogFragment fragment = ShareVideoDialogFragment.newInstance(weChatScene, videoUrl, duration, needToSave);
        fragment.setCancelable(false);
        fragment.setOnProcessedListener(uri -> onShareVideoReady(position, videoId, uri));
        fragment.setShareActionListener((channel, name) -> onShareChannelSelected(fragment, videoId, channel, name));
        fragment.show(getChildFragmentManager(), "ShareWeChatDialogFragment");
    }

    private void onShareVideoReady(int position, String videoId, Uri watermarkedUri) {
        saveDownloadedVideo(position, videoId, watermarkedUri);
    }

    private void onShareChannelSelected(ShareVideoDialogFragment fragment, String videoId, int channel, String channelName) {
        fragment.dismiss();
        // Channels 0 and 1 launch the external app checked by package name, and only when its
        // launcher activity resolves; the share is recorded after that launch. Any other channel
        // opens the in-app friend list with type 5.
        if (channel == 1 || channel == 0) {
            if (FileUriUtils.isAppInstalled(requireContext().getApplicationContext(), "com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName componentName = null;
                componentName = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                ActivityInfo activityInfo = intent.resolveActivityInfo(
                        requireActivity().getPackageManager(), 0);
                if (activityInfo != null) {
                    startActivity(intent);
                    recordShare(videoId);
                }
            } else {
                ToastUtils.show(getString(R.string.not_install_wechat));
            }
        } else {
            CommActivity.startFriendMain(requireContext(), getText(R.string.hp_share).toString(),
                    videoId, "", 5);
        }
    }

    /**
     * Report a share and notify observers on success.
     */
    private void recordShare(String videoId) {
        LiveData<CommRespData<Boolean>> liveData = this.viewModel.shareVideo(videoId);
        liveData.observe(this, data -> postShareEvent(videoId, data));
    }

    /**
     * Only success posts action 1, which onShareEvent turns into a share count increase.
     */
    private static void postShareEvent(String videoId, CommRespData<Boolean> data) {
        if (data.success) {
            ShortVideoEvent event = new ShortVideoEvent();
            event.action = 1;
            event.videoId = videoId;
            BusLiveDataManager.getInstance().getLiveData("video_share_action").setValue(event);
        }
    }

    /**
     * Not cancelable; the processed file is saved by onVideoProcessed.
     */
    private void showVideoProcess(int position, String videoId, String videoUrl, long duration) {
        VideoProcessProgressDialog vppd = VideoProcessProgressDialog.newInstance(videoUrl, duration);
        vppd.setCancelable(false);
        vppd.setOnProcessedListener(uri -> onVideoProcessed(vppd, position, videoId, uri));
        vppd.show(getChildFragmentManager(), "VideoProcessProgressDialog");
    }

    private void onVideoProcessed(VideoProcessProgressDialog vppd, int position, String videoId, Uri watermarkedUri) {
        vppd.dismiss();
        saveDownloadedVideo(position, videoId, watermarkedUri);
    }

    /**
     * Save to database
     */
    private void saveDownloadedVideo(int position, String videoId, Uri watermarkedUri) {
        if (watermarkedUri != null) {
            final VideoRepository videoRepository = RepositoryFactory.getVideoRepository(requireContext());
            getDisposables().add(Single.fromCallable(() -> {
                List<VideoEntity> videoEntityList = videoRepository.getVideosByUserId(videoId);
                if (null != videoEntityList && videoEntityList.size() == 1) {
                    return videoEntityList.get(0);
                } else {
                    return new VideoEntity();
                }
            }).map(videoEntity -> {
                boolean local = false;
                if (!TextUtils.isEmpty(videoEntity.mVideoServiceId)) {
                    // Update the stored album path
                    videoRepository.updateVideoPaths(videoId, watermarkedUri.toString());
                    local = true;
                }
                return local;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(local -> {
                if (!local) {
                    VideoEntity localVideoDBInfo = new VideoEntity();
                    localVideoDBInfo.mVideoServiceId = videoId;
                    localVideoDBInfo.mUploadState = 2;
                    // Album video path
                    localVideoDBInfo.albumVideoPath = watermarkedUri.toString();
                    getDisposables().add(videoRepository.saveVideo(localVideoDBInfo).subscribeOn(Schedulers.io()).subscribe(() -> {
                        // Save success
                    }));
                }
                // The item at position is updated only if it still holds the same video, since the
                // list can change while saving.
                ShortVideoInfo shortVideoInfo = shortVideoAdapter.getVideo(position);
                if (shortVideoInfo != null && shortVideoInfo.getId().equals(videoId)) {
                    shortVideoInfo.setAlbumPath(watermarkedUri.toString());
                }
            }));
        }
    }

    /**
     * Static forwarder into onLikeResult for the given fragment.
     */
    private static void forwardLikeResult(ShortVideoFragment fragment, boolean isLike, ShortVideoInfo shortVideoInfo,
                                          CommRespData<String> data) {
        fragment.onLikeResult(isLike, shortVideoInfo, data);
    }

    private boolean isSaved(String albumPath) {
        return !TextUtils.isEmpty(albumPath) && new File(Uri.parse(albumPath).getPath()).exists();
    }

    /**
     * The video is deleted only after the user confirms; cancel just closes the dialog.
     */
    private void confirmDelete(final String videoId) {
        final TipsDialogFragment deleteVideoFragment = TipsDialogFragment.newInstance(true);
        deleteVideoFragment.setMessage(getString(R.string.del_video_msg));
        deleteVideoFragment.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                deleteVideoFragment.dismiss();
                deleteVideo(videoId);
            }

            @Override
            public void onCancel() {
                deleteVideoFragment.dismiss();
            }
        });
        deleteVideoFragment.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    private void deleteVideo(final String videoId) {
        showLoading(false);
        LiveData<CommRespData<Boolean>> liveData = viewModel.deleteVideo(videoId);
        liveData.observe(this, data -> onDeleteResult(videoId, data));
    }

    /**
     * On success a personal list also drops the video from ShortVideoCache and tells other
     * screens, then the item is marked, removed with its download record, and the list is nudged.
     * A single-video or personal list that becomes empty closes the host activity; the home feed
     * stays open.
     */
    private void onDeleteResult(final String videoId, CommRespData<Boolean> data) {
        dismissLoading();
        if (data.success) {
            ToastUtils.show(getString(R.string.delete_success));
            // A personal list also drops the video from ShortVideoCache and posts operation type 4
            // for other screens.
            if (personalVideo) {
                ShortVideoCache.getInstance().removeVideo(videoId);
                postDeleteEvent(videoId);
            }
            if (videoRecyclerView != null) {
                videoRecyclerView.setVideoLabel(videoId);
            }
            this.viewModel.markVideoWatched(videoId);
            shortVideoAdapter.removeVideoById(videoId);
            // Remove record
            VideoCacheManager.getInstance().removeDownload(videoId);
            scheduleNudge();
            if ((personalVideo || !TextUtils.isEmpty(this.videoId))
                    && shortVideoAdapter.getVideos().size() == 0) {
                // -- Finish activity
                finishHostActivity();
            }
        } else {
            ToastUtils.show(getString(R.string.delete_fail));
        }
    }

    /**
     * Type 4 is the delete operation posted to other screens.
     */
    private void postDeleteEvent(String videoServiceId) {
        VideoOperationEvent event = new VideoOperationEvent();
        event.type = 4;
        event.videoServiceId = videoServiceId;
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").setValue(event);
    }

    /**
     * Report types are requested for category "4" with the session token; the loading dialog stays
     * until onReportTypes.
     */
    private void reportVideo(final String videoId) {
        showLoading(false);
        LiveData<List<ReportType>> liveData = ApiRepository.getInstance().fetchReportTypes(
                UserSession.getInstance().getAccessToken(), "4");
        liveData.observe(this, data -> onReportTypes(videoId, data));
    }

    /**
     * A null result is a failed request, an empty list gets its own message, and only a non-empty
     * list opens the picker.
     */
    private void onReportTypes(String videoId, List<ReportType> data) {
        dismissLoading();
        if (data != null) {
            if (data.size() > 0) {
                showReportPicker(data, videoId);
            } else {
                ToastUtils.show(getString(R.string.report_data_empty));
            }
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void showReportPicker(List<ReportType> reportTypes, final String videoId) {
        // Each report type becomes a node whose value is its id as text and whose label is its
        // content.
        if (this.reportTypes == null) {
            this.reportTypes = new ArrayList<>(reportTypes.size());
            PickerNode node;
            for (int index = 0; index < reportTypes.size(); index++) {
                node = new PickerNode();
                node.value = String.valueOf(reportTypes.get(index).getId());
                node.label = reportTypes.get(index).getContent();
                this.reportTypes.add(node);
            }
        }
        reportVideoId = videoId;
        if (reportPicker == null) {
            reportPicker = new ReportPicker().createPickerView(requireContext(), 1,
                    5, (picker, indexPath, nodes) -> onReportPicked(reportVideoId, picker, indexPath, nodes));
            // The picker gets a single level of options.
            reportPicker.setData(new List[]{this.reportTypes});
        }
        reportPicker.show();
    }

    /**
     * Only the first level's value, the chosen report type id, is sent.
     */
    private void onReportPicked(String videoId, OptionPicker picker, int[] indexPath, org.jaaksi.pickerview.dataset.OptionDataSet[] nodes) {
        reportVideoReason(videoId, nodes[0].getValue());
    }

    private void reportVideoReason(String ganUniqueCode, String typeCode) {
        showLoading(false);
        int index = shortVideoAdapter.indexOfVideo(ganUniqueCode);
        // The author id is empty when the video is no longer in the list.
        String authorId = index < 0 ? "" : shortVideoAdapter.getVideo(index).getFrom().getUser_id();
        LiveData<CommRespData<Boolean>> liveData = this.viewModel.submitFeedback(authorId, ganUniqueCode, typeCode);
        liveData.observe(this, data -> onReportResult(data));
    }

    private void onReportResult(CommRespData<Boolean> data) {
        dismissLoading();
        if (data.success) {
            ToastUtils.show(getString(R.string.report_success));
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }


    private void openCommActivity() {
        CommActivity.startFeedback(requireContext());
    }

    /**
     * Marks the video as not wanted; the result decides removal in onDislikeResult.
     */
    private void dislikeVideo(final String videoId) {
        LiveData<CommRespData<Boolean>> liveData = this.viewModel.ignoreVideo(true, videoId);
        liveData.observe(this, data -> onDislikeResult(videoId, data));
    }

    private void onDislikeResult(String videoId, CommRespData<Boolean> data) {
        if (data.success) {
            ToastUtils.show(getString(R.string.video_dislike_reporting_success));
            // The type 5 event also reaches this fragment's own operationObserver, which removes
            // the item again and nudges in the home feed.
            postDislikeEvent(videoId);
            if (videoRecyclerView != null) {
                videoRecyclerView.setVideoLabel(videoId);
            }
            shortVideoAdapter.removeVideoById(videoId);
            // An emptied home feed shows the error page, while a single-video or personal list
            // closes the host activity.
            if (shortVideoAdapter.getContentItemCount() == 0) {
                if (TextUtils.isEmpty(this.videoId) && !personalVideo) {
                    finishRecyclerLoading();
                    showError();
                } else {
                    // finish activity
                    finishHostActivity();
                }
            } else {
                scheduleNudge();
            }
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * Type 5 tells the home feed and other screens to drop the video.
     */
    private void postDislikeEvent(String videoServiceId) {
        VideoOperationEvent event = new VideoOperationEvent();
        event.type = 5;
        event.videoServiceId = videoServiceId;
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").setValue(event);
    }

    private void setTop(final ShortVideoInfo shortVideoInfo, final boolean toTop) {
        showLoading(false);
        LiveData<CommRespData<Boolean>> liveData = this.viewModel.setVideoVisibility(shortVideoInfo.getId(), toTop);
        liveData.observe(this, data -> onTopResult(toTop, shortVideoInfo, data));
    }

    private void onTopResult(boolean toTop, ShortVideoInfo shortVideoInfo, CommRespData<Boolean> data) {
        dismissLoading();
        // The item's stickyTime is set to now or to 0, so the next share dialog offers the
        // matching pin or unpin option; type 6 is posted without a video id.
        if (data.success) {
            if (toTop) {
                ToastUtils.showMessage((Object) getString(R.string.set_to_top_success));
                shortVideoInfo.setStickyTime(System.currentTimeMillis());
            } else {
                ToastUtils.showMessage((Object) getString(R.string.cancel_top_success));
                shortVideoInfo.setStickyTime(0);
            }
            postTopEvent();
        } else {
            if (TextUtils.isEmpty(data.errorMsg)) {
                ToastUtils.showMessage((Object) getString(R.string.request_fail));
            } else {
                ToastUtils.showMessage((Object) data.errorMsg);
            }
        }
    }

    private void postTopEvent() {
        VideoOperationEvent event = new VideoOperationEvent();
        event.type = 6;
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").setValue(event);
    }

    /**
     * The recycler is paused first and then the adapter plays the first visible item; the screen
     * stays on while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != videoRecyclerView) {
            videoRecyclerView.pause();
            shortVideoAdapter.playFirstVisible();
        }
        setKeepScreenOn(true);
    }

    /**
     * Stops playback and releases the keep-screen-on flag so it does not outlive the visible page.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != videoRecyclerView) {
            videoRecyclerView.stop();
            shortVideoAdapter.pauseFirstVisible();
        }
        setKeepScreenOn(false);
    }

    /**
     * Keep the screen on (video playing)
     */
    private void setKeepScreenOn(boolean on) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (on) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Undoes what onDataLoaded and initData added: the network listener, bus observers,
     * preloaders, paging listener and scroll listener, then releases the player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unobserve network state changes
        NetworkStatus.getInstance().removeListener(this);
        removeObservers();

        if (nextPreloader != null) {
            videoRecyclerView.removeOnScrollListener(nextPreloader);
        }

        if (prevPreloader != null) {
            videoRecyclerView.removeOnScrollListener(prevPreloader);
        }

        if (shortVideoAdapter != null) {
            // The cast picks the paging overload, so only the load-more listener is cleared.
            shortVideoAdapter.setOnLoadMoreListener((BaseLoadAdapter.OnLoadMoreListener) null);
        }

        if (videoRecyclerView != null) {
            videoRecyclerView.removeOnScrollListener(scrollListener);
            videoRecyclerView.releasePlayer();
        }

    }

    /**
     * Must list every observeForever call from onDataLoaded; the home page observer is lifecycle
     * bound and is not listed.
     */
    private void removeObservers() {
        LiveDataHub.getInstance().getMessageEvents().removeObserver(messageObserver);
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_like_action").removeObserver(likeObserver);
        BusLiveDataManager.getInstance().<ShortVideoEvent>getLiveData("video_share_action").removeObserver(shareObserver);
        BusLiveDataManager.getInstance().<VideoCommentEvent>getLiveData("video_comment_event").removeObserver(commentObserver);
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").removeObserver(operationObserver);
    }

    /**
     * Overridable; -1 here, and it is passed to the recycler view and to each list request.
     */
    protected int getPageIndex() {
        return -1;
    }

    /**
     * Upload events (types 1 to 3) are handled only when canUpdate is true, while the type 5
     * removal applies in the home feed whatever canUpdate is; other types are ignored here.
     */
    private final Observer<VideoOperationEvent> operationObserver = new Observer<VideoOperationEvent>() {
        @Override
        public void onChanged(VideoOperationEvent videoOperationEvent) {
            handleEvent(videoOperationEvent);
        }

        public void handleEvent(VideoOperationEvent event) {
            if (canUpdate) {
                switch (event.type) {
                    case 1:
                        // Show the upload progress with the video cover
                        showUploadProgress();
                        if (uploadCoverView != null) {
                            Uri coverUri;
                            // If UriUtil.isNetworkUri returns false for the parsed value, it is treated as a local
                            // file path and converted with FileUriUtils. Otherwise the parsed Uri
                            // is used directly.
                            if (!UriUtil.isNetworkUri(Uri.parse(event.videoCover))) {
                                coverUri = FileUriUtils.getFileUri(requireContext().getApplicationContext(),
                                        new File(event.videoCover));
                            } else {
                                coverUri = Uri.parse(event.videoCover);
                            }
                            // Passing the old controller lets Fresco reuse it when the cover
                            // changes.
                            AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(FrescoUtils.buildImageRequestFromUri(coverUri)).setOldController(uploadCoverView.getController())
                                    .build();
                            uploadCoverView.setController(controller);
                        }
                        break;
                    case 2:
                        // Upload progress
                        if (uploadProgressView != null) {
                            uploadProgressView.setCurrProgress(event.uploadProgress);
                        }
                        break;
                    case 3:
                        // Video publish task completed
                        if (uploadProgressContainer != null) {
                            uploadProgressContainer.setVisibility(View.GONE);
                        }
                        if (uploadProgressView != null) {
                            uploadProgressView.setCurrProgress(0);
                        }

                        ToastUtils.show(getString(event.success ? R.string.video_publish_success : R.string.video_publish_fail));
                        break;
                }
            }

            // Only the home feed drops a disliked video; single-video and personal lists keep it.
            if (event.type == 5
                    && !personalVideo && TextUtils.isEmpty(videoId)) {
                // A video was disliked: remove it from this feed
                shortVideoAdapter.removeVideoById(event.videoServiceId);
                scheduleNudge();
            }
        }
    };
}
