/*
 * Shows one post and its comments in a list, and lets the user comment, reply, like, vote, play
 * audio and video, change who can see the post, and send feedback on it or remove it. The post id,
 * author id and title come from the arguments bundle. onFirstLoad requests the detail and builds
 * typed list items in a fixed order: the post, a comment header, then the comments or an empty
 * marker. Load-more fetches further pages using a time cursor kept in the presenter. Actions go
 * through PostPresenter or ApiRepository, whose LiveData answers are observed with this fragment
 * as lifecycle owner. Results go out as PostState events on the default EventBus, and dynamicEvent
 * receives them too to update the adapter, while MsgEvent brings in friend selection, block and
 * greet changes.
 */
package com.calvevik.date.main.dynamic;

import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.PersonalLiveShareDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.AccountStateBean;
import com.calvevik.date.main.bean.SimpleUserInfo;
import com.calvevik.date.main.dynamic.adapter.PostDetailAdapter;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.dynamic.b.PostListener;
import com.calvevik.date.main.dynamic.presenter.AudioPlayPresenter;
import com.calvevik.date.main.dynamic.presenter.AudioPlayView;
import com.calvevik.date.main.dynamic.presenter.PostPresenter;
import com.calvevik.date.main.dynamic.presenter.VoteView;
import com.calvevik.date.main.dynamic.publish.TopicDynamicListActivity;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.dynamic.view.DynamicExoRecyclerView;
import com.calvevik.date.main.dynamic.view.DynamicMoreMenu;
import com.calvevik.date.main.home.recommend.RecommendLikeHelper;
import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.dialog.ReportPicker;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.PostDetailItem;
import com.calvevik.date.model.PostDetailModel;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.KeyboardLinearLayout;
import com.calvevik.date.view.dialog.PostDetailMenuDialogFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * Implements AudioPlayView so the audio presenter can report progress and playback state per audio
 * id, and VoteView so the post presenter can end the vote loading with a result or a failure.
 */
public class PostDetailFragment extends BaseDataFragment implements AudioPlayView, VoteView {

    private PostDetailAdapter adapter;
    private DynamicExoRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created and attached in initData, and destroyed in onDestroyView; every post and comment
     * request made by this screen goes through it.
     */
    private PostPresenter viewModel;
    private AudioPlayPresenter audioPlayer;
    /**
     * Rebuilt on each showReasonPicker call together with reportReasons, so it only ever holds the
     * most recent picker.
     */
    private OptionPicker pickerDialog;
    private List<PickerNode> reportReasons;

    private KeyboardLinearLayout keyboardContainer;
    private EditText commentInput;
    private TextView submitView;
    /**
     * Maps the access codes 0 to 3 to their display labels; initAccessTypes fills it once during
     * initData.
     */
    private Map<Integer, String> accessTypeNames = new HashMap<>();
    private TextView userNameView;
    private TextView accessTypeView;

    /**
     * Read from the arguments. It is passed as a string to presenter calls and parsed with
     * Integer.parseInt for PostState events, so those events need a numeric id.
     */
    private String postId;
    /**
     * The trimmed input text, kept current by the TextWatcher added in onDataLoaded; when it is
     * empty, the send button stays disabled.
     */
    private String commentText;
    /**
     * Starts as the id from the arguments and is replaced by the loaded post's user id. The send
     * button checks it to decide whether the blacklist request must run first.
     */
    private String userId;
    /**
     * True from sendComment until onCommentSent runs; while it is set, taps on the send button are
     * ignored.
     */
    private boolean commentSending;
    /**
     * Null for a plain comment. replyToComment sets it, and clearReplyState or a successful send
     * resets it.
     */
    private String replyToUserId;
    /**
     * Blocks a second comment-like request until the first one's LiveData answers.
     */
    private boolean likingComment;
    /**
     * Set just before the friend picker opens for specific visibility, so that onSpecificSelected
     * only handles the selection this screen asked for.
     */
    private boolean awaitingSpecificSelect;
    private String postName;
    /**
     * False while a post-like request is running, so repeated taps send a single request.
     */
    private boolean canLikePost = true;
    /**
     * The hint text shown while replying. It is kept separately so a failed send can put it back.
     */
    private String replyPrefix;
    /**
     * Cached is_super value of the signed-in user; the value "1" opens the comment menu on any
     * comment.
     */
    private String superUserFlag;
    private boolean firstResume = true;

