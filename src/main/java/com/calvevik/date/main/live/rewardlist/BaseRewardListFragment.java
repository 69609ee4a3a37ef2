/*
 * Shows one live-room ranking list: the first three entries fill three fixed podium slots and any
 * from the fourth on go to a RecyclerView adapter. Subclasses supply the page type and the top
 * background drawable; page type 2 switches the amount text to popularity, turns off the
 * masked-entry display and opens no profiles on click. After arguments are parsed and views found
 * in onContentReady, initData builds the adapter, onFirstLoad requests data from
 * RewardListViewModel, and handleResponse binds slots and list or shows the empty page. Each
 * response ends by posting its emptiness as a tab event on a shared bus.
 */
package com.calvevik.date.main.live.rewardlist;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.RewardListTabEvent;
import com.calvevik.date.main.bean.LiveRewardListData;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.live.adapter.LiveRewardListAdapter;
import com.calvevik.date.main.live.viewmodel.RewardListViewModel;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ItemCallback;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 直播间打赏榜界面
 */
abstract class BaseRewardListFragment extends BaseDataFragment implements View.OnClickListener {
    /**
     * Holds entries from the fourth on; the first three never reach it.
     */
    RecyclerView recyclerView;
    /**
     * Built in initData with the page type; handleResponse gives it only the tail that follows the
     * podium.
     */
    LiveRewardListAdapter adapter;
    /**
     * Second-place slot (list index 1); bindList hides this container before each bind and
     * bindRanking shows it again only if a second entry exists.
     */
    private FrameLayout intermediateContainer;
    private FrameLayout intermediateStatusAnimContainer;
    private ImageView    intermediateStatusAnimView;
    CircleImageView intermediateAvatar;
    ImageView intermediateAvatarFrame;
    ImageView intermediateMysteriousPerson;
    TextView  intermediateNickname;
    TextView  intermediateIncome;
    /**
     * First-place slot (index 0); unlike the other two slots it has no container field, so it
     * stays visible whenever content is shown.
     */
    private FrameLayout highestStatusAnimContainer;
    private ImageView    highestStatusAnimView;
    CircleImageView highestAvatar;
    ImageView highestAvatarFrame;
    ImageView highestMysteriousPerson;
    TextView  highestNickname;
    TextView  highestIncome;
    /**
     * Third-place slot (index 2); primaryContainer is hidden and shown again the same way as the
     * second slot's container.
     */
    private FrameLayout primaryStatusAnimContainer;
    private ImageView    primaryStatusAnimView;
    CircleImageView primaryAvatar;
    ImageView primaryAvatarFrame;
    ImageView primaryMysteriousPerson;
    TextView  primaryNickname;
    TextView  primaryIncome;
    private FrameLayout primaryContainer;
    /**
     * Slot user ids set by bindRanking and read by onClick, which opens nothing while the id is
     * null or empty.
     */
    private String intermediateUserId;
    private String highestUserId;
    private String primaryUserId;
    private int    intermediateRid;
    private int    highestRid;
    private int    primaryRid;
    /**
     * True until a response carries at least one entry; handleResponse resets it first, and the
     * value goes out in the tab event and through onConnected.
     */
    boolean empty = true;

    RewardListViewModel rewardListViewModel;

    /**
     * An isSuper of "1" lets clicks on masked entries open the profile; any other value keeps them
     * closed.
     */
    String roomId, anchorId, uId,isSuper;

