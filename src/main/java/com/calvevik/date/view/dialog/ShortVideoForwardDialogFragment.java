/*
 * Shows a full-height bottom sheet with two horizontal rows of share entries for a short video.
 * The top row is a fixed set of three channels. The lower row lists actions whose contents depend
 * on whose video it is and whether it is pinned. Each entry carries an integer action code, and a
 * click is routed by that code to the matching method of ChannelShareListener or
 * VideoActionListener, whichever the host set. The owner id and pin state travel through the
 * arguments written by newInstance and read back in handleArguments; buildActionItems reads both
 * fields when initData builds the lower row.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.VideoShareAdapter;
import com.calvevik.date.model.ShareItem;
import com.calvevik.date.view.dialog.base.BaseBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频转发
 */
public class ShortVideoForwardDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Both listeners are optional: every dispatch checks for null, so a click with no listener set
     * does nothing. They are cleared again in onDestroy.
     */
    private ChannelShareListener channelListener;
    private VideoActionListener actionListener;

    /**
     * Read from the arguments, this decides which entries the action row offers; isTop picks
     * between the set-top and cancel-top entry.
     */
    private String videoUserId;
    private boolean isTop;

    private RecyclerView shareRecyclerView;
    private RecyclerView otherShareRecyclerView;
    private VideoShareAdapter otherShareAdapter;

    public void setChannelListener(ChannelShareListener channelListener) {
        this.channelListener = channelListener;
    }

    public void setActionListener(VideoActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Use this factory rather than the constructor: the values go into the arguments Bundle under
     * "video_user_id" and "is_top", which handleArguments reads back by the same keys.
     */
    public static ShortVideoForwardDialogFragment newInstance(String videoUserId, boolean isTop) {
        ShortVideoForwardDialogFragment fragment = new ShortVideoForwardDialogFragment();
        Bundle args = new Bundle();
        args.putString("video_user_id", videoUserId);
        args.putBoolean("is_top", isTop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        videoUserId = bundle.getString("video_user_id");
        // A missing "is_top" key reads as false, so the set-top entry is offered.
        isTop = bundle.getBoolean("is_top", false);
    }

    @Override
    protected void initView(View root) {
        // Only looks up the views; initData attaches layout managers and adapters to these fields,
        // so it needs them set first.
        shareRecyclerView = findView(root, R.id.dialog_video_share_rv);
        otherShareRecyclerView = findView(root, R.id.dialog_video_share_other_rv);
    }

    @Override
    protected void initData() {
        // Each RecyclerView needs its own LinearLayoutManager instance, because a layout manager
        // cannot be attached to two RecyclerViews; that is why a second one is created below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareRecyclerView.setLayoutManager(linearLayoutManager);

        linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherShareRecyclerView.setLayoutManager(linearLayoutManager);

        VideoShareAdapter adapter = new VideoShareAdapter(requireContext(), shareRecyclerView);
        // Clicks in the top row go to onChannelClick and those in the lower row to onActionClick,
        // so the same adapter class serves both rows with different dispatch.
        adapter.setOnItemClickListener((int position, ShareItem shareItem) -> {
            onChannelClick(position, shareItem);
        });
        shareRecyclerView.setAdapter(adapter);
        adapter.setItems(buildChannelItems());

        otherShareAdapter = new VideoShareAdapter(requireContext(), otherShareRecyclerView);
        otherShareAdapter.setOnItemClickListener((int position, ShareItem shareItem) -> {
            onActionClick(position, shareItem);
        });
        otherShareRecyclerView.setAdapter(otherShareAdapter);
        otherShareAdapter.setItems(buildActionItems());
    }

    /**
     * Maps channel codes 1, 2 and 3 to the three ChannelShareListener callbacks. position is not
     * used, and any other code falls through without effect.
     */
    private void onChannelClick(int position, ShareItem shareItem) {
        switch (shareItem.action) {
            case 1:
                if (channelListener != null) {
                    channelListener.onWechatSession();
                }
                break;

            case 2:
                if (channelListener != null) {
                    channelListener.onWechatTimeline();
                }
                break;

            case 3:
                if (channelListener != null) {
                    channelListener.onDateFriends();
                }
                break;
        }
    }

    /**
     * Maps the codes assigned in buildActionItems (5 to 11) to VideoActionListener. This mapping
     * must stay in step with those codes, since an unknown code is ignored without error.
     */
    private void onActionClick(int position, ShareItem shareItem) {
        switch (shareItem.action) {
            case 5:
                if (actionListener != null) {
                    actionListener.onSaveToAlbum();
                }
                break;

            case 7:
                if (actionListener != null) {
                    actionListener.onDislike();
                }
                break;

            case 10:
                if (actionListener != null) {
                    actionListener.onSetTop();
                }
                break;

            case 11:
                if (actionListener != null) {
                    actionListener.onCancelTop();
                }
                break;

            case 9:
                if (actionListener != null) {
                    actionListener.onDelete();
                }
                break;

            case 6:
                if (actionListener != null) {
                    actionListener.onFeedback();
                }
                break;

            case 8:
                if (actionListener != null) {
                    actionListener.onReport();
                }
                break;
        }
    }

    /**
     * Builds the action row in display order. When isAccountChanged returns true for videoUserId,
     * the row is dislike (7), report (8), feedback (6) and save to album (5). Otherwise it is a
     * pin entry, save to album (5) and delete (9). Example: for an own video with isTop true, the
     * row is cancel top (11), save (5), delete (9).
     */
    private List<ShareItem> buildActionItems() {
        boolean isOthersVideo = UserSession.getInstance().isAccountChanged(videoUserId);

        List<ShareItem> mData = new ArrayList<>(4);

        if (isOthersVideo) {
            ShareItem dislikeItem = new ShareItem();
            dislikeItem.action = 7;
            dislikeItem.resId = R.drawable.share_icon_dislike;
            dislikeItem.desText = getString(R.string.video_dislike);
            mData.add(dislikeItem);

            ShareItem reportItem = new ShareItem();
            reportItem.action = 8;
            reportItem.resId = R.drawable.share_icon_report;
            reportItem.desText = getString(R.string.report);
            mData.add(reportItem);

            ShareItem feedbackItem = new ShareItem();
            feedbackItem.action = 6;
            feedbackItem.resId = R.drawable.share_icon_feedback;
            feedbackItem.desText = getString(R.string.feedback);
            mData.add(feedbackItem);
        }

        if (!isOthersVideo) {
            ShareItem topItem = new ShareItem();
            // The pin entry toggles: a pinned video offers cancel top (11) and an unpinned one set
            // top (10). Code, icon and label must switch together.
            topItem.action = isTop ? 11 : 10;
            topItem.resId = isTop ? R.drawable.share_icon_cancel_top : R.drawable.share_icon_set_to_top;
            topItem.desText = getString(isTop ? R.string.cancel_top : R.string.set_to_top);
            mData.add(topItem);
        }

        ShareItem saveToAlbumItem = new ShareItem();
        saveToAlbumItem.action = 5;
        saveToAlbumItem.resId = R.drawable.share_icon_save_to_album;
        saveToAlbumItem.desText = getString(R.string.video_save_to_album);
        mData.add(saveToAlbumItem);

        if (!isOthersVideo) {
            ShareItem deleteItem = new ShareItem();
            deleteItem.action = 9;
            deleteItem.resId = R.drawable.share_icon_del;
            deleteItem.desText = getString(R.string.delete);
            mData.add(deleteItem);
        }

        return mData;
    }

    /**
     * Three fixed entries in order, with codes 1, 2 and 3, matching the cases in onChannelClick.
     */
    private List<ShareItem> buildChannelItems() {
        List<ShareItem> mData = new ArrayList<>(3);

        ShareItem defferelItem = new ShareItem();
        defferelItem.action = 1;
        defferelItem.resId = R.drawable.share_wechat_session;
        defferelItem.desText = getString(R.string.wechat_friends);
        mData.add(defferelItem);

        defferelItem = new ShareItem();
        defferelItem.action = 2;
        defferelItem.resId = R.drawable.share_wechat_timeline;
        defferelItem.desText = getString(R.string.wechat_timeline);
        mData.add(defferelItem);

        defferelItem = new ShareItem();
        defferelItem.action = 3;
        defferelItem.resId = R.drawable.share_date;
        defferelItem.desText = getString(R.string.date_friends);
        mData.add(defferelItem);

        return mData;
    }

    @Override
    public void onDestroy() {
        // The listeners are dropped after destruction so the fragment no longer holds references
        // to its host; any later click is ignored by the null checks.
        super.onDestroy();
        this.channelListener = null;
        this.actionListener = null;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getTheme() {
        return R.style.ShortVideoCommentDialogStyle;
    }

    @Override
    protected boolean isCustomDialogEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_share_layout;
    }

    public interface ChannelShareListener {

        void onWechatSession();

        void onWechatTimeline();

        void onDateFriends();
    }

    public interface VideoActionListener {

        void onSaveToAlbum();

        void onDislike();

        void onFeedback();

        void onReport();

        void onSetTop();

        void onCancelTop();

        void onDelete();
    }
}
