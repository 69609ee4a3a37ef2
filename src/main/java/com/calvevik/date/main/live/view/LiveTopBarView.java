/*
 * Runs the top bar of a live voice room: the room owner's avatar and name, a follow or group
 * button, the member count, a row of top reward users and a flipping hour-list badge. The
 * constructor binds the views, sets up the reward list, requests the hour list and registers click
 * and timer callbacks, in that order. Owner details arrive through the UserDetailLoader callbacks,
 * which fill the header, set the follow state and call enterChatRoom; stage one of that countdown
 * loads the top reward users. Network requests are added to compositeDisposable. User-card and
 * hour-list actions go to a RoomEventListener, and chat messages and mic changes go to a
 * LiveRoomCallback.
 */
package com.calvevik.date.main.live.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.dialog.LiveHourListDialog;
import com.calvevik.date.dialog.OtherUserInfoDialog;
import com.calvevik.date.dialog.ShadowUserInfoDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.LiveRewardRangkingUserAdapter;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.api.LiveRoomApi;
import com.calvevik.date.main.live.api.ResultCallback2;
import com.calvevik.date.main.live.bean.Seat;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.RewardListDialogFragment;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.room2.MultiCountdownTimer;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Collection;
import java.util.List;

public class LiveTopBarView extends UserDetailLoader implements View.OnClickListener {

    /**
     * Callbacks through which the top bar passes dialog actions to the room. onSeatAction comes
     * from an audio-state click on a seated user's card, with mute, deafen and seat index.
     * onUserAction comes from a hang-up and carries the seat's version. onRewardClosed comes from
     * the hour-list dialog's help button.
     */
    public interface RoomEventListener {
        void onUserAction(String userId, boolean b, int i, int seatVersion);

        void onSeatAction(boolean b, boolean b1, int seatIndex);

        void onRewardClosed();
    }

    /**
     * Profile values of the current user, set from outside through the setters. Only
     * sendAttentionMessage reads them, copying them into the follow notice.
     */
    private int userNobleId;
    private int userLevel;
    private int shadow;
    private String guard;
    private FragmentActivity activity;
    private View rootView;
    private ClearScreenLayout clearScreenLayout;
    private ImageView closeButton;
    private TextView membersCountView;
    private RecyclerView giftMembersList;
    private CircleImageView anchorAvatar;
    private TextView anchorNameView;
    private LinearLayout anchorInfoLayout;
    private TextView groupStatusView;
    private FrameLayout groupLayout;
    private RelativeLayout topLayout;
    private boolean isAnchorRoom;
    private String groupId;
    private int roomId;
    private String chatRoomId;
    private String anchorId;
    private String shadowMode;
    private UserDetailBean anchorInfo;
    /**
     * Periodic timer whose ticks reload the member count. loadOnlineUsers stops it before each
     * request.
     */
    private ChatRoomUserRefreshTimer chatRoomUserController;
    private LiveRewardRangkingUserAdapter rewardAdapter;
    private LiveRoomApi attentionRepository;
    /**
     * Countdown timer started for the room owner by enterChatRoom. Only its first stage does work
     * here, which is loading the top reward users.
     */
    private final MultiCountdownTimer chatRoomManager;
    /**
     * Whether the current user follows the room owner. In onClick it decides whether the group
     * button follows the owner or starts the group flow.
     */
    public boolean followed;
    private RoomEventListener eventListener;
    /**
     * Exact member count as text. It is kept because the label caps at "99+", while the reward
     * list dialog receives the real number.
     */
    private String memberCountText;
    private ViewFlipper rewardFlipper;
    /**
     * The current user's own hour-list entry from the latest data. addCurHourView treats null, or
     * a rank outside 1..10, as unranked.
     */
    private PersonalLiveHourListBean.CurBean curHourBean;
    // 1: plain hour-list entry, 2: ranked entry or reward entries shown
    private int hourListState = -1;
    /**
     * Hour-list state of the previous render. It starts at 0, which differs from both 1 and 2, so
     * the first render always clears the flipper.
     */
    private int lastHourListState = 0;
    /**
     * True until the first enterChatRoom call, so only that call reports a first entry to the
     * countdown timer.
     */
    private boolean isFirstEnter = true;
    private VoiceRoomHostPanel hostPanel;
    private LiveRoomCallback messageSender;

