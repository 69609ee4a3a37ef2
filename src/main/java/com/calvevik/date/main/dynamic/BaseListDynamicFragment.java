/*
 * Shows a pull-to-refresh, pageable feed of posts with inline video and audio playback. The feed
 * can be limited to a topic or to one user, and can be headed by a topic strip. Refresh and
 * load-more gestures ask DynamicPresenter for pages, and the presenter calls back through the
 * DynamicView methods, which fill PostAdapter and set the footer's no-more-data state. Per-post
 * actions such as like, reward, delete, access change and vote go to the presenter; on success a
 * PostState is posted on the default EventBus, and dynamicEvent, registered in onCreate, applies
 * it to the adapter. MsgEvents adjust follow and greet state or force a refresh, and lifecycle
 * callbacks pause and resume playback.
 */
package com.calvevik.date.main.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.DynamicGuideDialog;
import com.calvevik.date.dialog.PersonalLiveShareDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.SimpleUserInfo;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.dynamic.b.PostListener;
import com.calvevik.date.main.dynamic.b.TopicListener;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.dynamic.presenter.AudioPlayPresenter;
import com.calvevik.date.main.dynamic.presenter.AudioPlayView;
import com.calvevik.date.main.dynamic.presenter.DynamicPresenter;
import com.calvevik.date.main.dynamic.presenter.DynamicView;
import com.calvevik.date.main.dynamic.publish.AllTopicActivity;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.dynamic.publish.TopicDynamicListActivity;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.dynamic.view.DynamicExoRecyclerView;
import com.calvevik.date.main.dynamic.view.DynamicMoreMenu;
import com.calvevik.date.main.home.recommend.RecommendLikeHelper;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.dialog.ReportPicker;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.ChatEntryHelper;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.dialog.PostDetailMenuDialogFragment;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * Base feed fragment whose protected fields userId, topicInfo and showFollowButton and protected
 * hooks such as isPublishEnabled, showEmptyState and refreshOnResume are open to subclasses.
 */
