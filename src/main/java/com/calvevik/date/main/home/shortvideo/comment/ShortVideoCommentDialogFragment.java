/*
 * Shows a short video's comments in a bottom sheet, or, in reply mode, the replies under one
 * comment with that comment and a reply-count row as two header rows. One of three factories
 * stores the arguments, handleArguments reads them, initView builds the adapter, and initData gets
 * the view model, requests the first page and then binds listeners. Each request returns LiveData
 * observed by this fragment; its result handlers fill the adapter and pick adapter state codes by
 * comparing the page size with 20. The shared CommentState singleton and the "video_comment_event"
 * bus carry the reply target, new or removed comments, like changes and count changes between this
 * dialog, a nested reply dialog and the edit dialog.
 */
package com.calvevik.date.main.home.shortvideo.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.VideoCommentEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.home.adapter.ShortVideoCommentAdapter;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.home.viewmodel.ShortVideoCommentViewModel;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.shortvideo.model.ReplayBean;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.PostDetailMenuDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.dialog.base.BaseBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves both modes; replyComment, read once from the arguments, picks the request, the
 * header rows, the edit type and which bus events are applied.
 */
public class ShortVideoCommentDialogFragment extends BaseBottomSheetDialogFragment {
    private RecyclerView commentRv;
    private LinearLayout emptyLayout;
    private TextView inputText;
    private ImageView emojiIcon;
    private ProgressBar loadingBar;
    private TextView titleText;
    private TextView commentNumText;
    private ShortVideoCommentAdapter adapter;
    private ShortVideoCommentViewModel viewModel;

    /**
     * The fields below are filled only in handleArguments, so each factory sets just the keys its
     * mode needs.
     */
    private String videoId;
    private String videoUserId;
    /**
     * Shown count; changed by the server total, new comments and deletions, and redrawn by
     * setupBottomSheet after each change.
     */
    private long commentNum;
    private String commentId;
    private String commentUserId;
    private String replyNickname;
    private boolean replyComment;
    /**
     * Position of the parent comment in the list that opened this reply dialog; handleArguments
     * reads it with default 0, so when the key is absent it becomes 0, not -1.
     */
    private int itemPosition = -1;
    private int msgCommentPid = -1;
    /**
     * A value above zero means the dialog was opened from a message: that comment id is selected
     * in the adapter and msgEndTime is used for the first page.
     */
    private int msgCommentId = -1;
    private long msgEndTime = 0;

    private boolean firstLoad = true;    // 评论列表首次未加载完，禁止发起回复、评论