    /**
     * Stores every room parameter before building anything, and the order of the init calls
     * matters. initViews reads rootView. initRewardList needs the list view found by initViews and
     * fires the first hour-list request using roomId. setListeners needs the adapter and refresh
     * timer created by initRewardList.
     */
    public LiveTopBarView(FragmentActivity activityRef, View rootView, ClearScreenLayout clearScreenLayout, boolean isAnchorRoom, String groupId, int roomId, String chatRoomId, String anchorId, String shadowMode, VoiceRoomHostPanel hostPanel, LiveRoomCallback messageSender) {
        this.activity = activityRef;
        this.rootView = rootView;
        this.clearScreenLayout = clearScreenLayout;
        this.isAnchorRoom = isAnchorRoom;
        this.groupId = groupId;
        this.roomId = roomId;
        this.chatRoomId = chatRoomId;
        this.anchorId = anchorId;
        this.shadowMode = shadowMode;
        this.hostPanel = hostPanel;
        this.messageSender = messageSender;
        this.chatRoomManager = new MultiCountdownTimer();
        initViews();
        initRewardList();
        setListeners();
    }

    private void initViews() {
        this.closeButton = (ImageView) this.rootView.findViewById(R.id.iv_live_top_close);
        this.membersCountView = (TextView) this.rootView.findViewById(R.id.tv_live_top_members_count);
        this.giftMembersList = (RecyclerView) this.rootView.findViewById(R.id.rv_live_top_gift_members);
        this.anchorAvatar = (CircleImageView) this.rootView.findViewById(R.id.iv_live_top_anchor_avatar);
        this.anchorNameView = (TextView) this.rootView.findViewById(R.id.tv_live_top_anchor_name);
        this.anchorInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_live_top_anchor_info);
        this.groupStatusView = (TextView) this.rootView.findViewById(R.id.tv_live_top_group_status);
        this.groupLayout = (FrameLayout) this.rootView.findViewById(R.id.fl_live_top_group);
        this.topLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_live_top);
        this.rewardFlipper = (ViewFlipper) this.rootView.findViewById(R.id.iv_reward_top);
        // Hands the hour-list flipper to the clear-screen layout, which then manages it as one of
        // its clearable views.
        this.clearScreenLayout.addClearableView(this.rewardFlipper);
    }

    private void initRewardList() {
        this.chatRoomUserController = new ChatRoomUserRefreshTimer();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Horizontal orientation puts the reward users in a single scrolling row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.giftMembersList.setLayoutManager(layoutManager);
        this.rewardAdapter = new LiveRewardRangkingUserAdapter(activity);
        this.giftMembersList.setAdapter(this.rewardAdapter);
        this.attentionRepository = new LiveRoomApi();
        // The hour-list badge is requested once here at construction. Later updates come from
        // further loadHourList or showHourList calls.
        loadHourList();
    }

    private void setListeners() {
        this.closeButton.setOnClickListener(this);
        this.membersCountView.setOnClickListener(this);
        this.anchorAvatar.setOnClickListener(this);
        this.groupStatusView.setOnClickListener(this);
        this.rewardFlipper.setOnClickListener(this);
        this.rewardAdapter.setOnItemClickListener((com.chad.library.adapter.base.listener.OnItemClickListener) (adapter, view, position) -> onRewardItemClick(adapter, view, position));
        // Each refresh-timer tick reloads the member count with restartTimer false.
        this.chatRoomUserController.setListener(() -> {
            refreshOnlineUsers();
        });
        this.chatRoomManager.setCallback(new MultiCountdownTimer.CountdownCallback() {
            @Override
            public void onStageOne(String curId) {
                // Stage one refreshes the top reward strip. Stages two and three are left empty.
                loadTopRewardUsers();
            }

            @Override
            public void onStageTwo(String curId) {
            }

            @Override
            public void onStageThree(String curId) {
            }
        });
    }

    private void onRewardItemClick(BaseQuickAdapter adapter, View view, int position) {
        LiveOnlineUserBean.ListBean user = (LiveOnlineUserBean.ListBean) adapter.getData().get(position);
        // A tapped shadow user (is_shadow 1) is ignored unless the room runs with shadowMode "1".
        // Any other user opens a card. The card counts as self when the id equals the logged-in
        // account, and as an audience view when this is not the owner's own room.
        if (user.getIs_shadow() == 1 && !TextUtils.equals(this.shadowMode, "1")) {
        } else {
            showUserCard(String.valueOf(user.getUser_id()), TextUtils.equals(String.valueOf(user.getUser_id()), AppFacade.getAccountId()), !this.isAnchorRoom);
        }
    }

    private void refreshOnlineUsers() {
        Logger.debug("setOnChatRoomUserListener===> getChatroomOnlineUser");
        // Passes false, so this timer-driven refresh does not start the timer again itself.
        loadOnlineUsers(false);
    }

    @Override
    protected void onLoadFailed() {
        // When owner details fail, the avatar falls back to the default drawable.
        Glide.with(this.activity).load(Integer.valueOf(R.drawable.icon_user_default_avatar)).into(this.anchorAvatar);
    }

    @Override
    protected void onAnchorDetail(UserDetailBean anchor) {
        // The owner is flagged as anchor and stored in the LiveLinkMicData singleton, the same
        // cache onOtherDetail fills for other users.
        this.anchorInfo = anchor;
        this.anchorInfo.setAnchor(true);
        LiveLinkMicData.getInstance().addLinkMicData(anchor);
        ImageLoader.load(this.activity, anchor.getAvatar(), this.anchorAvatar, R.drawable.icon_user_default_avatar);
        this.anchorNameView.setText(anchor.getName());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.anchorNameView.getLayoutParams();
        // Weight 1 lets the name take the remaining width of its horizontal row.
        params.weight = 1f;
        this.anchorNameView.setLayoutParams(params);
        // Viewers see the follow button until they follow, and after that the group status. The
        // owner in their own room sees the "my group" label only when a group id exists; otherwise
        // the group layout keeps its current visibility.
        if (!this.isAnchorRoom) {
            if (anchor.getIs_follow() == 1) {
                this.followed = true;
                refreshGroupStatus();
            } else {
                this.followed = false;
                this.groupLayout.setVisibility(View.VISIBLE);
                this.groupStatusView.setText(this.activity.getText(R.string.attention).toString());
            }
        } else if (!TextUtils.isEmpty(this.groupId)) {
            this.groupLayout.setVisibility(View.VISIBLE);
            this.groupStatusView.setText(this.activity.getText(R.string.my_group).toString());
        }
        // Starts the owner's countdown; its first stage loads the top reward users.
        enterChatRoom(anchor.getId());
        ((RequestBuilder) Glide.with(this.activity).load(anchor.getAvatar() + ServerConfig.blurLightSuffix).diskCacheStrategy(DiskCacheStrategy.DATA)).preload();
    }

    private void refreshGroupStatus() {
        // A room without a group hides the group button entirely.
        if (TextUtils.isEmpty(this.groupId)) {
            this.groupLayout.setVisibility(View.GONE);
            return;
        }
        // Uses the locally stored team when it exists. Otherwise it fetches the team and lets
        // onGroupInfoLoaded set the label.
        Team team = AppFacade.getUserStore().getTeam(this.groupId);
        if (team != null) {
            this.groupLayout.setVisibility(View.VISIBLE);
            if (team.isMyTeam()) {
                this.groupStatusView.setText(this.activity.getText(R.string.already_join_group).toString());
            } else {
                this.groupStatusView.setText(this.activity.getText(R.string.join_group).toString());
            }
        } else {
            AppFacade.getUserStore().fetchTeam(this.groupId, (success, loadedTeam, errorMsg) -> {
                onGroupInfoLoaded(success, loadedTeam, errorMsg);
            });
        }
    }

    private void onGroupInfoLoaded(boolean success, Team team, int result) {
        // A failed fetch or a null team changes nothing, so the button keeps its previous text and
        // visibility.
        if (success && team != null) {
            this.groupLayout.setVisibility(View.VISIBLE);
            if (team.isMyTeam()) {
                this.groupStatusView.setText(this.activity.getText(R.string.already_join_group).toString());
            } else {
                this.groupStatusView.setText(this.activity.getText(R.string.join_group).toString());
            }
        }
    }

    @Override
    protected void onOtherDetail(UserDetailBean info) {
        // Flagged as non-owner before going into the same link-mic cache as the owner.
        info.setAnchor(false);
        LiveLinkMicData.getInstance().addLinkMicData(info);
    }

    public void enterChatRoom(String userId) {
        // Passes true only on the first call and then clears the flag. Any later call, for example
        // for another owner, reaches the timer as a repeat entry.
        this.chatRoomManager.startOrNotify(userId, this.isFirstEnter);
        this.isFirstEnter = false;
    }

    /**
     * Requests the current user's hour-list data for this room with the stored access token, then
     * rebuilds the flipper. A failure only shows the server message as a toast.
     */
    public void loadHourList() {
        String token = PreferenceStore.getString2("access_token");
        this.compositeDisposable.add(((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.topRealPath)
                .addParam("access_token", token).addParam("rid", String.valueOf(roomId))).execute(new HttpCallback2<PersonalLiveHourListBean>() {
            @Override
            public void onSuccess(PersonalLiveHourListBean o) {
                handleHourList((PersonalLiveHourListBean) o);
            }

            @Override
            public void onError(ApiException exception) {
                ToastUtils.show((Object) exception.getMessage());
            }

            public void handleHourList(PersonalLiveHourListBean bean) {
                Logger.debug("personalLiveHourListBean==" + bean);
                // A non-null act list means reward entries exist. The flipper then shows the
                // user's own entry followed by one view per entry, flipping every 15 seconds.
                // Without act entries, flipping stops and only the user's own entry is shown.
                List<PersonalLiveHourListBean.ActBean> actBeans = bean.getAct();
                if (actBeans != null) {
                    curHourBean = bean.getCur();
                    // Sets state 2 first so the flipper is cleared when the last state differs.
                    // addCurHourView then resets the state from the rank, and that value is what
                    // gets recorded. Example: last state 1, act entries present and rank 15. The
                    // flipper is cleared here, addCurHourView sets 1, which matches the last state
                    // so no second clear happens, and 1 is stored.
                    LiveTopBarView.this.hourListState = 2;
                    if (LiveTopBarView.this.hourListState != LiveTopBarView.this.lastHourListState) {
                        LiveTopBarView.this.rewardFlipper.removeAllViews();
                    }
                    addCurHourView();
                    for (int i = 0; i < actBeans.size(); i++) {
                        TextView view = new TextView(LiveTopBarView.this.activity);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                        // Gravity 16 is Gravity.CENTER_VERTICAL inside the flipper's frame.
                        params.gravity = 16;
                        view.setLayoutParams(params);
                        // Fills R.string.TOP1_reward with "TOP" plus the entry's top value and
                        // with its coin amount. For example, top 1 and coin 500 give the arguments
                        // "TOP1" and "500".
                        view.setText(String.format(LiveTopBarView.this.activity.getString(R.string.TOP1_reward), "TOP" + ((PersonalLiveHourListBean.ActBean) actBeans.get(i)).getTop(), "" + ((PersonalLiveHourListBean.ActBean) actBeans.get(i)).getCoin()));
                        view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        view.setPadding(0, 0, LiveTopBarView.this.activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
                        view.setBackground(LiveTopBarView.this.activity.getDrawable(R.drawable.voice_room_hour_list_shape));
                        view.setTextColor(LiveTopBarView.this.activity.getResources().getColor(R.color.white));
                        // Relative drawables put the trophy at the start and the arrow at the end,
                        // so the two swap sides in right-to-left layouts.
                        view.setCompoundDrawablesRelativeWithIntrinsicBounds(LiveTopBarView.this.activity.getDrawable(R.drawable.ic_hour_list_trophy), null, LiveTopBarView.this.activity.getDrawable(R.drawable.ic_hour_list_right), null);
                        view.setTextSize(11.0f);
                        LiveTopBarView.this.rewardFlipper.addView(view);
                    }
                    LiveTopBarView.this.rewardFlipper.setAutoStart(true);
                    // 15000 ms between flips. The in and out animations set just after
                    // startFlipping are in place before the first flip happens.
                    LiveTopBarView.this.rewardFlipper.setFlipInterval(15000);
                    rewardFlipper.startFlipping();
                    LiveTopBarView.this.rewardFlipper.setOutAnimation(LiveTopBarView.this.activity, R.anim.slide_out_top);
                    LiveTopBarView.this.rewardFlipper.setInAnimation(LiveTopBarView.this.activity, R.anim.slide_in_bottom);
                } else {
                    LiveTopBarView.this.rewardFlipper.stopFlipping();
                    curHourBean = bean.getCur();
                    LiveTopBarView.this.hourListState = 1;
                    if (LiveTopBarView.this.hourListState != LiveTopBarView.this.lastHourListState) {
                        LiveTopBarView.this.rewardFlipper.removeAllViews();
                    }
                    addCurHourView();
                }
                // Records the final state. Because addCurHourView ran last, it reflects the user's
                // rank rather than only whether act entries exist.
                LiveTopBarView.this.lastHourListState = LiveTopBarView.this.hourListState;
            }
        }));
    }

    private void addCurHourView() {
        TextView view = new TextView(activity);
        // Rank 1..10 gives a wrap-content badge with the formatted rank and state 2. Null, 0, a
        // negative rank or 11 and above give a fixed sw_dp_50 width with the generic hour-list
        // text and state 1. For example, rank 3 shows the ranked text with 3, and rank 11 shows
        // the generic text.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.curHourBean == null || this.curHourBean.getRank() >= 11 || this.curHourBean.getRank() <= 0 ? this.activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_50) : -2, -2);
        params.gravity = 16;
        view.setLayoutParams(params);
        if (this.curHourBean == null || this.curHourBean.getRank() >= 11 || this.curHourBean.getRank() <= 0) {
            view.setText(activity.getString(R.string.personal_live_hour_list));
            this.hourListState = 1;
        } else {
            view.setText(String.format(this.activity.getString(R.string.cur_hour_list_rank), Integer.valueOf(curHourBean.getRank())));
            this.hourListState = 2;
        }
        view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        view.setPadding(0, 0, this.activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
        view.setBackground(this.activity.getDrawable(R.drawable.voice_room_hour_list_shape));
        view.setTextColor(this.activity.getResources().getColor(R.color.white));
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(this.activity.getDrawable(R.drawable.ic_hour_list_trophy), null, this.activity.getDrawable(R.drawable.ic_hour_list_right), null);
        view.setTextSize(11.0f);
        // Clears the flipper only when this state differs from the last recorded one. When they
        // match, the new view is appended after the views already there.
        if (lastHourListState != hourListState) {
            rewardFlipper.removeAllViews();
        }
        rewardFlipper.addView(view);
    }

    private void joinGroupChat() {
        // A null group id does nothing. An empty id still reaches the team store.
        if (this.groupId != null) {
            Team team = AppFacade.getUserStore().getTeam(this.groupId);
            if (team != null) {
                if (team.isMyTeam()) {
                    // A cached member opens the chat with true here. The fetched path in
                    // onTeamLoaded passes false.
                    GroupMessageActivity.openChat(this.activity, this.groupId, true);
                } else {
                    joinGroup(this.groupId);
                }
            } else {
                AppFacade.getUserStore().fetchTeam(this.groupId, (success, loadedTeam, errorMsg) -> {
                    onTeamLoaded(success, loadedTeam, errorMsg);
                });
            }
        }
    }

    private void onTeamLoaded(boolean success, Team team, int result) {
        if (success && team != null) {
            if (team.isMyTeam()) {
                GroupMessageActivity.openChat(this.activity, this.groupId, false);
            } else {
                joinGroup(this.groupId);
            }
        } else {
            // A failed fetch or a missing team is treated as a disbanded group: the button is
            // hidden and a toast is shown.
            this.groupLayout.setVisibility(View.GONE);
            ToastUtils.show((Object) this.activity.getText(R.string.group_is_disband).toString());
        }
    }

    private void joinGroup(String groupId) {
        // Logs the join event, then calls the room API. On success the label changes to joined.
        // Error code 400008 opens a verification dialog for the group, and other errors are
        // ignored.
        LogHelper.log(TrackConstants.EVENT_JOIN_GROUP, TrackConstants.EVENT_JOIN_GROUP_LABEL);
        this.attentionRepository.deleteTeam(groupId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                groupStatusView.setText(activity.getText(R.string.already_join_group).toString());
            }

            @Override
            public void onError(ApiException exception) {
                if (exception.getCode() == 400008) {
                    new GroupVerificationDialog(LiveTopBarView.this.activity, groupId).show();
                }
            }
        });
    }

    public void updateMemberCount(int count) {
        // Posting runs the update on the view's UI thread, so callers on other threads are fine.
        // Counts above 99 show "99+": 120 shows "99+", while memberCountText keeps "120".
        this.membersCountView.post(new Runnable() {
            @Override
            public void run() {
                memberCountText = String.valueOf(count);
                membersCountView.setText(count > 99 ? "99+" : "" + count);
            }
        });
    }

    public void onGiftSent() {
        String token = PreferenceStore.getString2("access_token");
        // Reports the room to roomInRoomPath. On success it refreshes both the reward strip and
        // the member count; errors are ignored.
        this.compositeDisposable.add(((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomInRoomPath)
                .addParam("access_token", token).addParam("rid", "" + roomId)).execute(new HttpCallback2<Object>() {
            @Override
            public void onSuccess(Object data) {
                loadTopRewardUsers();
                loadOnlineUsers(false);
            }

            @Override
            public void onError(ApiException exception) {
            }
        }));
    }

    public void loadOnlineUsers(boolean restartTimer) {
        // The refresh timer is stopped first. It is started again only when restartTimer is true
        // and the request succeeds, so a failed request leaves it stopped.
        this.chatRoomUserController.stop(false);
        String token = PreferenceStore.getString2("access_token");
        this.compositeDisposable.add(((LiveDataRequest) ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomChatRoomUserPath)
                .addParam("access_token", token).addParam("room_id", chatRoomId).addParam("sex", "0").addParam("rid", "" + roomId).addParam("with_filter", "0")).addParam("order", "0"))
                .execute(new HttpCallback2<LiveOnlineUserBean>() {
                    @Override
                    public void onSuccess(LiveOnlineUserBean o) {
                        handleOnlineUsers((LiveOnlineUserBean) o);
                    }

                    public void handleOnlineUsers(LiveOnlineUserBean bean) {
                        memberCountText = String.valueOf(bean.getTotal());
                        // Only the total of the returned list is used here, to set the capped
                        // label and the exact memberCountText.
                        membersCountView.setText(bean.getTotal() > 99 ? "99+" : "" + bean.getTotal());
                        if (restartTimer) {
                            chatRoomUserController.start();
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                    }
                }));
    }

    public void loadTopRewardUsers() {
        String token = PreferenceStore.getString2("access_token");
        // Same endpoint as loadOnlineUsers, but with order "2". The result fills the reward strip
        // instead of the count.
        this.compositeDisposable.add(((LiveDataRequest) ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomChatRoomUserPath)
                .addParam("access_token", token).addParam("room_id", chatRoomId).addParam("sex", "0").addParam("rid", "" + roomId).addParam("with_filter", "0")).addParam("order", "2"))
                .execute(new HttpCallback2<LiveOnlineUserBean>() {
                    @Override
                    public void onSuccess(LiveOnlineUserBean o) {
                        handleTopUsers((LiveOnlineUserBean) o);
                    }

                    @Override
                    public void onError(ApiException exception) {
                    }

                    public void handleTopUsers(LiveOnlineUserBean bean) {
                        List<LiveOnlineUserBean.ListBean> beans = bean.getList();
                        // Keeps at most the first four entries. For example, six returned users
                        // show items 0 to 3, and three show all three.
                        if (beans.size() > 4) {
                            rewardAdapter.setList((Collection) beans.subList(0, 4));
                        } else {
                            rewardAdapter.setList((Collection) beans);
                        }
                    }
                }));
    }

    private void followAnchor() {
        // Needs anchorInfo, which onAnchorDetail sets. On success the followed flag turns true,
        // the group label refreshes and a follow notice goes to the chat room. Errors are silent.
        this.attentionRepository.setUserStatus(String.valueOf(this.anchorInfo.getId()), new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show((Object) activity.getString(R.string.attention_success));
                followed = true;
                refreshGroupStatus();
                sendAttentionMessage(anchorInfo.getId(), anchorInfo.getName());
            }

            @Override
            public void onError(ApiException exception) {
            }
        });
    }

    public void followAndExit() {
        // Same follow request, but a success finishes the activity. On error the user stays in the
        // room.
        this.attentionRepository.setUserStatus(String.valueOf(this.anchorInfo.getId()), new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show((Object) activity.getString(R.string.attention_success));
                activity.finish();
            }

            @Override
            public void onError(ApiException exception) {
            }
        });
    }

    private void sendAttentionMessage(String toId, String toName) {
        // Builds the follow notice from the current user's cached profile plus the values set
        // through setUserLevel, setUserNobleId, setGuard and setShadow, and marks the target as
        // non-shadow. The message is handed to messageSender rather than sent here.
        UserInfo userInfo = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        AttentionAttachment attachment = new AttentionAttachment();
        attachment.setIcon(userInfo.getAvatar());
        attachment.setName(userInfo.getName());
        attachment.setId(AppCore.getAccountId());
        attachment.setSessionId(chatRoomId);
        attachment.setSessionType(10002);
        attachment.setToId(toId);
        attachment.setToName(toName);
        attachment.setUserLevel(userLevel);
        attachment.setUserNobleId(userNobleId);
        attachment.setIsGuard(guard);
        attachment.setIsShadow(shadow);
        attachment.setToUserIsShadow(0);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, attachment);
        messageSender.onImMessage((IMMessage) message);
    }

    public void showUserCard(String userId, boolean isSelf, boolean isAudience) {
        // A seat index above -1 means the user is seated, and the card then gets seat controls.
        // isSelf is replaced by whether the current account occupies that seat. The seat's audio
        // state is passed in. Mute and hang-up actions go to eventListener together with the
        // seat's version.
        int seatIndex = hostPanel.getSeatPositionOfUser(userId);
        if (seatIndex > -1) {
            Seat seat = hostPanel.getSeatOfUser(userId);
            showUserDialog(userId, hostPanel.isSeatOccupiedBy(seatIndex, UserSession.getInstance().getAccount()), isAudience, seat.audioState, seatIndex, new OtherUserInfoDialog.ActionListener() {
                @Override
                public void onAudioStateClick(String userId, boolean mute, String account, boolean deafen, boolean cameraOff, boolean videoDisabled, int seatIndex) {
                    if (eventListener != null) {
                        eventListener.onSeatAction(mute, deafen, seatIndex);
                    }
                }

                @Override
                public void onHangUp(String userId, boolean b, String nickname, int seatIndex) {
                    if (eventListener != null) {
                        eventListener.onUserAction(userId, b, seatIndex, seat.mVersion);
                    }
                }
            });
        } else {
            // A user who is not seated gets audio state 1, seat 0 and no action listener.
            showUserDialog(userId, isSelf, isAudience, 1, 0, null);
        }
    }

    public void showUserDialog(String userId, boolean isSelf, boolean isAudience, int i, int seatIndex, OtherUserInfoDialog.ActionListener listener) {
        OtherUserInfoDialog dialog = new OtherUserInfoDialog(activity, userId, chatRoomId, roomId, isAnchorRoom, isSelf, isAudience, anchorId, shadowMode, i, seatIndex);
        dialog.setListener(listener);
        // Tapping outside dismisses the dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Full width with wrap-content height, anchored by gravity 80 (Gravity.BOTTOM) at the
        // bottom of the screen.
        window.setLayout(-1, -2);
        window.setGravity(80);
        dialog.show();
    }

    public void showSeatDialog(String userId, boolean isSelf, int userRole, int seatIndex, ShadowUserInfoDialog.ShadowOptionListener listener) {
        // Same bottom-anchored, full-width style as showUserDialog, but for the seat dialog, with
        // the caller's role and seat index and an option listener.
        ShadowUserInfoDialog dialog = new ShadowUserInfoDialog(activity, userId, roomId, isAnchorRoom, isSelf, shadowMode, userRole, seatIndex);
        dialog.setOptionListener(listener);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(-1, -2);
        window.setGravity(80);
        dialog.show();
    }

    public void onFollowEvent(MsgEvent event) {
        // Follow events for anyone other than this room's owner are ignored.
        if (!TextUtils.equals(this.anchorId, event.getUserId())) {
            return;
        }
        if (event.isBooleanResult()) {
            this.followed = true;
            // Hides the group layout first. refreshGroupStatus then shows it again when a group id
            // exists and its team is stored locally or fetched successfully.
            this.groupLayout.setVisibility(View.GONE);
            refreshGroupStatus();
        } else {
            this.followed = false;
            // Unfollowing only shows the layout again and does not change its label text.
            this.groupLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setUserLevel(int level) {
        this.userLevel = level;
    }

    public void setUserNobleId(int nobleId) {
        this.userNobleId = nobleId;
    }

    public void setGuard(String guard) {
        this.guard = guard;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    public void clearRewardList() {
        // Empties the reward strip adapter and redraws the row.
        this.rewardAdapter.setNewInstance(null);
        this.rewardAdapter.notifyDataSetChanged();
    }

    /** The room owner's ids once the room is entered; the top bar keys the owner by user id. */
    public void setRtcInfo(long rtcUid, String anchorId) {
        this.anchorId = anchorId;
    }

    /**
     * Only replaces the fields and reloads nothing. The hour list, member count and owner details
     * must be requested again before the new room's data shows.
     */
    public void updateRoomParams(boolean isAnchorRoom, String groupId, int roomId, String chatRoomId, String anchorId, String shadowMode) {
        this.isAnchorRoom = isAnchorRoom;
        this.groupId = groupId;
        this.roomId = roomId;
        this.chatRoomId = chatRoomId;
        this.anchorId = anchorId;
        this.shadowMode = shadowMode;
    }

    /**
     * Builds the flipper from data supplied by the caller, using the same state handling as
     * loadHourList's response. Differences: a 2-second flip interval, gravity 19 (Gravity.LEFT |
     * CENTER_VERTICAL), another background and another end arrow. In the no-act branch the state
     * is left to addCurHourView.
     */
    public void showHourList(List<PersonalLiveHourListBean.ActBean> actBeans, PersonalLiveHourListBean.CurBean curHour) {
        if (actBeans != null) {
            curHourBean = curHour;
            hourListState = 2;
            if (2 != this.lastHourListState) {
                rewardFlipper.removeAllViews();
            }
            addCurHourView();
            for (int i = 0; i < actBeans.size(); i++) {
                TextView view = new TextView(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = 19;
                view.setLayoutParams(params);
                view.setText(String.format(activity.getString(R.string.TOP1_reward), "TOP" + actBeans.get(i).getTop(), "" + actBeans.get(i).getCoin()));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
                view.setBackgroundResource(R.drawable.ic_personal_hour_list);
                view.setTextColor(activity.getResources().getColor(R.color.white));
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(activity.getDrawable(R.drawable.ic_hour_list_trophy), null, activity.getDrawable(R.drawable.live_invitation_right_arrow_icon), null);
                view.setTextSize(11.0f);
                rewardFlipper.addView(view);
            }
            rewardFlipper.setAutoStart(true);
            rewardFlipper.setFlipInterval(2000);
            rewardFlipper.startFlipping();
            rewardFlipper.setOutAnimation(activity, R.anim.slide_out_top);
            rewardFlipper.setInAnimation(activity, R.anim.slide_in_bottom);
        } else {
            curHourBean = curHour;
            rewardFlipper.stopFlipping();
            addCurHourView();
        }
        lastHourListState = hourListState;
    }

    @Override
    public void release() {
        // Lets the base loader release its own work first, then releases the API helper and stops
        // every countdown.
        super.release();
        if (this.attentionRepository != null) {
            this.attentionRepository.release();
        }
        if (this.chatRoomManager != null) {
            this.chatRoomManager.stopAll(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Every path reports the click to SensorsDataAutoTrackHelper exactly once. Early returns
        // call it themselves, and the other cases reach the call after the switch.
        switch (view.getId()) {
            case R.id.iv_live_top_anchor_avatar:
                // Taps on the avatar or member count do nothing beyond tracking until the owner
                // details have loaded.
                if (this.anchorInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent181);
                showUserCard(this.anchorInfo.getId(), TextUtils.equals(this.anchorInfo.getId(), AppFacade.getAccountId()), !this.isAnchorRoom);
                break;
            case R.id.iv_live_top_close:
                exitRoom();
                break;
            case R.id.iv_reward_top:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent184);
                // Opens the hour-list dialog for this owner and room. Its help button is forwarded
                // to eventListener as onRewardClosed.
                LiveHourListDialog dialog = new LiveHourListDialog(this.activity, this.anchorId, this.roomId, this.isAnchorRoom);
                dialog.setHelpListener(new LiveHourListDialog.HelpListener() {
                    @Override
                    public void onHelpClick() {
                        if (eventListener != null) {
                            eventListener.onRewardClosed();
                        }
                    }
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    // FLAG_NOT_FOCUSABLE | FLAG_ALT_FOCUSABLE_IM
                    window.clearFlags(131080);
                }
                dialog.show();
                break;
            case R.id.tv_live_top_group_status:
                // The owner opens their group chat directly. Viewers who follow get the join or
                // open flow; those who don't follow the owner first.
                if (isAnchorRoom) {
                    GroupMessageActivity.openChat(this.activity, this.groupId, true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (this.followed) {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent183);
                    joinGroupChat();
                } else {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent182);
                    followAnchor();
                }
                break;
            case R.id.tv_live_top_members_count:
                if (this.anchorInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent78);
                // Passes the owner id for both id arguments, and the exact member count rather
                // than the capped label.
                RewardListDialogFragment.newInstance(String.valueOf(roomId), this.anchorInfo.getId(), this.anchorInfo.getId(), this.shadowMode, this.memberCountText, this.chatRoomId)
                        .show(this.activity.getSupportFragmentManager(), "RewardListDialogFragment");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void exitRoom() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent180);
        // The owner gets a confirmation dialog. Viewers tell messageSender the mic is off. With no
        // messageSender, only the analytics event is logged.
        if (this.isAnchorRoom) {
            ExitLiveDialog dialog = new ExitLiveDialog(this.activity, this.activity.getText(R.string.anchor_exit_live_hint).toString());
            dialog.show();
        } else if (this.messageSender != null) {
            this.messageSender.onMicStateChanged(false);
        }
    }

    public void setEventListener(RoomEventListener listener) {
        // Replaces any earlier listener. Every caller checks it for null, so clearing it simply
        // drops the seat, hang-up and help callbacks.
        this.eventListener = listener;
    }
}