public class BaseListDynamicFragment extends BaseDataFragment implements NetworkStatus.NetworkListener, AudioPlayView,
        DynamicView {

    protected DynamicExoRecyclerView dynamicRecyclerView;
    protected CustomSmartRefreshLayout refreshLayout;

    private DynamicPresenter dynamicPresenter;

    /**
     * Set from arguments; when true, each refresh and the first load also fetch the topic strip,
     * and the adapter is built to show it.
     */
    private boolean showTopTopic = false;
    private boolean showTopIcon = false;

    private boolean refreshFlag;

    /**
     * Records that a first page load has started, so onConnected triggers a refresh only when the
     * first load found no network.
     */
    private boolean initialLoaded;

    protected ImageView publishImageView;

    private AudioPlayPresenter audioPlayer;

    private DynamicGuideDialog dynamicGuideDialog;

    /**
     * Id of the user whose posts are listed; this class only reads it. When empty, the list acts
     * as the general feed: clicks on a poster always open the profile, new posts from anyone pass
     * the user filter, the guide dialog may show, and loaded pages trigger the auto-play nudge.
     */
    protected String userId;

    /**
     * -1 means no page type was given. Any other value adds tool-bar top padding and is passed to
     * every loadPosts call, and MsgEvent 128 reloads only when it is 2.
     */
    private int pageType = -1;
    private UserDetailsViewModel userDetailsViewModel;
    protected boolean showFollowButton;
    /**
     * Gate for toggleLike: true means no like request is pending. It is cleared when a request
     * starts and set again when its result arrives, so taps in between are dropped.
     */
    private boolean likeInProgress = true;

    /**
     * The argument keys here must match those read in parseArguments; passing pageType -1 gives
     * the same state as leaving it out.
     */
    public static BaseListDynamicFragment newInstance(boolean showTopic, boolean topIcon,
                                                             int pageType) {
        Bundle args = new Bundle();
        args.putBoolean("key_show_top_topic", showTopic);
        args.putBoolean("key_show_top_icon", topIcon);
        args.putInt("page_type", pageType);
        BaseListDynamicFragment fragment = new BaseListDynamicFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected boolean hasErrorPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        pageType = arguments.getInt("page_type", -1);
        showTopTopic = arguments.getBoolean("key_show_top_topic", false);
        showTopIcon = arguments.getBoolean("key_show_top_icon", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down; the postAdapter null checks in both subscribers drop events that come before
        // setupListeners has built the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_base_list_dynamic_scroll);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_error_layout);
    }

    @Override
    protected void onErrorViewReady() {
        super.onErrorViewReady();
        findView(R.id.error_reload_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The reload button drives the normal refresh listener, which calls loadPosts and,
                // with the topic strip on, loadTopics.
                refreshLayout.autoRefreshDelayed();
            }
        });
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.empty_dynamic_layout);
    }

    @Override
    protected void onEmptyViewReady() {
        // The empty page's publish button is hidden here; its click handler still starts
        // PublishActivity with the current topic.
        ImageView publishBtn = (ImageView)findView(R.id.dynamic_empty_publish_iv);
        publishBtn.setVisibility(View.GONE);
        publishBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                startPublish();
            }
        });

        if (pageType != -1)
            publishBtn.setVisibility(View.GONE);

        findView(R.id.dynamic_empty_publish_indicator_iv).setVisibility(View.GONE);
        ((TextView)findView(R.id.frag_consumer_records_hint_tv)).setText(getString(R.string.dynamic_no_post_hint));
    }

    protected boolean isPublishEnabled() {
        return false;
    }

    @Override
    protected void onContentReady() {
        refreshLayout = (CustomSmartRefreshLayout)findView(R.id.frag_base_list_dynamic_publish_srl);
        refreshLayout.setCustomEnableLoadMoreWhenContentNotFull(false);

        dynamicRecyclerView = (DynamicExoRecyclerView)findView(R.id.frag_base_list_dynamic_publish_rv);
        publishImageView = (ImageView)findView(R.id.frag_base_list_dynamic_publish_iv);

        // isPublishEnabled returns false in this class, so only an overriding subclass gets
        // status-bar padding on the list.
        if (isPublishEnabled())
            StatusBarUtils.addStatusBarPadding(requireContext(), dynamicRecyclerView);

        // Only typed pages pad the root at the top, using the tool-bar height.
        if (pageType != -1) {
            int toolBarHeight = getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
            StatusBarUtils.addTopPadding(requireContext(), toolBarHeight + 0, findView(R.id.frag_base_dynamic_root_cl));
        }

        // Scoped to the activity, so this fragment shares one UserDetailsViewModel instance with
        // any other fragment of the same activity that asks for it.
        userDetailsViewModel = ViewModelProviders.of(requireActivity()).get(UserDetailsViewModel.class);
    }

    protected boolean toggleLifecycleObservers(boolean active) {
        return refreshFlag = active;
    }

    /**
     * Must run after onContentReady has found refreshLayout and dynamicRecyclerView. The listeners
     * read dynamicPresenter, topicInfo and userId only when they fire, so the presenter created
     * afterwards in initData is the one they use.
     */
    private void setupListeners() {
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // The third argument is false here and true in onLoadMore; that flag is the only
                // difference between a refresh request and a paging request.
                dynamicPresenter.loadPosts(topicInfo, userId, false, pageType);
                if (showTopTopic) {
                    dynamicPresenter.loadTopics();
                }
            }
        });
        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                dynamicPresenter.loadPosts(topicInfo, userId, true, pageType);
            }
        });
        // True only on another user's list: userId is set and differs from the signed-in account.
        boolean navigateToTop = !TextUtils.isEmpty(userId) && !userId.equals(UserSession.getInstance().getAccount());
        postAdapter = new PostAdapter(requireContext(), showTopTopic, navigateToTop, showTopIcon, showFollowButton);
        postAdapter.setItemListener(new PostAdapter.PostActionListener() {
            @Override
            public void onUserClick(String userId0, Post post) {
                // Opens the clicked user's profile unless this list already belongs to that user;
                // on the list of user "a", clicking "a" does nothing and clicking "b" opens b.
                if (TextUtils.isEmpty(userId) || !userId.equals(userId0)) {
                    UserDetailActivity.startFromSensors(requireContext(), userId0, 2);
                }
            }

            @Override
            public void onFollowClick(Post post, int position) {
                // Follow and greet clicks share openChatOrRecommend.
                openChatOrRecommend(post, position);
            }

            @Override
            public void onMessageClick(String userId, int sex) {
                AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_GREET_CLICK);
                ChatEntryHelper.openChatIfNotInGroup(requireContext(), userId);
            }

            @Override
            public void onLikeClick(Post post, int position) {
                AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_LIKE_CLICK);
                toggleLike(post, position);
            }

            @Override
            public void onRewardClick(Post post, int position) {
                rewardPost(post, position);
            }

            @Override
            public void onGreetClick(Post post, int position) {
                openChatOrRecommend(post, position);
            }

            @Override
            public void onCommentClick(Post post, int position) {
                AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_SHARE_CLICK);
                // Comment and post clicks open PostDetailActivity with the same arguments; only
                // the tracked event differs.
                PostDetailActivity.start(requireActivity(), String.valueOf(post.getPostId()), post.getUser_id(),
                        post.getFrom().getName());
            }

            @Override
            public void onVoteClick(int itemId, int voteItemId) {
                // The loading overlay stays until showVoteResult or showVoteError dismisses it.
                showLoading(false);
                dynamicPresenter.voteOnPoll(itemId, voteItemId);
            }

            @Override
            public void onImageClick(List<String> picList, int position) {
                // The cast requires the adapter to hand over an ArrayList; any other List type
                // would throw ClassCastException.
                PicPreviewActivity.launchPreview(requireActivity(), (ArrayList<String>)picList, position);
            }

            @Override
            public void onVideoPlay(DynamicVideoInfo videoInfo) {
                previewVideo(videoInfo);
            }

            @Override
            public void onTopicClick(TopicInfo topicInfo) {
                // Nothing opens when this list already shows the clicked topic, compared by id.
                if (BaseListDynamicFragment.this.topicInfo == null || BaseListDynamicFragment.this.topicInfo.getId() != topicInfo.getId())
                    TopicDynamicListActivity.start(requireContext(), topicInfo);
            }

            @Override
            public void onPostClick(Post post, int position) {
                AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_FOLLOW_CLICK);
                PostDetailActivity.start(requireActivity(), String.valueOf(post.getPostId()), post.getUser_id(),
                        post.getFrom().getName());
            }

            @Override
            public void onAudioPlay(AudioInfo audioInfo) {
                audioPlayer.play(audioInfo);
            }

            @Override
            public void onMoreClick(View anchor, Post post) {
                showPostMenu(anchor, post);
            }
        });
        postAdapter.setTopicListener(new TopicListener() {
            @Override
            public void onTopicRefresh() {
                AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_ALL_TOPIC_CLICK);
                startActivity(new Intent(requireContext(), AllTopicActivity.class));
            }

            @Override
            public void onTopicClick(TopicInfo topicInfo, int position) {
                // Same-topic guard as the item listener. Positions 0 to 4 each log their own
                // event, later positions log nothing, and the topic list opens either way.
                if (BaseListDynamicFragment.this.topicInfo == null || BaseListDynamicFragment.this.topicInfo.getId() != topicInfo.getId()) {
                    switch (position) {
                        case 0:
                            AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_TOPIC_FIRST_CLICK);
                            break;

                        case 1:
                            AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_TOPIC_SECOND_CLICK);
                            break;

                        case 2:
                            AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_TOPIC_THIRD_CLICK);
                            break;

                        case 3:
                            AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_TOPIC_FOURTH_CLICK);
                            break;

                        case 4:
                            AnalyticsUtils.trackEvent(MobEventIds.DYNAMIC_TOPIC_FIFTH_CLICK);
                            break;
                    }


                    TopicDynamicListActivity.start(requireContext(), topicInfo);
                }
            }
        });

        dynamicRecyclerView.setAccessibilityDelegateCompat(null);
        dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        dynamicRecyclerView.setAdapter(postAdapter);
    }

    private void showPostMenu(View anchor, Post post) {
        // The callbacks route as follows: onPostAction starts the report flow, onPostTopChanged
        // opens the delete menu or starts delete-with-reason, onAccessChanged updates visibility,
        // onPostDelete opens the specific-user chooser, and onPostReport opens the share dialog.
        DynamicMoreMenu postMenu = new DynamicMoreMenu(anchor, post, new PostListener() {
            @Override
            public void onPostAction(Post post) {
                loadPostBrowsers(post);
            }

            @Override
            public void onPostTopChanged(Post post, boolean stickyChanged) {
                if (stickyChanged)
                    showPostDetailMenu(post);
                else
                    loadPostLikers(post);
            }

            @Override
            public void onAccessChanged(Post post, AccessType authType) {
                updateAccessType(post, authType);
            }

            @Override
            public void onPostDelete(Post post) {
                // handleSpecificVisibility reads this id and clears it on the next type-33
                // MsgEvent.
                pendingPostId = post.getPostId();
                CommActivity.startFriendMain(requireContext(), getString(R.string.dynamic_specific), "",
                        getSpecificUserIds(post), 3);
            }

            @Override
            public void onPostReport(Post post) {
                showSharePostDialog(post);
            }
        });
        postMenu.show();
    }

    private String getSpecificUserIds(Post post) {
        // Only posts with access type 2, the code handleSpecificVisibility pairs with a list of
        // chosen ids, pass their current ids; all others pass an empty string.
        if (post.getAccessType() != 2) return "";
        return post.getSpecificUserIds();
    }

    /**
     * Report flow: fetch the reasons for "2", then show them in a picker whose choice is sent as
     * feedback, not as a deletion.
     */
    private void loadPostBrowsers(Post post) {
        showLoading(false);
        ApiRepository.getInstance().fetchReportTypes(UserSession.getInstance().getAccessToken(), "2").observe(this
                , (List<ReportType> reportTypes) -> onBrowsersLoaded(post, reportTypes));
    }

    private void onBrowsersLoaded(Post post, List<ReportType> reasons) {
        dismissLoading();

        // A null or empty list counts as a failed request.
        if (reasons != null && reasons.size() > 0) {
            showReportReasons(reasons, String.valueOf(post.getPostId()), false);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * Delete-with-reason flow: fetch reasons with "1", then the picker's choice deletes the post
     * through deletePost.
     */
    private void loadPostLikers(Post post) {
        showLoading(false);
        ApiRepository.getInstance().fetchReportReasons(UserSession.getInstance().getAccessToken(), "1").observe(this
                , (List<ReportType> reportTypes) -> onLikersLoaded(post, reportTypes));
    }

    private void onLikersLoaded(Post post, List<ReportType> reasons) {
        dismissLoading();

        if (reasons != null && reasons.size() > 0) {
            showReportReasons(reasons, String.valueOf(post.getPostId()), true);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * Builds one picker column in which each node's value is the reason id and its label the
     * reason text; for a reason with id 3 and text "Spam", the node has value "3" and label
     * "Spam". deletePost decides both the title (null when false) and what a selection does.
     */
    private void showReportReasons(List<ReportType> reasons, String postId, boolean deletePost) {
        List<PickerNode> pickerNodes = new ArrayList<>(reasons.size());
        for (int idx = 0; idx < reasons.size(); ++idx) {
            PickerNode node = new PickerNode();
            node.value = String.valueOf(reasons.get(idx).getId());
            node.label = reasons.get(idx).getContent();
            pickerNodes.add(node);
        }
        String title = deletePost ? getString(R.string.del_post_reason) : null;
        reportPicker = new ReportPicker(title).createPickerView(requireContext(), 1, 5
                , (picker, options, optionIds) -> onReportReasonSelected(postId, deletePost, picker, options, optionIds));
        // setData takes an array with one list per column; there is a single column here.
        reportPicker.setData(new List[]{pickerNodes});
        reportPicker.show();
    }

    private OptionPicker reportPicker;

    private void onReportReasonSelected(String postId, boolean deletePost, OptionPicker picker, int[] options,
                                        org.jaaksi.pickerview.dataset.OptionDataSet[] optionTexts) {
        // Only the first column is read, matching the single column built in showReportReasons, so
        // choice is a reason id string.
        String choice = optionTexts[0].getValue();
        submitReport(postId, choice, deletePost);
    }

    private void submitReport(String postId, String choice, boolean deletePost) {
        showLoading(false);
        // postId was made with String.valueOf from an int id, so parseInt turns it back; for post
        // 42, "42" becomes 42, and the chosen reason id goes as reportType.
        if (deletePost)
            deletePost(Integer.parseInt(postId), choice);
        else
            dynamicPresenter.submitFeedback(choice, postId).observe(this, resolve -> onReportResult(resolve));
    }

    private void onReportResult(Boolean delete) {
        dismissLoading();

        if (delete)
            ToastUtils.show(getString(R.string.report_success));
        else
            ToastUtils.show(getString(R.string.request_fail));
    }

    private void previewVideo(DynamicVideoInfo videoInfo) {
        // The video is wrapped as a single Photo with type 2, its url as pic and its cover, then
        // previewed at index 0.
        ArrayList<Photo> previewInfos = new ArrayList<>();
        Photo info = new Photo(Parcel.obtain());
        info.setPic(videoInfo.getUrl());
        info.setType(2);
        info.setCover(videoInfo.getCover());
        info.setId(0);
        previewInfos.add(info);
        PicVideoPreviewActivity.start3(requireActivity(), previewInfos, 0, false);
    }

    private void showPostDetailMenu(Post post) {
        PostDetailMenuDialogFragment postDetailMenuFragment = PostDetailMenuDialogFragment.newInstance();
        postDetailMenuFragment.setOnMenuItemClickListener((int position) ->
                onPostMenuItemSelected(post, postDetailMenuFragment, position));

        postDetailMenuFragment.show(getChildFragmentManager(), "PostDetailMenuDialogFragment");
    }

    /**
     * The chosen position is not read: any item deletes the post with an empty reason and closes
     * the menu.
     */
    private void onPostMenuItemSelected(Post post, PostDetailMenuDialogFragment fragment, int choice) {
        deletePost(post.getPostId(), "");
        fragment.dismiss();
    }

    private void deletePost(int postId, String reportType) {
        showLoading(false);
        // Success is announced through notifyPostDeleted rather than by editing the adapter here.
        dynamicPresenter.reportPost(postId, reportType).observe(this, delete ->
                onDeleteResult(postId, delete));
    }

    private void onDeleteResult(int postId, Boolean delete) {
        dismissLoading();
        if (delete) {
            ToastUtils.show(getString(R.string.delete_success));

            notifyPostDeleted(postId);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * The adapter change arrives through dynamicEvent case 6, which this fragment receives too
     * because it is registered on the same bus, as does any other registered list.
     */
    private void notifyPostDeleted(int postId) {
        UserSession.getInstance().updatePostCount(false);

        PostState state = new PostState();
        state.accessLevel = 6;
        state.viewCount = postId;
        EventBus.getDefault().post(state);
    }

    /**
     * Called from the menu and from handleSpecificVisibility; on success the new type goes out as
     * accessLevel 11 with the post id.
     */
    private void updateAccessType(Post post, AccessType authType) {
        showLoading(false);
        dynamicPresenter.updateAccessType(post.getPostId(), authType).observe(this, updated ->
                onAccessUpdated(post, authType, updated));
    }

    private void onAccessUpdated(Post post, AccessType authType, Boolean updated) {
        dismissLoading();

        if (updated) {
            ToastUtils.show(getString(R.string.amend_success));

            postAccessChangedEvent(post.getPostId(), authType);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void postAccessChangedEvent(int postId, AccessType authType) {
        PostState state = new PostState();
        state.accessLevel = 11;
        state.viewCount = postId;
        state.accessType = authType;
        EventBus.getDefault().post(state);
    }

    private void toggleLike(Post post, int position) {
        // Drops the tap while an earlier like request is unanswered.
        if (!likeInProgress) return;
        likeInProgress = false;
        // Asks for the opposite of the current state: a post whose is_like is true asks to unlike,
        // and on success accessLevel 3 carries liked false.
        boolean desiredStatus = !UserSession.getInstance().isTrueValue(post.getIs_like());
        dynamicPresenter.setPostLike(post.getPostId(), desiredStatus).observe(this, set ->
                onLikeResult(post, desiredStatus, set));
    }

    private void onLikeResult(Post post, boolean desiredStatus, Boolean successful) {
        // The gate reopens on any result, but only a successful one changes the display, through
        // dynamicEvent.
        likeInProgress = true;
        if (successful) {
            postLikeChangedEvent(post.getPostId(), desiredStatus);
        }
    }

    private void postLikeChangedEvent(int postId, boolean desiredStatus) {
        PostState state = new PostState();
        state.accessLevel = 3;
        state.viewCount = postId;
        state.liked = desiredStatus;
        EventBus.getDefault().post(state);
    }

    /**
     * No loading overlay is shown. On a true result, accessLevel 15 makes the adapter add to this
     * post's reward count; a false result does nothing.
     */
    private void rewardPost(Post post, int position) {
        dynamicPresenter.rewardPost(post.getPostId()).observe(this, (Boolean result) -> {
            if (result) {
                PostState state = new PostState();
                state.viewCount = post.getPostId();
                state.accessLevel = 15;
                EventBus.getDefault().post(state);
            }
        });
    }

    private void showSharePostDialog(Post post) {
        // Opens the share dialog with the poster's avatar and name and the post text.
        new PersonalLiveShareDialog(requireActivity(), post.getPostId(), post.getFrom().getAvatar(),
                post.getFrom().getName(), post.getText()).show();
    }

    /**
     * is_love 1 goes straight to a private chat with the poster. Any other value likes the poster
     * through RecommendLikeHelper, passing whether the signed-in user is female (false when no
     * user is loaded) and the list position.
     */
    private void openChatOrRecommend(Post post, int position) {
        FromBean poster = post.getFrom();
        int liked = post.getIs_love();
        if (liked == 1) {
            P2PMessageActivity.start(requireContext(), poster.getUser_id(), poster.getSex());
            return;
        }

        SimpleUserInfo recommendedUser = new SimpleUserInfo(poster.getUser_id(), poster.getName(), poster.getSex());
        UserInfo accountHolder = UserSession.getInstance().getUser();
        boolean fromFemale = accountHolder != null && accountHolder.isFemale();
        RecommendLikeHelper.likeUser(post.getFrom().getUser_id(), recommendedUser, fromFemale,
                RecommendLikeHelper.getPageName(2), position);
    }

    /**
     * Topic this list is limited to, or null for all topics; this class only reads it, using its
     * id to filter new posts and to avoid reopening the topic already shown.
     */
    protected TopicInfo topicInfo;

    /**
     * 0 when no specific-user access change is pending.
     */
    private int pendingPostId;

    /**
     * Cleared by refreshOnResume after the first resume.
     */
    protected boolean firstResume = true;

    protected PostAdapter postAdapter;
    String accessToken;

    @Override
    protected void initData() {
        // The listener added here is removed in onDestroyView.
        NetworkStatus.getInstance().addListener(this);
        accessToken = PreferenceStore.getString("access_token");

        // The adapter and listeners are set up before the presenter and audio player that those
        // listeners call into.
        setupListeners();
        dynamicPresenter = new DynamicPresenter();
        dynamicPresenter.attachView(this);

        audioPlayer = new AudioPlayPresenter(requireContext());
        audioPlayer.attachView(this);

        showLoading2();
    }

    @Override
    protected void onFirstLoad() {
        // With no network, the error page shows and initialLoaded stays false, so the first
        // onConnected runs one automatic refresh instead.
        if (checkNetwork()) {
            initialLoaded = true;
            dynamicPresenter.loadPosts(topicInfo, userId, false, pageType);
            if (showTopTopic)
                dynamicPresenter.loadTopics();
        } else showError();
    }

    @Override
    protected void onDataLoaded() {
        observeUserActions();
    }

    protected void startPublish() {
        PublishActivity.start(requireContext(), topicInfo);
    }

    private void observeUserActions() {
        // The observation is tied to this fragment's lifecycle.
        UserSession.getInstance().getUserActionLive().observe(this, (action) -> onUserAction(action));
    }

    private void onUserAction(UserAction action) {
        // Action code 8 copies the signed-in user's current avatar onto that user's entries; null
        // actions and other codes are ignored.
        if (action == null || action.action != 8)
            return;
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            updateUserInfo(userInfo.getId(), userInfo.getAvatar());
        }
    }

    @Override
    public void appendPosts(List<Post> posts) {
        // Replaces the whole adapter list with this page, then hands the adapter's list to the
        // recycler view for auto-play.
        postAdapter.replacePosts(posts);
        dynamicRecyclerView.setPlayList(postAdapter.getPosts());
        if (!contentVisible) {
            showContent();
        }

        refreshLayout.endRefresh();
        // hasMore is asked after the page arrives, so the footer shows no-more-data when the
        // presenter reports the last page.
        if (!dynamicPresenter.hasMore()) {
            refreshLayout.setCustomNoMoreData(true);
        } else {
            refreshLayout.setCustomNoMoreData(false);
        }

        // Only the general feed gets the delayed nudge that starts auto-play, and only while the
        // fragment is resumed.
        if (isResumed() && TextUtils.isEmpty(userId))
            scrollListLater(false);
    }

    @Override
    public void showNoMore() {
        // Ends the refresh and shows the empty page through the overridable showEmptyState.
        refreshLayout.endRefresh();
        showEmptyState();
    }

    protected void showEmptyState() {
        showEmpty2();
    }

    @Override
    public void showEmpty() {
        // Ends a load-more without changing the list, then sets the footer state from hasMore.
        refreshLayout.endLoadMore();
        if (!dynamicPresenter.hasMore()) {
            refreshLayout.setCustomNoMoreData(true);
        } else {
            refreshLayout.setCustomNoMoreData(false);
        }
    }

    @Override
    public void showPosts(List<Post> posts) {
        // Adds the page after the existing posts, whereas appendPosts replaces them.
        postAdapter.appendPosts(posts);
        refreshLayout.endLoadMore();
        if (!dynamicPresenter.hasMore()) {
            refreshLayout.setCustomNoMoreData(true);
        } else {
            refreshLayout.setCustomNoMoreData(false);
        }
    }

    @Override
    public void showMessage(final String errorMsg) {
        // Both gestures end with false so the header and footer show failure, whichever one was
        // running.
        refreshLayout.endRefresh(false);
        refreshLayout.endLoadMore(false);

        // A null or empty message falls back to the generic failure text.
        if (TextUtils.isEmpty(errorMsg)) ToastUtils.show(getString(R.string.request_fail));
        else ToastUtils.show(errorMsg);

        showError();
    }

    @Override
    public void showLoadError() {
        refreshLayout.endRefresh(false);
        refreshLayout.endLoadMore(false);

        ToastUtils.show(getString(R.string.request_fail));
        showError();
    }

    @Override
    public void showTopics(TopicResult topicResult) {
        postAdapter.updateTopics(topicResult.getList(), topicResult.getTotal_post_count());
    }

    @Override
    public void showVoteResult(VoteResult result) {
        // Clears the overlay started in onVoteClick; the result then reaches every registered list
        // as accessLevel 9.
        dismissLoading();
        postVoteChangedEvent(result);
    }

    private void postVoteChangedEvent(VoteResult result) {
        PostState state = new PostState();
        state.accessLevel = 9;
        state.voteResult = result;
        EventBus.getDefault().post(state);
    }

    @Override
    public void showVoteError() {
        dismissLoading();
        ToastUtils.show(getString(R.string.request_fail));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onDestroyView() {
        // The null check skips cleanup when the content view was never created; player and
        // presenters are released before the base class tears the view down.
        if (dynamicRecyclerView != null) {
            dynamicRecyclerView.releasePlayer();
            dynamicPresenter.detachView();
            audioPlayer.detachView();
        }

        super.onDestroyView();
        NetworkStatus.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConnected() {
        // Does nothing if onFirstLoad already started a load or an earlier reconnect did.
        if (!initialLoaded) {
            initialLoaded = true;
            if (refreshLayout != null) {
                // refreshLayout is null before onContentReady; the flag is then still set and no
                // refresh runs.
                refreshLayout.autoRefreshDelayed();
            }
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void showProgress(String url, long position) {
        // Audio callbacks are keyed by the audio url, which the adapter uses to find the item to
        // update.
        postAdapter.updateAudioTime(url, position);
    }

    @Override
    public void showPlaying(String url) {
        postAdapter.startVoiceAnimation(url);
    }

    @Override
    public void showPaused(String url) {
        postAdapter.pauseVoiceAnimation(url);
    }

    @Override
    public void showCompleted(String url) {
        postAdapter.stopVoiceAnimation(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the page hidden, pauses audio and video, then closes the guide dialog if it is
        // showing.
        dynamicRecyclerView.markPageHidden();
        audioPlayer.pause();
        dynamicRecyclerView.pausePlayback();
        dismissDynamicGuide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is marked visible before refreshOnResume resumes playback or nudges the list.
        dynamicRecyclerView.markPageVisible();
        refreshOnResume();

        // The guide is considered only on the general feed.
        if (TextUtils.isEmpty(userId))
            showDynamicGuide();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only the first resume with items already loaded gets the scroll nudge. Every other resume
     * takes the resumePlayback path. firstResume is cleared either way.
     */
    protected void refreshOnResume() {
        // For example, a first resume with 10 items loaded nudges the list, while one with 0 items
        // resumes playback.
        if (!firstResume || postAdapter.getItemCount() == 0)
            dynamicRecyclerView.resumePlayback();
        else
            scrollListLater(false);

        firstResume = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dynamicEvent(PostState changeModel) {
        Logger.debug("dynamicEvent ===>");
        if (postAdapter == null) {
            Logger.debug("dynamicEvent mAdapter = null ===>");
            return;
        }

        // The codes here must match the accessLevel values set by the senders in this class: 3 is
        // the like state, 6 a deleted post, 9 a vote result, 11 an access-type change and 15 from
        // rewardPost. In the cases that take a post, viewCount holds the post id. For example,
        // deleting post 42 sends accessLevel 6 with viewCount 42, and case 6 removes post 42.
        // Codes with no case are ignored.
        switch (changeModel.accessLevel) {
            // A new post is added only if it passes the topic and user filters in handleNewPost.
            case 1:
                handleNewPost(changeModel.post);
                break;

            case 2:
                postAdapter.updateCommentCount(changeModel.viewCount, changeModel.commentCount);
                break;

            case 3:
                postAdapter.updateLikeState(changeModel.viewCount, changeModel.liked);
                break;

            case 4:
                postAdapter.setLikeCount(changeModel.viewCount, changeModel.likeCount);
                break;

            case 6:
                postAdapter.removePost(changeModel.viewCount);
                // After removal, refreshAfterDelete shows the empty page or nudges auto-play.
                refreshAfterDelete();
                break;

            case 7:
                postAdapter.updateFollowState(changeModel.content, changeModel.collected);
                break;

            case 8:
                postAdapter.refreshUserAge(changeModel.content);
                break;

            case 9:
                postAdapter.applyVoteResult(changeModel.voteResult);
                break;

            case 10:
                postAdapter.updateVoteOptions(changeModel.post);
                break;

            case 11:
                postAdapter.updateAccessType(changeModel.viewCount, changeModel.accessType);
                break;

            case 12:
                resetVideoPlayer();
                break;

            case 13:
                postAdapter.setShareCount(changeModel.viewCount, changeModel.shareCount);
                break;

            case 15:
                postAdapter.addRewardCount(changeModel.viewCount);
                break;
        }
    }

    private void resetVideoPlayer() {
        // Acts only on a single user's list, and only when isAccountChanged reports true for that
        // user id.
        if (TextUtils.isEmpty(userId)) return;

        if (!UserSession.getInstance().isAccountChanged(userId)) return;
        if (dynamicRecyclerView != null)
            dynamicRecyclerView.resetPlayer();
    }

    private void handleNewPost(Post post) {
        if (post == null) return;

        // Topic filter: on a list for topic 5, a new post with topic_id 7 is ignored; with no
        // topic, every post passes.
        if (topicInfo != null && topicInfo.getId() != post.getTopic_id()) return;

        // User filter: the general feed takes any post, and a user's list takes only that user's
        // posts.
        if (TextUtils.isEmpty(userId) || userId.equals(post.getUser_id())) {
            postAdapter.addPostToTop(post);
            // Passing true scrolls to position 0 first, so the new top post is shown and then
            // nudged.
            scrollListLater(true);
            loadDataIfNeeded();
        }
    }

    /**
     * Only switches from another page to the list; it does not fetch anything.
     */
    protected void loadDataIfNeeded() {
        if (!contentVisible) {
            showContent();
        }
    }

    protected void refreshAfterDelete() {
        // With the last post gone the empty page shows; otherwise the list is nudged so another
        // item can start playing.
        if (postAdapter.getItemCount() == 0)
            showEmpty2();
        else
            scrollListLater(false);
    }

    // Delayed tiny scroll so the list re-evaluates which item should auto-play
    private void scrollListLater(final boolean scrollUp) {
        dynamicRecyclerView.postDelayed(() -> scrollToTop(scrollUp), 500);
    }

    private void scrollToTop(boolean should) {
        if (should)
            dynamicRecyclerView.scrollToPosition(0);

        // Scrolling down one pixel and back nets zero movement but still fires the recycler view's
        // scroll callbacks.
        dynamicRecyclerView.smoothScrollBy(0, 1);
        dynamicRecyclerView.smoothScrollBy(0, -1);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMsgEvent(MsgEvent event) {
        if (postAdapter == null)
            return;

        switch (event.getType()) {
            case 15:
                // Type 15 sets the adapter's follow state for the event's user id from its boolean
                // result.
                onLikeStatusEvent(event);
                break;

            case 520:
                // Type 520 passes the event's user id and status to the adapter's greet state.
                updatePostCount(event.getUserId(), event.getStatus());
                break;

            case 33:
                handleSpecificVisibility(event);
                break;

            // Types 66 and 73 both jump to the top when there are posts and then start a delayed
            // automatic refresh.
            case 66:
                if (postAdapter.getPosts().size() > 0)
                    dynamicRecyclerView.scrollToPosition(0);
                refreshLayout.autoRefreshDelayed();
                break;

            case 73:
                if (postAdapter.getPosts().size() > 0)
                    dynamicRecyclerView.scrollToPosition(0);
                refreshLayout.autoRefreshDelayed();
                break;

            case 128:
                // Reloads the first page without the pull animation, only for pageType 2 and only
                // once the presenter exists.
                if (dynamicPresenter != null && pageType == 2)
                    dynamicPresenter.loadPosts(topicInfo, userId, false, pageType);
                break;
        }
    }

    private void updatePostCount(String userId, int relation) {
        postAdapter.updateGreetState(userId, relation);
    }

    private void handleSpecificVisibility(MsgEvent msgEvent) {
        List<String> selectDatas = msgEvent.getSelectDatas();
        // Builds access type 2 with the selected ids and the "specific" label, the counterpart of
        // getSpecificUserIds.
        AccessType accessType = new AccessType(2, getString(R.string.dynamic_specific));
        accessType.setSpecificIds(selectDatas);
        Post post = postAdapter.getPostById(pendingPostId);
        // Cleared before the update so a later type-33 event cannot reuse it; if the post is no
        // longer in the adapter, no request is sent.
        pendingPostId = 0;
        if (post != null) updateAccessType(post, accessType);
    }

    private void onLikeStatusEvent(MsgEvent event) {
        if (postAdapter != null) {
            postAdapter.updateFollowState(event.getUserId(), event.isBooleanResult());
        }
    }

    private void updateUserInfo(String userId, String avatar) {
        if (postAdapter != null) {
            postAdapter.updateAvatar(userId, avatar);
        }
    }

    private void showDynamicGuide() {
        // The key is the account id followed by a fixed suffix, so each account sees the guide at
        // most once; the flag is saved before showing, so a dialog closed early does not come
        // back.
        if (!PreferenceStore.getBoolean(AppFacade.getAccountId() + "dynamic_guide_tag", false)) {
            PreferenceStore.putBoolean(AppFacade.getAccountId() + "dynamic_guide_tag", true);
            dynamicGuideDialog = DynamicGuideDialog.newInstance();
            dynamicGuideDialog.show(getChildFragmentManager(), "DynamicGuideDialog");
        }
    }

    private void dismissDynamicGuide() {
        // Dismisses only while the dialog exists and is showing, so dismiss is never called on a
        // guide that was not shown.
        if (dynamicGuideDialog != null && dynamicGuideDialog.getDialog() != null
                && dynamicGuideDialog.getDialog().isShowing())
            dynamicGuideDialog.dismiss();
    }
}