    /**
     * Stores the three values under the same keys that parseArguments reads back.
     */
    public static PostDetailFragment newInstance(String postID, String userID, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", postID);
        bundle.putString("user_id", userID);
        bundle.putString("name", name);
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as soon as the fragment is created, before any view exists, which is why
        // dynamicEvent returns early while the adapter is still null.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        postId = arguments.getString("post_id");
        userId = arguments.getString("user_id");
        postName = arguments.getString("name");
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.empty_consumer_records_layout);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected void onEmptyViewReady() {
        // Sets up the empty page for a post that is gone; showPostHidden reuses this page and only
        // replaces the hint text.
        ImageView iconView = (ImageView) findView(R.id.empty_page_iv);
        TextView hintView = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        iconView.setImageResource(R.drawable.icon_dynamic_post_del);
        hintView.setText(getString(R.string.dynamic_post_del_hint));
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_post_detail);
    }

    @Override
    protected void onContentReady() {
        // The title from the arguments is shown until updateHeader replaces it once the post has
        // loaded.
        setTopBarTitle(postName);
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        userNameView = (TextView) findView(R.id.tv_user_name);
        accessTypeView = (TextView) findView(R.id.tv_access_type);
        refreshLayout = (SmartRefreshLayout) findView(R.id.frag_post_detail_srl);
        recyclerView = (DynamicExoRecyclerView) findView(R.id.frag_post_detail_rv);
        commentInput = (EditText) findView(R.id.frag_post_detail_edt);
        submitView = (TextView) findView(R.id.frag_comment_submit_tv);
        keyboardContainer = (KeyboardLinearLayout) findView(R.id.frag_post_input_container_ll);
        keyboardContainer.setVisibility(View.VISIBLE);
        // The touch listener lets a tap on the list close the keyboard, and the keyboard listener
        // below handles both the closing and the opening.
        recyclerView.setOnTouchListener((view, event) -> onRecyclerTouch(view, event));
        keyboardContainer.setKeyboardStateListener((state) -> onKeyboardStateChanged(state));
    }

    /**
     * Returning true consumes the touch that hides the keyboard, so that same tap does not also
     * reach a list item; when no keyboard is showing, it returns false and the list scrolls as
     * normal.
     */
    private boolean onRecyclerTouch(View view, MotionEvent event) {
        if (keyboardContainer.isKeyboardShowing()) {
            // Puts the container into the hidden state before the keyboard is actually hidden, so
            // isKeyboardShowing turns false at once.
            keyboardContainer.setKeyboardState(0);
            AppUtils.hideKeyboard(requireContext(), commentInput);
            return true;
        }
        return false;
    }

    // State 0: keyboard hidden, 1: keyboard shown.
    private void onKeyboardStateChanged(int state) {
        if (state == 0) {
            // Reply mode ends only if nothing was typed, so a half-written reply keeps its target
            // after the keyboard closes.
            if (!TextUtils.isEmpty(replyPrefix) && TextUtils.isEmpty(commentText)) {
                clearReplyState();
                showCommentHint();
            }
            return;
        }
        if (state == 1) {
            // Positions 0 and 1 hold the post and the comment header, so position 2 is the first
            // comment or the empty marker; with fewer than three items nothing scrolls.
            if (adapter.getItemCount() >= 3) {
                recyclerView.scrollToPosition(2);
            }
        }
    }

    @Override
    protected void initData() {
        initAccessTypes();
        viewModel = new PostPresenter();
        viewModel.attachView(this);
        audioPlayer = new AudioPlayPresenter(requireContext());
        audioPlayer.attachView(this);
        // setupRecycler uses refreshLayout and recyclerView, which are looked up in
        // onContentReady.
        setupRecycler();
        // Stays disabled until the TextWatcher sees non-blank text.
        submitView.setEnabled(false);
    }

    private void initAccessTypes() {
        int[] keys = {0, 1, 2, 3};
        String[] values = new String[4];
        values[0] = getString(R.string.dynamic_public);
        values[1] = getString(R.string.dynamic_only_friends);
        values[2] = getString(R.string.dynamic_specific);
        values[3] = getString(R.string.dynamic_only_self);
        for (int i = 0; i < 4; i++) {
            accessTypeNames.put(keys[i], values[i]);
        }
    }

    private void setupRecycler() {
        // Pull-to-refresh is turned off, and load-more is the only gesture; it does not trigger
        // while the list is shorter than the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadComments();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Without an item animator, notifyItemChanged redraws a row in place with no change
        // animation.
        recyclerView.setItemAnimator(null);
        adapter = new PostDetailAdapter(recyclerView, requireContext());
        recyclerView.setAdapter(adapter);

        adapter.setListener(new PostDetailAdapter.CommentListener() {
            @Override
            public void onUserClick(String postID, Post post) {
                // The profile open also clears awaitingSpecificSelect, so a later friend selection
                // is not taken as a visibility change.
                UserDetailActivity.startFromSensors(requireContext(), postID, 2);
                awaitingSpecificSelect = false;
            }

            @Override
            public void onFollowClick(Post post, int p) {
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                followUser(post, p);
            }

            @Override
            public void onMessageClick(String userId, int sex) {
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                P2PMessageActivity.start(requireContext(), userId, sex);
            }

            @Override
            public void onLikeClick(Post post, int p) {
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                likePost(post, p);
            }

            @Override
            public void onPostClick(Post post, int p) {
            }

            @Override
            public void onRewardClick(Post post, int p) {
                rewardPost(post, p);
            }

            @Override
            public void onGreetClick(Post post, int p) {
                openAuthor(post, p);
            }

            @Override
            public void onCommentClick(Post post, int p) {
                showKeyboard();
            }

            @Override
            public void onVoteClick(int postId, int optionId) {
                // The loading indicator is dismissed in showVoteResult or in onDisconnected,
                // depending on how the vote ends.
                showLoading(false);
                viewModel.votePost(postId, optionId);
            }

            @Override
            public void onImageClick(List<String> photos, int p) {
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                PicPreviewActivity.launchPreview(requireActivity(), (ArrayList) photos, p);
            }

            @Override
            public void onVideoPlay(DynamicVideoInfo video) {
                previewVideo(video);
            }

            @Override
            public void onTopicClick(TopicInfo topic) {
                TopicDynamicListActivity.start(requireContext(), topic);
            }

            @Override
            public void onAudioPlay(AudioInfo audio) {
                audioPlayer.play(audio);
            }

            @Override
            public void onMoreClick(View anchor, Post post) {
                showPostMenu(anchor, post);
            }

            @Override
            public void onCommentLikeClick(Comment comment, int p) {
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                likeComment(comment, p);
            }

            @Override
            public void onCommentReply(Comment comment, int p) {
                replyToComment(comment, p);
            }

            @Override
            public void onCommentLongPress(Comment comment, int p) {
                // The menu opens when isAccountChanged is false for the post author, or when the
                // is_super flag is "1". Otherwise it opens only when isAccountChanged is false for
                // the comment's author, and a comment without an author id gets no menu.
                UserInfo self = UserSession.getInstance().getUser();
                if (self != null) superUserFlag = self.getIs_super();
                if (!UserSession.getInstance().isAccountChanged(userId) || TextUtils.equals(superUserFlag, "1")) {
                    showCommentMenu(comment, p);
                } else {
                    FromBean author = comment.getFrom();
                    if (author == null || TextUtils.isEmpty(author.getUser_id()))
                        return;
                    if (!UserSession.getInstance().isAccountChanged(author.getUser_id())) {
                        showCommentMenu(comment, p);
                    }
                }
            }
        });
    }

    private void showPostMenu(View anchor, Post post) {
        // Callbacks are wired by what they do, not their names. onPostAction loads reasons that
        // lead to plain feedback. onPostTopChanged either shows the removal menu or loads reasons
        // that lead to removal. onPostDelete opens the friend picker, and onPostReport opens the
        // share dialog.
        new DynamicMoreMenu(anchor, post, new PostListener() {
            @Override
            public void onPostAction(Post post) {
                loadDeleteReasons();
            }

            @Override
            public void onPostTopChanged(Post post, boolean needShow) {
                if (needShow) {
                    showMoreMenu();
                } else {
                    loadReportOptions();
                }
            }

            @Override
            public void onAccessChanged(Post post, AccessType accessType) {
                updateAccessType(post, accessType);
            }

            @Override
            public void onPostDelete(Post post) {
                // Must be set before the friend picker opens, or the MsgEvent type 33 it sends
                // back would be ignored.
                awaitingSpecificSelect = true;
                // Passes the post's current specific user ids so the picker can start from them.
                CommActivity.startFriendMain(requireContext(), getString(R.string.dynamic_specific), "", getSpecificUserIds(post), 3);
            }

            @Override
            public void onPostReport(Post post) {
                showSharePost(post);
            }
        }).show();
    }

    private String getSpecificUserIds(Post post) {
        // Only access type 2 carries a specific user list; every other type sends an empty string.
        if (post.getAccessType() != 2) return "";
        return post.getSpecificUserIds();
    }

    private void updateAccessType(Post post, AccessType accessType) {
        showLoading(false);
        // The loading indicator is always dismissed in onAccessUpdated; on success, the access
        // event makes dynamicEvent update the adapter and the header.
        viewModel.updateAccessType(post.getPostId(), accessType).observe(this, (success) -> onAccessUpdated(post, accessType, success));
    }

    private void onAccessUpdated(Post post, AccessType accessType, Boolean success) {
        dismissLoading();
        if (success) {
            ToastUtils.show(getString(R.string.amend_success));
            postAccessEvent(post.getPostId(), accessType);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void postAccessEvent(int postId, AccessType accessType) {
        PostState state = new PostState();
        // In every PostState built here, viewCount carries the post id and accessLevel selects the
        // case in dynamicEvent; level 11 leads to applyAccessType.
        state.accessLevel = 11;
        state.viewCount = postId;
        state.accessType = accessType;
        EventBus.getDefault().post(state);
    }

    private void previewVideo(DynamicVideoInfo video) {
        // Wraps the single video in a one-item list and opens the preview at index 0.
        ArrayList<Photo> photos = new ArrayList<>();
        Photo photo = new Photo(Parcel.obtain());
        photo.setPic(video.getUrl());
        photo.setType(2);
        photo.setCover(video.getCover());
        photo.setId(0);
        photos.add(photo);
        PicVideoPreviewActivity.start3(requireActivity(), photos, 0, false);
    }

    private void showKeyboard() {
        // Focus and the keyboard are only requested when the keyboard is hidden, so a second
        // comment tap has no effect.
        if (!keyboardContainer.isKeyboardShowing()) {
            Logger.d("showKeyboard===>");
            commentInput.requestFocus();
            AppUtils.showKeyboard(requireContext(), commentInput);
        }
    }

    private void replyToComment(Comment comment, int position) {
        // Tapping reply on one's own comment only logs and leaves the input unchanged.
        if (!UserSession.getInstance().isAccountChanged(comment.getUser_id())) {
            Logger.d("自己发布的评论===>");
        } else {
            FromBean author = comment.getFrom();
            if (author != null) {
                Logger.d("别人发布的评论===>" + author.getName());
                Editable text = commentInput.getText();
                // The reply label, the author name and a colon form the hint; for an author named
                // Ann the hint ends in "Ann:". It is shown as a hint only, never inserted into the
                // text.
                String prefix = getString(R.string.dynamic_replay) + author.getName() + ":";
                commentInput.setHint(prefix);
                replyPrefix = prefix;
                replyToUserId = comment.getUser_id();
                // Moves the cursor to the end so any text already typed stays in place.
                commentInput.setSelection(text.length());
                showKeyboard();
            }
        }
    }

    private void showCommentMenu(Comment comment, int position) {
        PostDetailMenuDialogFragment dialog = PostDetailMenuDialogFragment.newInstance();
        dialog.setOnMenuItemClickListener((item) -> onCommentMenuSelected(dialog, comment, position, item));
        dialog.show(getChildFragmentManager(), "PostDetailMenuDialogFragment");
    }

    private void onCommentMenuSelected(PostDetailMenuDialogFragment dialog, Comment comment, int position, int item) {
        // The selected item is ignored, so every entry of this menu deletes the comment.
        dialog.dismiss();
        deleteComment(comment, position);
    }

    private void deleteComment(Comment comment, int position) {
        showLoading(false);
        // The comment id and post id are sent, and the answer arrives in onCommentDeleted with the
        // list position captured here.
        viewModel.updatePostStatus(String.valueOf(comment.getId()), postId).observe(this, (success) -> onCommentDeleted(position, success));
    }

    private void onCommentDeleted(int position, Boolean success) {
        dismissLoading();
        if (success) {
            // A value other than -1 is sent out as the new comment count; -1 sends no count event.
            int remaining = adapter.removeItem(position);
            if (remaining != -1) {
                postCommentCountEvent(remaining);
            }
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void likeComment(Comment comment, int position) {
        if (likingComment) return;
        likingComment = true;
        // The requested state is the opposite of the current one: a comment with is_like "1" gives
        // liked false, which asks to unlike.
        boolean liked = !UserSession.getInstance().isTrueValue(comment.getIs_like());
        viewModel.updateCommentState(String.valueOf(comment.getId()), postId, liked).observe(this, (success) -> onCommentLiked(liked, comment, position, success));
    }

    private void onCommentLiked(boolean liked, Comment comment, int position, Boolean success) {
        likingComment = false;
        if (success) {
            // The local comment changes only after the server accepts it. The like count moves by
            // one, for example from 4 to 5 on a like, and the row is redrawn.
            if (liked) {
                comment.setIs_like(String.valueOf(1));
                comment.setLike_count(comment.getLike_count() + 1);
            } else {
                comment.setIs_like(String.valueOf(0));
                comment.setLike_count(comment.getLike_count() - 1);
            }
            adapter.notifyItemChanged(position);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void followUser(Post post, int p) {
        // An author who is already followed is skipped, with no loading shown and no request sent.
        if (!UserSession.getInstance().isTrueValue(post.getIs_follow())) {
            String targetID = post.getUser_id();
            showLoading(false);
            ApiRepository.getInstance().checkPermission(UserSession.getInstance().getAccessToken(), targetID, "1").observe(this, (success) -> onFollowed(targetID, success));
        }
    }

    private void onFollowed(String targetID, Boolean success) {
        dismissLoading();
        // On success the change is published through LiveDataHub; on failure only the loading
        // indicator goes away.
        if (success) LiveDataHub.getInstance().notifyFollowChanged(targetID, true);
    }

    private void likePost(Post post, int position) {
        // While a like request runs, further taps are dropped; onPostLiked re-enables liking
        // whether or not the request succeeded.
        if (canLikePost) {
            canLikePost = false;
            boolean liked = !UserSession.getInstance().isTrueValue(post.getIs_like());
            viewModel.updateLikeState(post.getPostId(), liked).observe(this, (success) -> onPostLiked(liked, success));
        }
    }

    private void onPostLiked(boolean liked, Boolean success) {
        canLikePost = true;
        if (success) {
            // The adapter is not touched directly; the level 3 event it posts is caught by
            // dynamicEvent, which calls updateLikeState.
            toggleLifecycleObservers(liked);
        }
    }

    private void toggleLifecycleObservers(boolean liked) {
        PostState state = new PostState();
        state.accessLevel = 3;
        state.viewCount = Integer.parseInt(postId);
        state.liked = liked;
        EventBus.getDefault().post(state);
    }

    private void rewardPost(Post post, int position) {
        // No loading is shown, and a failed request is silent; success posts level 15, which
        // dynamicEvent turns into updateRewardState.
        viewModel.rewardPost(post.getPostId()).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (success) {
                    PostState state = new PostState();
                    state.viewCount = post.getPostId();
                    state.accessLevel = 15;
                    EventBus.getDefault().post(state);
                }
            }
        });
    }

    private void showSharePost(Post post) {
        // The dialog needs the post id, the author's avatar and name, and the post text, so the
        // post must carry a non-null author.
        new PersonalLiveShareDialog(requireActivity(), post.getPostId(), post.getFrom().getAvatar(), post.getFrom().getName(), post.getText()).show();
    }

    private void openAuthor(Post post, int p) {
        FromBean author = post.getFrom();
        // An is_love value of 1 opens a chat with the author; any other value sends a like through
        // RecommendLikeHelper, passing whether the signed-in user is female and the list position.
        if (post.getIs_love() == 1) {
            P2PMessageActivity.start(requireContext(), author.getUser_id(), author.getSex());
        } else {
            SimpleUserInfo targetUser = new SimpleUserInfo(author.getUser_id(), author.getName(), author.getSex());
            UserInfo self = UserSession.getInstance().getUser();
            RecommendLikeHelper.likeUser(author.getUser_id(), targetUser, self != null && self.isFemale(), RecommendLikeHelper.getPageName(2), p);
        }
    }

    protected void afterInit() {
    }

    @Override
    protected void onDataLoaded() {
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means text made only of spaces keeps the send button disabled.
                commentText = s.toString().trim();
                updateSendButton();
            }
        });
        submitView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                // Only one send runs at a time; commentSending is cleared in onCommentSent.
                if (commentSending) return;
                // Commenting on another user's post first checks the blacklist.
                boolean isOtherAccount = UserSession.getInstance().isAccountChanged(userId);
                if (!isOtherAccount) {
                    sendCommentNow();
                } else {
                    checkBlacklistAndComment(userId);
                }
            }
        });
    }

    private void clearReplyState() {
        replyToUserId = null;
        replyPrefix = null;
    }

    /**
     * The content arrives URL-encoded from sendCommentNow. The reply prefix and target are passed
     * along so they can be restored if the send fails.
     */
    private void sendComment(String toUserId, String prefix, String content) {
        commentSending = true;
        Logger.d("===>" + content + ": ==" + toUserId);
        viewModel.fetchComment(toUserId, content, postId).observe(this, (resp) -> onCommentSent(prefix, toUserId, content, resp));
    }

    private void onCommentSent(String prefix, String toUserId, String content, HttpResp resp) {
        commentSending = false;
        // There are three outcomes: success adds the comment, a server rejection restores reply
        // mode, and no answer at all restores both reply mode and the text.
        if (resp != null) {
            if (resp.isSuccessful()) {
                clearReplyState();
                Comment newComment = (Comment) resp.getInfo();
                if (newComment != null) {
                    PostDetailItem item = new PostDetailItem();
                    item.type = 1;
                    item.mComment = newComment;
                    // Returns the new comment count or -1; only a real count is published.
                    int count = adapter.addComment(item);
                    if (count != -1) {
                        postCommentCountEvent(count);
                    }
                    showCommentHint();
                    // Scrolls to position 2, the first row after the post and the comment header.
                    recyclerView.scrollToPosition(2);
                }
            } else {
                // A rejected send restores the reply target but leaves the input empty, and the
                // server message is shown when there is one.
                this.replyPrefix = prefix;
                replyToUserId = toUserId;
                commentInput.setText("");
                if (!TextUtils.isEmpty(resp.getMsg())) {
                    ToastUtils.show(resp.getMsg());
                } else {
                    ToastUtils.show(getString(R.string.request_fail));
                }
            }
        } else {
            this.replyPrefix = prefix;
            replyToUserId = toUserId;
            try {
                // The encoded content is decoded back, so the user sees their own text again; for
                // example "a+b%21" becomes "a b!".
                commentInput.setText(URLDecoder.decode(content, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                commentInput.setText(content);
            }
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    public void showCommentHint() {
        commentInput.setHint(getString(R.string.dynamic_comment_hint));
    }

    private void updateSendButton() {
        if (!TextUtils.isEmpty(commentText)) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    @Override
    protected void onFirstLoad() {
        // Shows the loading page before the first detail request; onPostDetailLoaded swaps it for
        // content, empty or error.
        showLoading2();
        requestPostDetail();
    }

    private void requestPostDetail() {
        // Load-more is turned on before every detail load, and onPostDetailLoaded turns it off
        // again when the first page is short.
        refreshLayout.setEnableLoadMore(true);
        viewModel.loadPostDetail(postId).observe(this, (detail) -> onPostDetailLoaded(detail));
    }

    private void onPostDetailLoaded(PostDetailModel detail) {
        if (detail == null) {
            ToastUtils.show(getString(R.string.request_fail));
            showError();
            return;
        }
        // Codes 403002 and 400006 close the host activity after a toast, 400013 shows the
        // hidden-post page, and any other code goes on to read the post.
        if (detail.mErrorCode == 403002) {
            ToastUtils.show(getString(R.string.user_already_logout));
            finishHostActivity();
            return;
        }
        if (detail.mErrorCode == 400006) {
            ToastUtils.show((Object) detail.errorMsg);
            finishHostActivity();
            return;
        }
        if (detail.mErrorCode == 400013) {
            showPostHidden();
        } else {
            Post post = detail.mPost;
            // A missing post counts as deleted: the user's post count drops, a level 6 event goes
            // out, and the empty page is shown.
            if (post == null) {
                notifyPostDeleted();
                showEmpty2();
                return;
            }
            // From here on, userId holds the loaded author, which decides whether sending a
            // comment needs the blacklist check.
            userId = post.getUser_id();
            List<PostDetailItem> items = new ArrayList<>();
            // Items are built in a fixed order: type 0 for the post, type 2 for the header with
            // the comment count, then type 1 for each comment or one type 3 empty marker.
            PostDetailItem postItem = new PostDetailItem();
            postItem.mPost = post;
            postItem.type = 0;
            items.add(postItem);
            updateHeader(post);
            PostDetailItem headerItem = new PostDetailItem();
            headerItem.type = 2;
            List<Comment> comments = detail.mComments;
            headerItem.commentNum = post.getComment_count();
            items.add(headerItem);
            if (comments != null && comments.size() > 0) {
                int size = comments.size();
                for (int i = 0; i < size; i++) {
                    PostDetailItem item = new PostDetailItem();
                    item.type = 1;
                    item.mComment = comments.get(i);
                    items.add(item);
                    // The last comment's ctime becomes the cursor for the next page; with 20
                    // comments, it is taken from the comment at index 19.
                    if (i == size - 1) {
                        viewModel.setCommentCursor(String.valueOf(comments.get(i).getCtime()));
                    }
                }
            } else {
                PostDetailItem emptyItem = new PostDetailItem();
                emptyItem.type = 3;
                items.add(emptyItem);
            }
            // Pages hold 20 comments, so a first page with fewer, say 12, means there is nothing
            // more to load.
            if (comments == null || comments.size() < 20) {
                refreshLayout.setEnableLoadMore(false);
            }
            adapter.setItems(items);
            // dynamicEvent here has no case for levels 2, 4 or 10, so these count and vote events
            // change nothing on this screen itself.
            postVoteEvent(post);
            postLikeCountEvent(post.getLike_count());
            postCommentCountEvent(post.getComment_count());
            postShareCountEvent(post.getShare_count());
            showContent();
            // Runs after showContent, so the player list is set once the list is visible.
            setupVideoList(post);
        }
    }

    private void showPostHidden() {
        // Shows the empty page from onEmptyViewReady and only swaps its hint text.
        showEmpty2();
        ((TextView) findView(R.id.frag_consumer_records_hint_tv)).setText(getString(R.string.dynamic_post_has_been_hidden));
    }

    private void setupVideoList(Post post) {
        List<Post> posts = new ArrayList<>();
        posts.add(post);
        // The play list holds just this post; 500 ms later, nudgeScroll runs.
        recyclerView.setPlayList(posts);
        scrollToTopDelayed();
    }

    private void scrollToTopDelayed() {
        recyclerView.postDelayed(() -> nudgeScroll(), 500L);
    }

    // Scrolls one pixel down and back so the list re-evaluates the visible video item.
    private void nudgeScroll() {
        recyclerView.smoothScrollBy(0, 1);
        recyclerView.smoothScrollBy(0, -1);
    }

    private void updateHeader(Post post) {
        // For one's own post, the name goes in userNameView and the title is cleared; for other
        // posts, the name becomes the title. accessTypeView is hidden in both cases.
        if (UserSession.getInstance().isTrueValue(post.getIs_self())) {
            userNameView.setVisibility(View.VISIBLE);
            accessTypeView.setVisibility(View.GONE);
            userNameView.setText(post.getName());
            setTopBarTitle("");
        } else {
            setTopBarTitle(post.getName());
            userNameView.setVisibility(View.GONE);
            accessTypeView.setVisibility(View.GONE);
        }
    }

    private void loadDeleteReasons() {
        showLoading(false);
        // Reasons of type "2" lead to showReasonPicker with false, so picking one sends feedback
        // and does not remove the post.
        ApiRepository.getInstance().fetchReportTypes(UserSession.getInstance().getAccessToken(), "2").observe(this, (reasons) -> onDeleteReasons(reasons));
    }

    private void onDeleteReasons(List reasons) {
        dismissLoading();
        // A null or empty reason list shows a failure toast instead of the picker.
        if (reasons != null && reasons.size() > 0) {
            showReasonPicker(reasons, false);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void loadReportOptions() {
        showLoading(false);
        // Reasons from this request lead to showReasonPicker with true, so picking one removes the
        // post.
        ApiRepository.getInstance().fetchReportReasons(UserSession.getInstance().getAccessToken(), "1").observe(this, (reasons) -> onReportReasons(reasons));
    }

    private void onReportReasons(List reasons) {
        dismissLoading();
        if (reasons != null && reasons.size() > 0) {
            showReasonPicker(reasons, true);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * The reason nodes and the picker are rebuilt on every call, so the list and the shouldShow
     * captured by the picker callback always match the current request.
     */
    private void showReasonPicker(List<ReportType> reasons, boolean shouldShow) {
        reportReasons = null;
        pickerDialog = null;
        if (reportReasons == null) {
            reportReasons = new ArrayList<>(reasons.size());
            for (int i = 0; i < reasons.size(); i++) {
                PickerNode node = new PickerNode();
                node.value = String.valueOf(reasons.get(i).getId());
                node.label = reasons.get(i).getContent();
                reportReasons.add(node);
            }
        }
        if (pickerDialog == null) {
            String title = shouldShow ? getString(R.string.del_post_reason) : null;
            // The title is shown only for the removal case, and the callback captures shouldShow
            // to choose between removal and feedback.
            pickerDialog = new ReportPicker(title).createPickerView(requireContext(), 1, 5, (dialog, indexes, selected) -> onReasonPicked(shouldShow, dialog, indexes, selected));
            // Wraps the nodes as the picker's single column.
            pickerDialog.setData(new List[]{reportReasons});
        }
        pickerDialog.show();
    }

    private void onReasonPicked(boolean shouldDelete, OptionPicker dialog, int[] indexes, org.jaaksi.pickerview.dataset.OptionDataSet[] selected) {
        // The picked node's value is the reason id, set from ReportType.getId while building the
        // nodes.
        String reason = selected[0].getValue();
        submitReport(reason, shouldDelete);
    }

    private void submitReport(String reason, boolean shouldDelete) {
        showLoading(false);
        // True removes the post with that reason; false only submits feedback and keeps the post.
        if (shouldDelete) {
            reportPost(reason);
        } else {
            viewModel.submitFeedback(reason, postId).observe(this, (success) -> onReported(success));
        }
    }

    private void onReported(Boolean success) {
        dismissLoading();
        if (success) {
            ToastUtils.show(getString(R.string.report_success));
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void showMoreMenu() {
        PostDetailMenuDialogFragment dialog = PostDetailMenuDialogFragment.newInstance();
        dialog.setOnMenuItemClickListener((item) -> onMenuItemSelected(item));
        dialog.show(getChildFragmentManager(), "PostDetailMenuDialogFragment");
    }

    private void onMenuItemSelected(int item) {
        // The selected item is ignored, so any entry removes the post with an empty reason.
        reportPost("");
    }

    private void reportPost(String reason) {
        showLoading(false);
        // On success, onPostDeleted shows a toast, publishes the deletion and closes the host
        // activity.
        viewModel.removeItem(postId, reason).observe(this, (success) -> onPostDeleted(success));
    }

    private void onPostDeleted(Boolean success) {
        dismissLoading();
        if (success) {
            ToastUtils.show(getString(R.string.delete_success));
            notifyPostDeleted();
            finishHostActivity();
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void notifyPostDeleted() {
        // Lowers the user's post count before publishing level 6; dynamicEvent here has no case
        // for it.
        UserSession.getInstance().updatePostCount(false);
        PostState state = new PostState();
        state.accessLevel = 6;
        state.viewCount = Integer.parseInt(postId);
        EventBus.getDefault().post(state);
    }

    /**
     * Like the other count events below, it carries the post id in viewCount, so postId must parse
     * as an int.
     */
    private void postShareCountEvent(int count) {
        PostState state = new PostState();
        state.accessLevel = 13;
        state.viewCount = Integer.parseInt(postId);
        state.shareCount = count;
        EventBus.getDefault().post(state);
    }

    private void postLikeCountEvent(int count) {
        PostState state = new PostState();
        state.accessLevel = 4;
        state.viewCount = Integer.parseInt(postId);
        state.likeCount = count;
        EventBus.getDefault().post(state);
    }

    private void postCommentCountEvent(int count) {
        PostState state = new PostState();
        state.accessLevel = 2;
        state.viewCount = Integer.parseInt(postId);
        state.commentCount = count;
        EventBus.getDefault().post(state);
    }

    private void loadComments() {
        // The presenter sends the cursor saved from the last comment of the previous page.
        viewModel.loadCommentList(postId).observe(this, (resp) -> onCommentsLoaded(resp));
    }

    private void onCommentsLoaded(HttpResp resp) {
        // The load-more footer is stopped first, so it also stops when the answer is null or
        // failed.
        refreshLayout.finishLoadMore();
        if (resp == null) return;
        if (resp.isSuccessful()) {
            ResultList result = (ResultList) resp.getInfo();
            if (result != null) {
                List newComments = result.getList();
                if (newComments != null && newComments.size() > 0) {
                    List<PostDetailItem> items = new ArrayList<>();
                    // A page with fewer than 20 comments is the last one, so load-more turns off
                    // while the items are still appended.
                    if (newComments.size() < 20) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    int size = newComments.size();
                    for (int i = 0; i < size; i++) {
                        PostDetailItem item = new PostDetailItem();
                        item.type = 1;
                        item.mComment = (Comment) newComments.get(i);
                        items.add(item);
                        if (i == size - 1) {
                            viewModel.setCommentCursor(String.valueOf(((Comment) newComments.get(i)).getCtime()));
                        }
                    }
                    adapter.appendItems(items);
                } else {
                    // An empty or missing list also ends paging.
                    refreshLayout.setEnableLoadMore(false);
                }
            } else {
                refreshLayout.setEnableLoadMore(false);
            }
        } else if (!TextUtils.isEmpty(resp.getMsg())) {
            ToastUtils.show(resp.getMsg());
        }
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
    protected void exitPage() {
        // Back while the keyboard is open only hides the keyboard; a second back leaves the page.
        if (keyboardContainer.isKeyboardShowing()) {
            AppUtils.hideKeyboard(requireContext(), commentInput);
        } else {
            super.exitPage();
        }
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_detail_base_data;
    }

    @Override
    public void onDestroyView() {
        // The video player and both presenters are released before the base class tears down the
        // view.
        recyclerView.releasePlayer();
        viewModel.onDestroy();
        audioPlayer.onDestroy();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the loading started in onVoteClick and forwards the result as level 9, which
     * dynamicEvent applies to the adapter.
     */
    @Override
    public void showVoteResult(VoteResult result) {
        dismissLoading();
        postVoteResultEvent(result);
    }

    /**
     * Also ends the loading from onVoteClick when the vote request fails.
     */
    @Override
    public void onDisconnected() {
        dismissLoading();
        ToastUtils.show(getString(R.string.request_fail));
    }

    private void postVoteEvent(Post post) {
        // A zero voteId skips the event, so only posts that carry a vote post it.
        if (post.getVoteId() == 0) return;
        PostState state = new PostState();
        state.accessLevel = 10;
        state.post = post;
        EventBus.getDefault().post(state);
    }

    private void postVoteResultEvent(VoteResult result) {
        PostState state = new PostState();
        state.accessLevel = 9;
        state.voteResult = result;
        EventBus.getDefault().post(state);
    }

    @Override
    public void showProgress(String id, long duration) {
        // Each audio callback is keyed by the audio id, so the adapter only updates the row
        // playing that clip.
        adapter.updateAudioTime(id, duration);
    }

    @Override
    public void showPlaying(String id) {
        adapter.startVoiceAnimation(id);
    }

    @Override
    public void showPaused(String id) {
        adapter.pauseVoiceAnimation(id);
    }

    @Override
    public void showCompleted(String id) {
        adapter.stopVoiceAnimation(id);
    }

    /**
     * The first onResume skips resumePlayback, and every later resume runs it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list is marked visible on every resume, including the first.
        recyclerView.markPageVisible();
        if (firstResume) firstResume = false;
        else recyclerView.resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page pauses both the audio presenter and the video list.
        recyclerView.markPageHidden();
        audioPlayer.pause();
        recyclerView.pausePlayback();
    }

    /**
     * POSTING mode is required by EventBus for cancelEventDelivery in onSpecificSelected, and
     * priority 1 delivers the event here before lower-priority subscribers.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onMsgEvent(MsgEvent event) {
        // Types 33, 15 and 520 are handled, and any other type is ignored.
        switch (event.getType()) {
            case 33:
                onSpecificSelected(event);
                break;
            case 15:
                onBlockResult(event);
                break;
            case 520:
                forwardUserEvent(event.getUserId(), event.getStatus());
                break;
        }
    }

    private void forwardUserEvent(String userId, int status) {
        adapter.updateGreetState(userId, status);
    }

    private void onSpecificSelected(MsgEvent event) {
        // Selections this screen did not start are left for other subscribers.
        if (!awaitingSpecificSelect) return;
        List<String> userIds = event.getSelectDatas();
        // Builds access type 2 holding the selected user ids, then updates the loaded post if
        // there is one.
        AccessType accessType = new AccessType(2, getString(R.string.dynamic_specific));
        accessType.setSpecificIds(userIds);
        Post post = adapter.getPost();
        if (post != null) updateAccessType(post, accessType);
        awaitingSpecificSelect = false;
        // Cancelling stops lower-priority subscribers from also acting on this selection.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    private void onBlockResult(MsgEvent event) {
        adapter.updateFollowState(event.getUserId(), event.isBooleanResult());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dynamicEvent(PostState state) {
        // Events can arrive before setupRecycler has created the adapter, because the fragment
        // registers in onCreate.
        if (adapter == null) return;
        switch (state.accessLevel) {
            case 3:
                adapter.updateLikeState(state.viewCount, state.liked);
                break;
            case 7:
                // Level 7 passes state.content as the user id and state.collected as the follow
                // state.
                adapter.updateFollowState(state.content, state.collected);
                break;
            case 9:
                adapter.updateVote(state.voteResult);
                break;
            case 11:
                applyAccessType(state.viewCount, state.accessType);
                break;
            case 13:
                adapter.updateShareCount(state.viewCount, state.shareCount);
                break;
            case 15:
                adapter.updateRewardState(state.viewCount);
                break;
        }
    }

    private void applyAccessType(int postId, AccessType accessType) {
        adapter.updateAccessType(postId, accessType);
        // The header is refreshed from the adapter's post after the access type is applied.
        Post post = adapter.getPost();
        if (post != null) {
            updateHeader(post);
        }
    }

    /**
     * The token is read from PreferenceStore rather than UserSession. An in_blacklist value of 1
     * blocks the comment and any other value sends it. A request error shows its message and sends
     * nothing. An answer that comes after the screen was left does nothing.
     */
    private void checkBlacklistAndComment(String targetUserId) {
        String token = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.userCheckPath)
                .param("access_token", token)
                .param("user_id", targetUserId))
                .requestResult(new HttpCallback2<AccountStateBean>() {
                    @Override
                    public void onSuccess(AccountStateBean result) {
                        handleAccountState((AccountStateBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show(e.getMessage());
                    }

                    public void handleAccountState(AccountStateBean bean) {
                        // A screen already left (e.g. by going back while the check was pending)
                        // has no context left and does nothing.
                        if (!isAdded()) {
                            return;
                        }
                        if (bean.getIn_blacklist() == 1) {
                            ToastUtils.show(requireContext().getString(R.string.can_not_comment_black));
                        } else {
                            sendCommentNow();
                        }
                    }
                });
    }

    private void sendCommentNow() {
        // The fields are copied before the input is cleared, because setText("") runs the
        // TextWatcher and sets commentText to an empty string.
        String content = commentText;
        String toUser = replyToUserId;
        String prefix = replyPrefix;
        commentInput.setText("");
        try {
            // The text is URL-encoded as UTF-8, so "hi you!" is sent as "hi+you%21"; if encoding
            // fails, the plain text is sent.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendComment(toUser, prefix, content);
    }
}