    /**
     * Factory for the plain comment list, with no message or reply keys.
     */
    public static ShortVideoCommentDialogFragment newInstance(boolean replyComment, String videoId, String videoUserId, long commentNum) {
        Bundle args = new Bundle();
        args.putString("video_id", videoId);
        args.putBoolean("reply_comment", replyComment);
        args.putString("video_user_id", videoUserId);
        args.putLong("comment_num", commentNum);

        ShortVideoCommentDialogFragment fragment = new ShortVideoCommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a dialog opened from a message; it adds the message comment ids and end time to
     * the plain keys.
     */
    public static ShortVideoCommentDialogFragment newMessageInstance(boolean replyComment, String videoId, String videoUserId, int msgCommentPid, int msgCommentId, long msgEndTime, long commentNum) {
        Bundle args = new Bundle();
        args.putString("video_id", videoId);
        args.putBoolean("reply_comment", replyComment);
        args.putString("video_user_id", videoUserId);
        args.putLong("comment_num", commentNum);
        args.putInt("msg_comment_pid", msgCommentPid);
        args.putInt("msg_comment_id", msgCommentId);
        args.putLong("msg_end_time", msgEndTime);

        ShortVideoCommentDialogFragment fragment = new ShortVideoCommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the reply dialog; onSeeAllClicked calls it with replyComment true and the tapped
     * comment's position, id, author and reply count.
     */
    public static ShortVideoCommentDialogFragment newReplyInstance(boolean replyComment, int itemPosition, String commentId, String commentUserId, String replyNickname, String videoId, String videoUserId, long commentNum) {
        Bundle args = new Bundle();
        args.putString("video_id", videoId);
        args.putInt("item_position", itemPosition);
        args.putString("reply_nickname", replyNickname);
        args.putString("comment_id", commentId);
        args.putString("comment_user_id", commentUserId);
        args.putBoolean("reply_comment", replyComment);
        args.putString("video_user_id", videoUserId);
        args.putLong("comment_num", commentNum);

        ShortVideoCommentDialogFragment fragment = new ShortVideoCommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle args) {
        // The -1 and 0 defaults match the field initialisers, so a bundle without message keys
        // leaves message handling off.
        msgCommentPid = args.getInt("msg_comment_pid", -1);
        msgCommentId = args.getInt("msg_comment_id", -1);
        msgEndTime = args.getLong("msg_end_time", 0);
        replyNickname = args.getString("reply_nickname");
        replyComment = args.getBoolean("reply_comment");
        videoId = args.getString("video_id");
        commentNum = args.getLong("comment_num");
        videoUserId = args.getString("video_user_id");
        itemPosition = args.getInt("item_position");
        commentId = args.getString("comment_id");
        commentUserId = args.getString("comment_user_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_short_video_comment_layout;
    }

    @Override
    protected int getDialogHeight() {
        // Height is 70% of the screen, truncated to int; for a 2000 px screen that is 1400 px.
        return (int) (AppUtils.getScreenHeight(requireContext()) * 0.7f);
    }

    @Override
    protected void initView(View root) {
        commentRv = findView(root, R.id.layout_comment_rv);
        emptyLayout = findView(root, R.id.layout_comment_empty_ll);
        inputText = findView(root, R.id.layout_comment_input_tv);
        emojiIcon = findView(root, R.id.layout_comment_emj_iv);
        loadingBar = findView(root, R.id.layout_comment_loading_pb);
        titleText = findView(root, R.id.layout_comment_title_tv);
        commentNumText = findView(root, R.id.layout_comment_num_tv);

        // In reply mode the input view is prefilled with the reply prefix and the parent author's
        // nickname; tapping it opens the edit dialog rather than taking text here.
        if (replyComment) {
            String text = getString(R.string.dynamic_replay) + " " + replyNickname + ":";
            inputText.setText(text);
            titleText.setText(getString(R.string.comment_title_reply));
        } else {
            titleText.setText(getString(R.string.dynamic_comment));
        }

        setupKeyListener();
        setupBottomSheet();
    }

    /**
     * Hides the count label when commentNum is zero or below; otherwise it shows the count
     * formatted by CommentState.
     */
    private void setupBottomSheet() {
        if (commentNum > 0) {
            commentNumText.setVisibility(View.VISIBLE);
            String format = CommentState.getInstance().formatCount(commentNum);
            commentNumText.setText(getString(R.string.video_comment_num, format));
        } else {
            commentNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the vertical list and the adapter; must run before initData, which uses adapter.
     */
    private void setupKeyListener() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRv.setLayoutManager(layoutManager);

        // The adapter receives replyComment, so it knows which mode it is drawing.
        adapter = new ShortVideoCommentAdapter(requireContext(), commentRv, replyComment);
        adapter.setOnLoadMoreListener(this::loadMore);
        commentRv.setAdapter(adapter);
    }

    private void loadMore() {
        loadComments(true);
    }

    @Override
    protected void initData() {
        // The loading bar is shown before the view model exists and stays until a result handler
        // shows the list or the empty layout.
        showLoading();

        viewModel = ViewModelProviders.of(this).get(ShortVideoCommentViewModel.class);
        // The selected id is set before the first page is requested, so it is already in place
        // when that page is bound.
        locateMessageComment();
        loadComments(false);

        // Listeners are bound after the first request; firstLoad still blocks the input views
        // until a page succeeds.
        bindListeners();
    }

    private void locateMessageComment() {
        if (msgCommentId > 0) {
            adapter.setSelectedCommentId(msgCommentId);
        }
    }

    /**
     * hasLoadMore false means first page or reload: load-more is re-enabled, the state is reset to
     * 1 and paging starts over; true asks for the next page.
     */
    private void loadComments(boolean hasLoadMore) {
        if (!hasLoadMore) {
            adapter.setLoadMoreEnabled(true);
            adapter.setState(1);
        }

        if (replyComment) {
            loadReplies(hasLoadMore);
            return;
        }

        if (!hasLoadMore) {
            viewModel.resetPaging();

            // msgEndTime is set after resetPaging, so the first page of a message dialog is
            // requested with it.
            if (msgCommentId > 0) {
                viewModel.setEndTime(msgEndTime);
            }
        }

        // Each call observes a fresh LiveData with this fragment as owner, so the result is
        // dropped once the fragment is destroyed.
        viewModel.loadComments(videoId, videoUserId, hasLoadMore).observe(this, data -> handleCommentResult(hasLoadMore, data));
    }

    /**
     * Full pages of 20 leave state 1 so more can load; a shorter page sets state 4. For example,
     * 12 items appended set 4 and 20 set 1. A null list ends paging or, on the first page, shows
     * the empty layout, while a non-null empty list still shows the list with state 4.
     */
    private void handleCommentResult(boolean hasLoadMore, CommRespData data) {
        if (data.success) {
            // Cleared only on success, so a failing first request keeps the input views blocked.
            firstLoad = false;

            if (!hasLoadMore) {
                // The server total is applied only on the first page, so later pages cannot move
                // the count.
                updateTotalCount(data.total);
            }

            List<VideoComment> list = (List<VideoComment>) data.mData;
            if (list != null) {
                if (hasLoadMore) {
                    adapter.appendComments(list);

                    if (list.size() >= 20) {
                        adapter.setState(1);
                    } else {
                        adapter.setState(4);
                    }
                } else {
                    if (list.size() < 20) {
                        adapter.setState(4);
                    }
                    adapter.replaceComments(list);
                    showList();
                }
            } else {
                if (hasLoadMore) {
                    adapter.setState(4);
                } else {
                    setEmptyState(true);
                }
            }
        } else {
            handleLoadError(hasLoadMore, data.errorCode, data.errorMsg);
        }
    }

    /**
     * Acts only when the total differs; it then redraws the label and posts a type 7 event
     * carrying the total. onCommentEvent has no branch for type 7, so this dialog ignores its own
     * post.
     */
    private void updateTotalCount(long total) {
        if (commentNum != total) {
            commentNum = total;
            setupBottomSheet();
            VideoCommentEvent event = new VideoCommentEvent();
            event.commentTotalCount = total;
            event.videoId = videoId;
            event.type = 7;
            BusLiveDataManager.getInstance().getLiveData("video_comment_event").setValue(event);
        }
    }

    /**
     * Only a failed next page sets state 3; a failed first page leaves the adapter state alone,
     * and both cases show a toast.
     */
    private void handleLoadError(boolean hasLoadMore, int errorCode, String errMsg) {
        if (hasLoadMore) {
            adapter.setState(3);
        }
        showError(errorCode, errMsg);
    }

    /**
     * The reply request takes its source text from CommentState, which the opener filled before
     * this dialog was shown.
     */
    private void loadReplies(boolean hasLoadMore) {
        String sourceText = CommentState.getInstance().getSourceText();
        if (!hasLoadMore) {
            viewModel.resetPaging();
        }
        viewModel.loadReplies(videoUserId, videoId, sourceText, hasLoadMore).observe(this, data -> handleReplyResult(hasLoadMore, data));
    }

    /**
     * Replies are marked type 3. On the first page the parent comment goes to index 0 as type 2
     * and a count row of type 1 with the server total goes to index 1. With 20 replies the list
     * holds 22 rows, 22 - 2 = 20, so state 1 stays; with 5 replies it holds 7 and state 4 is set.
     */
    private void handleReplyResult(boolean hasLoadMore, CommRespData data) {
        if (data.success) {
            firstLoad = false;
            ReplayBean replayBean = (ReplayBean) data.mData ;
            if (replayBean != null) {
                List<VideoComment> list = new ArrayList<>();
                List<VideoComment> replies = replayBean.getList();
                if (replies != null && replies.size() > 0) {
                    for (VideoComment i : replies) {
                        i.mCommentType = 3;
                        list.add(i);
                    }
                }

                if (hasLoadMore) {
                    adapter.appendComments(list);
                    if (list.size() >= 20) {
                        adapter.setState(1);
                    } else {
                        adapter.setState(4);
                    }
                } else {
                    // The first page depends on getDetail() being non-null, since it is
                    // dereferenced directly.
                    VideoComment detail = replayBean.getDetail();
                    detail.mCommentType = 2;
                    // The parent row carries the video owner's id for the adapter.
                    detail.setVideoPostUserId(videoUserId);
                    list.add(0, detail);

                    int total = replayBean.getTotal();
                    VideoComment countHolder = new VideoComment();
                    countHolder.mCommentType = 1;
                    countHolder.setReply_count(total);
                    list.add(1, countHolder);

                    // 不计入详情和回复数这两个头部item
                    if (list.size() - 2 < 20) {
                        adapter.setState(4);
                    }

                    adapter.replaceComments(list);
                    showList();
                }
            } else {
                if (hasLoadMore) {
                    adapter.setState(4);
                } else {
                    setEmptyState(true);
                }
            }
        } else {
            handleLoadError(hasLoadMore, data.errorCode, data.errorMsg);
        }
    }

    /**
     * Error code -1 shows the generic request-failed text; any other code shows the server's
     * message, which may be null.
     */
    private void showError(int errorCode, String errMsg) {
        if (errorCode == -1) {
            ToastUtils.show(getString(R.string.request_fail));
        } else {
            ToastUtils.show(errMsg);
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        setEmptyState(false);
    }

    private void showList() {
        commentRv.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the loading bar only when showing the empty layout; the list view's visibility is
     * never changed here.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            loadingBar.setVisibility(View.GONE);
        }
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        // Posts from this class use the same key, so this dialog also receives its own events; in
        // list mode that is how a deleted top-level comment leaves the list.
        BusLiveDataManager.getInstance().<VideoCommentEvent>getLiveData("video_comment_event").observe(this, this::onCommentEvent);

        inputText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openEditDialog(false);
            }
        });
        emojiIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openEditDialog(true);
            }
        });
        // Each handler looks up the row by adapter position and returns when no comment is found
        // there.
        adapter.setOnLoadMoreListener(new ShortVideoCommentAdapter.CommentActionListener() {
            @Override
            public void onLikeClicked(int position) {
                VideoComment comment = adapter.getComment(position);
                if (comment == null)
                    return;
                likeComment(position, comment);
            }

            @Override
            public void onDeleteClicked(int position) {
                VideoComment comment = adapter.getComment(position);
                if (comment == null)
                    return;

                // Deletion runs only after the confirm button; the comment and position captured
                // now are used even if the list changed meanwhile.
                final TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(true);
                tipsDialog.setMessage(getString(R.string.video_del_comment_hint));
                tipsDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
                    @Override
                    public void onConfirm() {
                        tipsDialog.dismiss();
                        deleteComment(position, comment.getId(), comment.mCommentType);
                    }

                    @Override
                    public void onCancel() {
                        tipsDialog.dismiss();
                    }
                });
                tipsDialog.show(getChildFragmentManager(), "TipsDialogFragment");
            }

            @Override
            public void onReplyClicked(int position) {
                VideoComment comment = adapter.getComment(position);
                if (comment == null)
                    return;

                FromBean from = comment.getFrom();
                if (from == null)
                    return;
                int editType;
                // In reply mode, replying to any row targets the parent comment with the tapped
                // author's id and name (edit type 3); in list mode it targets the tapped comment
                // with a null user id (edit type 2).
                if (replyComment) {
                    editType = 3;
                    CommentState.getInstance().setDetail(itemPosition, from.getUser_id(), commentId, videoId, videoUserId, from.getName());
                } else {
                    editType = 2;
                    CommentState.getInstance().setDetail(position, null, comment.getId(), videoId, videoUserId, from.getName());
                }
                EditCommentDialog.newInstance(editType, videoId).show(getChildFragmentManager(), "EditCommentDialog");
            }

            @Override
            public void onItemClicked(int position) {
                VideoComment comment = adapter.getComment(position);
                if (comment == null)
                    return;

                // The delete menu is offered only when isAccountChanged(videoUserId) returns
                // false.
                if (UserSession.getInstance().isAccountChanged(videoUserId))
                    return;

                showDeleteMenu(position, comment.getId(), comment.mCommentType);
            }

            @Override
            public void onSeeAllClicked(int position) {
                VideoComment comment = adapter.getComment(position);
                if (comment == null)
                    return;
                FromBean from = comment.getFrom();
                if (from == null)
                    return;

                // CommentState gets the tapped comment before the nested reply dialog starts,
                // since that dialog's reply request reads its source text from there.
                CommentState.getInstance().setDetail(position, from.getUser_id(), comment.getId(), videoId, videoUserId, from.getName());

                // The nested dialog is a child of this one and gets the reply count as its comment
                // count; its bus events of types 1, 5 and 6 are applied by this list-mode dialog.
                ShortVideoCommentDialogFragment.newReplyInstance(
                        true,
                        position,
                        comment.getId(),
                        from.getUser_id(),
                        from.getName(),
                        videoId,
                        videoUserId,
                        comment.getReply_count()).show(getChildFragmentManager(), "ReplyDialogFragment");
            }

            @Override
            public void onAvatarClicked(int position) {
                VideoComment comment = adapter.getComment(position);
                if (comment == null) {
                    return;
                }
                FromBean from = comment.getFrom();
                if (from == null)
                    return;
                UserDetailActivity.startFromLive(requireContext(), from.getUser_id(), false);
            }
        });
    }

    /**
     * The selected comment is read once for every event type. Types 1, 5 and 6 are applied only in
     * list mode; they are posted by a reply dialog or, for type 1, by this dialog's own delete.
     */
    private void onCommentEvent(VideoCommentEvent event) {
        VideoComment comment = CommentState.getInstance().getSelectedComment();
        if (event.type == 2) {
            // The first comment on an empty video switches from the empty layout to the list with
            // state 4.
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                adapter.setState(4);
                showList();
            }

            if (comment != null) {
                commentNum++;
                setupBottomSheet();
                adapter.addTopComment(comment);
            } else {
                loadComments(false);
            }
        } else if (event.type == 3) {
            addComment(comment);
        } else if (event.type == 4) {
            addComment(comment);
        } else if (event.type == 1) {
            if (!replyComment) {
                if (event.mCommentItemPosition != -1) {
                    // -1 means no row to remove; otherwise the row goes and the count drops by
                    // delCommentCount, which counts the comment and its replies.
                    adapter.removeComment(event.mCommentItemPosition);
                    decreaseCommentCount(event.delCommentCount);
                }
            }
        } else if (event.type == 5) {
            if (!replyComment) {
                int next = event.mCommentItemPosition;
                // The reply preview left in CommentState by the reply dialog is taken and cleared
                // before use, so a later type 5 event cannot reuse it.
                List<VideoComment> replies = CommentState.getInstance().getComments();

                CommentState.getInstance().setComments((List<VideoComment>) null);

                adapter.updateReplies(next, replies);
                decreaseCommentCount(1);
            }
        } else if (event.type == 6) {
            if (!replyComment) {
                // Passes true for a like set elsewhere, while the local like path passes false.
                adapter.updateCommentLike(event.mCommentItemPosition, event.isLike, true);
            }
        }
    }

    /**
     * A null comment is ignored, so a missing selection changes neither the count nor the list.
     */
    private void addComment(VideoComment comment) {
        if (comment == null)
            return;
        commentNum++;
        setupBottomSheet();
        adapter.addReply(comment);
    }

    /**
     * Blocked until a first page has loaded, so no comment can be written before the list and
     * counts are known.
     */
    private void openEditDialog(boolean visibleEmoji) {
        if (firstLoad) {
            return;
        }

        CommentState.getInstance().setVideoInfo(videoId, videoUserId);

        int editType;
        // In reply mode a new reply targets the parent comment from the arguments (edit type 2);
        // in list mode a top-level comment is written (edit type 1).
        if (replyComment) {
            editType = 2;
            CommentState.getInstance().setDetail(itemPosition, commentUserId, commentId, videoId, videoUserId, replyNickname);
        } else {
            editType = 1;
        }

        EditCommentDialog.newInstanceWithEmoji(editType, videoId, visibleEmoji).show(getChildFragmentManager(), "EditCommentDialog");
    }

    // 将当前点赞状态取反后提交
    private void likeComment(final int position, final VideoComment comment) {
        // is_like is turned into a String for isTrueValue; liked, the state to request, is its
        // negation, sent as 1 or 0.
        int is_like = comment.getIs_like();
        final boolean liked = !UserSession.getInstance().isTrueValue(String.valueOf(is_like));
        final int newAliState = liked ? 1 : 0;
        viewModel.reportComment(videoId, comment.getId(), newAliState).observe(this, data -> handleLikeResult(comment, liked, newAliState, position, data));
    }

    /**
     * The count moves only after the server confirms: with 5 likes, liking gives 6 and unliking
     * gives 4; unliking at 0 would give -1 and is clamped to 0.
     */
    private void handleLikeResult(VideoComment comment, boolean liked, int newAliState, int position, CommRespData data) {
        if (data.success) {
            long like_count = comment.getLike_count();
            like_count = liked ? like_count + 1 : like_count - 1;
            if (like_count < 0) {
                like_count = 0;
            }

            comment.setIs_like(newAliState);
            comment.setLike_count(like_count);

            adapter.updateCommentLike(position, liked, false);

            // 回复列表
            if (replyComment && comment.mCommentType == 2) {
                postLikeEvent(liked);
            }
        } else {
            showError(data.errorCode, data.errorMsg);
        }
    }

    /**
     * The type 6 event carries itemPosition so the parent list updates the row this reply dialog
     * was opened from.
     */
    private void postLikeEvent(boolean liked) {
        VideoCommentEvent event = new VideoCommentEvent();
        event.videoId = videoId;
        event.isLike = liked;
        event.mCommentItemPosition = itemPosition;
        event.type = 6;
        BusLiveDataManager.getInstance().getLiveData("video_comment_event").setValue(event);
    }

    private void deleteComment(int position, String commentId, int commentType) {
        viewModel.deleteComment(videoId, commentId).observe(this, data -> handleDeleteResult(position, commentType, data));
    }

    /**
     * In reply mode the row is removed here first. In list mode only type 0 rows are handled:
     * nothing is removed here, and the type 1 event posted makes this dialog's own observer remove
     * the row.
     */
    private void handleDeleteResult(int position, int commentType, CommRespData data) {
        if (data.success) {
            if (replyComment) {
                adapter.removeComment(position);

                // 删除的是顶部的主评论，关闭弹窗
                if (commentType == 2) {
                    // After removal, getComment(position) reads the row that moved into that
                    // position; when it is the count row its reply_count is the total set on the
                    // first page, so with 8 replies the parent is told to drop 9.
                    VideoComment comment = adapter.getComment(position);
                    if (comment != null) {
                        postCommentEvent(false, itemPosition, comment.getReply_count() + 1);
                    }
                    dismiss();
                } else if (commentType == 3) {
                    commentNum--;
                    setupBottomSheet();
                    adapter.updateReplies(-1, null);

                    // The rows returned are copied from index 2 to skip the two header rows, up to
                    // index 6, so at most 5 replies go into CommentState as the parent's new
                    // preview; with 4 replies, indices 2 to 5 are copied.
                    List<VideoComment> list = adapter.addScrollListener();
                    List<VideoComment> replies = new ArrayList<>(5);
                    for (int i = 2, s = list.size(); i < s && i < 7; i++)
                        replies.add(list.get(i));
                    CommentState.getInstance().setComments(replies);
                    postCommentEvent(true, itemPosition, 1);
                }
            } else {
                if (commentType == 0) {
                    // The comment is read before any removal, so with 3 replies the posted
                    // decrease is 4.
                    VideoComment comment = adapter.getComment(position);
                    if (comment != null) {
                        postCommentEvent(false, position, comment.getReply_count() + 1);
                    }
                }
            }
        } else {
            showError(data.errorCode, data.errorMsg);
        }
    }

    /**
     * Any menu item deletes; the item index is ignored.
     */
    private void showDeleteMenu(final int position, final String commentId, final int commentType) {
        PostDetailMenuDialogFragment menuDialog = PostDetailMenuDialogFragment.newInstance();
        menuDialog.setOnMenuItemClickListener(which -> {
            menuDialog.dismiss();
            deleteComment(position, commentId, commentType);
        });
        menuDialog.show(getChildFragmentManager(), "PostDetailMenuDialogFragment");
    }

    /**
     * The count can drop below zero, in which case the label stays hidden. When no content rows
     * remain, paging is stopped and the empty layout is shown.
     */
    private void decreaseCommentCount(long decrease) {
        commentNum -= decrease;
        setupBottomSheet();
        if (adapter.getContentItemCount() <= 0) {
            adapter.disableLoadMore();
            setEmptyState(true);
        }
    }

    /**
     * reply true posts type 5, which makes the parent apply a new preview; false posts type 1,
     * which removes a row.
     */
    private void postCommentEvent(boolean reply, int position, long decrease) {
        VideoCommentEvent event = new VideoCommentEvent();
        event.videoId = videoId;
        event.mCommentItemPosition = position;
        event.delCommentCount = decrease;
        event.type = reply ? 5 : 1;
        BusLiveDataManager.getInstance().getLiveData("video_comment_event").setValue(event);
    }

    @Override
    public int getTheme() {
        return R.style.ShortVideoCommentDialogStyle;
    }

    /**
     * Both modes reset the reply detail; only list mode also clears all of CommentState, so
     * closing a nested reply dialog keeps the state its parent still uses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (replyComment) {
            CommentState.getInstance().resetDetail();
        } else {
            CommentState.getInstance().resetDetail();
            CommentState.getInstance().clearAll();
        }
    }
}