    /**
     * Bundle.getString with a default also returns the default when the key is absent or holds
     * null, so a factory that puts no u_id leaves uId empty and a missing is_super reads as "0".
     */
    @Override
    protected void parseArguments(Bundle arguments) {
        roomId = arguments.getString("room_id", "");
        anchorId = arguments.getString("anchor_id", "");
        uId = arguments.getString("u_id", "");
        isSuper = arguments.getString("is_super", "0");
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_reward_list_layout);
    }

    /**
     * Loading and empty pages come from these layouts because hasLoadingPage and hasEmptyPage both
     * return true.
     */
    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.live_reward_list_empty_layout, parent, false);
    }

    /**
     * Must run before initData and showContent, which use recyclerView and the slot views found
     * here; the view model created here is what onFirstLoad calls.
     */
    @Override
    protected void onContentReady() {
        rewardListViewModel = ViewModelProviders.of(this).get(RewardListViewModel.class);
        recyclerView = findView(R.id.live_reward_list_content_rv);
        final ImageView view = findView(R.id.live_reward_list_top_bg_iv);
        // onDisconnected returns a drawable resource id, which Glide loads as the top background.
        Glide.with(this).load(onDisconnected()).into(view);
        intermediateContainer = findView(R.id.live_reward_list_intermediate_fl);
        intermediateAvatar = findView(R.id.live_reward_list_intermediate_avatar_iv);
        intermediateAvatarFrame = findView(R.id.live_reward_list_intermediate_avatar_frame_iv);
        intermediateMysteriousPerson = findView(R.id.live_reward_list_intermediate_mysterious_person_iv);
        intermediateNickname = findView(R.id.live_reward_list_intermediate_nickname_tv);
        intermediateIncome = findView(R.id.live_reward_list_intermediate_income_tv);
        intermediateStatusAnimContainer = findView(R.id.live_status_anim_intermediate_fl);
        intermediateStatusAnimView = findView(R.id.live_status_anim_intermediate_iv);
        highestAvatar = findView(R.id.live_reward_list_highest_avatar_iv);
        highestAvatarFrame = findView(R.id.live_reward_list_highest_avatar_frame_iv);;
        highestMysteriousPerson = findView(R.id.live_reward_list_highest_mysterious_person_iv);
        highestNickname = findView(R.id.live_reward_list_highest_nickname_tv);
        highestIncome = findView(R.id.live_reward_list_highest_income_tv);
        highestStatusAnimContainer = findView(R.id.live_status_anim_highest_fl);
        highestStatusAnimView = findView(R.id.live_status_anim_highest_iv);
        primaryContainer = findView(R.id.live_reward_list_primary_fl);
        primaryAvatar = findView(R.id.live_reward_list_primary_avatar_iv);
        primaryAvatarFrame = findView(R.id.live_reward_list_primary_avatar_frame_iv);;
        primaryMysteriousPerson = findView(R.id.live_reward_list_primary_mysterious_person_iv);
        primaryNickname = findView(R.id.live_reward_list_primary_nickname_tv);
        primaryIncome = findView(R.id.live_reward_list_primary_income_tv);
        primaryStatusAnimContainer = findView(R.id.live_status_anim_primary_fl);
        primaryStatusAnimView = findView(R.id.live_status_anim_primary_iv);
    }

    @Override
    protected void initData() {
        adapter = new LiveRewardListAdapter(requireContext(), getPageType(), recyclerView);
        // A list row opens the sender's profile only on pages other than 2, only with a non-empty
        // fromUserId, and for a masked row (isShadow not 0) only when isSuper is "1"; e.g.
        // isShadow 1 with isSuper "0" does nothing.
        adapter.setItemClickCallback(new ItemCallback<LiveRewardListData>() {
            @Override
            public void accept(LiveRewardListData data, int position) {
                if (getPageType() != 2) {
                    if (data.isShadow == 0 || "1".equals(isSuper)) {
                        if (!TextUtils.isEmpty(data.fromUserId)) {
                            UserDetailActivity.startFromLive(requireContext(), data.fromUserId, true);
                        }
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void showContent() {
        // Click listeners are attached each time content is shown; setting the same listener again
        // only replaces the previous one.
        super.showContent();
        intermediateAvatar.setOnClickListener(this);
        intermediateMysteriousPerson.setOnClickListener(this);
        highestAvatar.setOnClickListener(this);
        highestMysteriousPerson.setOnClickListener(this);
        primaryAvatar.setOnClickListener(this);
        primaryMysteriousPerson.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A fast repeat click is tracked but otherwise ignored.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Avatar clicks open the slot's profile on any page but 2; the mysterious-person icons,
        // shown for masked entries, open it only when isSuper is "1".
        switch (view.getId()) {
            case R.id.live_reward_list_intermediate_avatar_iv:
                if (getPageType() != 2) {
                    if (!TextUtils.isEmpty(intermediateUserId)) {
                        UserDetailActivity.startFromLive(requireContext(), intermediateUserId, true);
                    }
                }
                break;
            case R.id.live_reward_list_intermediate_mysterious_person_iv:
                if (getPageType() != 2) {
                    if ("1".equals(isSuper)) {
                        if (!TextUtils.isEmpty(intermediateUserId)) {
                            UserDetailActivity.startFromLive(requireContext(), intermediateUserId, true);
                        }
                    }
                }
                break;
            case R.id.live_reward_list_highest_avatar_iv:
                if (getPageType() != 2) {
                    if (!TextUtils.isEmpty(highestUserId)) {
                        UserDetailActivity.startFromLive(requireContext(), highestUserId, true);
                    }
                }
                break;
            case R.id.live_reward_list_highest_mysterious_person_iv:
                if (getPageType() != 2) {
                    if ("1".equals(isSuper)) {
                        if (!TextUtils.isEmpty(highestUserId)) {
                            UserDetailActivity.startFromLive(requireContext(), highestUserId, true);
                        }
                    }
                }
                break;
            case R.id.live_reward_list_primary_avatar_iv:
                if (getPageType() != 2) {
                    if (!TextUtils.isEmpty(primaryUserId)) {
                        UserDetailActivity.startFromLive(requireContext(), primaryUserId, true);
                    }
                }
                break;
            case R.id.live_reward_list_primary_mysterious_person_iv:
                if (getPageType() != 2) {
                    if ("1".equals(isSuper)) {
                        if (!TextUtils.isEmpty(primaryUserId)) {
                            UserDetailActivity.startFromLive(requireContext(), primaryUserId, true);
                        }
                    }
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onFirstLoad() {
        // The LiveData is observed with the fragment as owner, so every result it emits while the
        // fragment is active goes to handleResponse.
        rewardListViewModel.loadRewardList(getPageType(), roomId, anchorId, uId).observe(this, this::handleResponse);
    }

    private void handleResponse(CommRespData commRespData) {
        // Reset first so a failed or empty response reports empty even after an earlier filled
        // one.
        empty = true;
        if (commRespData.success) {
            // Unchecked cast of the payload; elements of another type would fail only when
            // bindList reads them.
            List<LiveRewardListData> mData = (List<LiveRewardListData>) commRespData.mData;
            if (mData != null && mData.size() > 0) {
                empty = false;
                showContent();
                bindList(mData);
                // Only a list longer than three feeds the adapter; e.g. five entries put indexes 0
                // to 2 in the slots and give the adapter subList(3, 5), the fourth and fifth. The
                // subList is a view over the same objects, so the ranking values set by bindList
                // carry over.
                if (mData.size() > 3) {
                    adapter.setData(mData.subList(3, mData.size()));
                }
            } else {
                showEmpty2();
            }
        } else {
            // An errorCode of -1 shows the generic request-failure text instead of the server's
            // message.
            if (commRespData.errorCode == -1) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(commRespData.errorMsg);
            }
            showEmpty2();
        }
        // Runs on success and failure alike, so the tab always learns this page's result.
        toggleLifecycleObservers(empty);
    }

    /**
     * Runs before the adapter gets its data, so every entry's ranking is already set when the tail
     * is handed over.
     */
    private void bindList(List<LiveRewardListData> dataList) {
        // Hiding the second and third containers first keeps a shorter list from leaving old slots
        // visible; the first slot is not reset.
        intermediateContainer.setVisibility(View.GONE);
        primaryContainer.setVisibility(View.GONE);
        int i = 0, size = dataList.size();
        for (; i < size; ) {
            final LiveRewardListData data = dataList.get(i);
            // bindRanking gets the zero-based index and the entry then stores the one-based rank,
            // e.g. index 0 becomes ranking 1; entries past index 2 only get their ranking here.
            bindRanking(data, i);
            data.ranking = ++i;
        }
    }

    private void bindRanking(LiveRewardListData data, int position) {
        // Amount text is popularity on page 2 and income on other pages, both built from
        // CommentState's formatted coin count.
        final String income;
        if (getPageType() == 2) {
            income = getString(R.string.live_reward_list_popularity, CommentState.getInstance().formatCount(data.coin));
        } else {
            income = getString(R.string.live_reward_list_income, CommentState.getInstance().formatCount(data.coin));
        }
        if (position == 0) {//第一名
            bindAvatar(data, highestAvatar, highestAvatarFrame, highestMysteriousPerson);
            // A masked entry (isShadow 1) shows the mysterious-person name except on page 2, where
            // the real name stays.
            if (data.isShadow == 1 && getPageType() != 2) {
                highestNickname.setText(getString(R.string.mysterious_person));
            } else {
                highestNickname.setText(data.name);
            }
            highestIncome.setText(income);
            highestUserId = data.fromUserId;
            highestRid = data.rid;
            // A positive room value shows this slot's status animation; the view's background must
            // be an AnimationDrawable or the cast throws.
            if (data.room > 0) {
                highestStatusAnimContainer.setVisibility(View.VISIBLE);
                ((AnimationDrawable) highestStatusAnimView.getBackground()).start();
            }
        } else if (position == 1) {//第二名
            intermediateContainer.setVisibility(View.VISIBLE);
            bindAvatar(data, intermediateAvatar, intermediateAvatarFrame, intermediateMysteriousPerson);
            if (data.isShadow == 1 && getPageType() != 2) {
                intermediateNickname.setText(getString(R.string.mysterious_person));
            } else {
                intermediateNickname.setText(data.name);
            }
            intermediateIncome.setText(income);
            intermediateUserId = data.fromUserId;
            intermediateRid = data.rid;
            if (data.room > 0) {
                intermediateStatusAnimContainer.setVisibility(View.VISIBLE);
                ((AnimationDrawable) intermediateStatusAnimView.getBackground()).start();
            }
        } else if (position == 2) {//第三名
            primaryContainer.setVisibility(View.VISIBLE);
            bindAvatar(data, primaryAvatar, primaryAvatarFrame, primaryMysteriousPerson);
            if (data.isShadow == 1 && getPageType() != 2) {
                primaryNickname.setText(getString(R.string.mysterious_person));
            } else {
                primaryNickname.setText(data.name);
            }
            primaryIncome.setText(income);
            primaryUserId = data.fromUserId;
            primaryRid = data.rid;
            if (data.room > 0) {
                primaryStatusAnimContainer.setVisibility(View.VISIBLE);
                ((AnimationDrawable) primaryStatusAnimView.getBackground()).start();
            }
        }
    }

    private void bindAvatar(LiveRewardListData data, CircleImageView avatarView, ImageView avatarFrame, ImageView mysteriousPerson) {
        // Same masking rule as the nickname: the avatar and frame hide and the mysterious-person
        // icon shows; otherwise Glide loads the avatar with the default placeholder.
        if (data.isShadow == 1 && getPageType() != 2) {
            avatarView.setVisibility(View.GONE);
            avatarFrame.setVisibility(View.GONE);
            mysteriousPerson.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            avatarFrame.setVisibility(View.VISIBLE);
            mysteriousPerson.setVisibility(View.GONE);
            Glide.with(this)
                    .load(data.avatar)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .centerCrop()
                    .dontAnimate()
                    .into(avatarView);
        }
    }

    /**
     * Page type is 0, 1 or 2 in the shown subclasses; it selects the adapter mode, amount text,
     * masking and clicks, and plus one gives the tab event's pageIndex.
     */
    protected abstract int getPageType();


    /**
     * Reports the empty flag, which is still true before any response arrives.
     */
    public boolean onConnected() {
        return empty;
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

    /** Drawable resource shown as the top background of the list. */
    protected abstract int onDisconnected();

    /**
     * Posts a RewardListTabEvent on the bus key "live_reward_list_tab"; pageIndex is page type
     * plus one, e.g. page type 2 posts 3, and result is the empty flag.
     */
    void toggleLifecycleObservers(boolean empty) {
        final RewardListTabEvent event = new RewardListTabEvent();
        event.pageIndex = getPageType() + 1;
        event.result = empty;
        BusLiveDataManager.getInstance().getLiveData("live_reward_list_tab").setValue(event);
    }
}
