/*
 * Drives the top bar of a live room: anchor avatar and name, the follow or group button, the
 * online count, a four-user gift ranking and a flipper that shows the hour list. The constructor
 * stores the room parameters, finds the views, creates the adapter, timers and API object, sends
 * the first hour-list request, and only then binds listeners. Anchor details arrive through the
 * UserDetailLoader hooks. They set anchorInfo and the follow state, and start the countdown timer
 * whose stage one reloads the ranking. Clicks read the shared fields anchorInfo, followed and
 * isOwner, and release stops the API object and the timers.
 */
package com.calvevik.date.main.live.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.log.Logger;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.dialog.LiveHourListDialog;
import com.calvevik.date.dialog.UserCardDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.LiveRewardRangkingUserAdapter;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.api.LiveRoomApi;
import com.calvevik.date.main.live.api.ResultCallback2;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.RewardListDialogFragment;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.room2.MultiCountdownTimer;
import com.calvevik.date.main.message.session.GroupMessageActivity;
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

/**
 * Extends UserDetailLoader and overrides its detail hooks (onAnchorDetail, onOtherDetail,
 * onLoadFailed). It also acts as the single click listener for its own views, switching on the
 * view id.
 */
public class LiveTopBar extends UserDetailLoader implements View.OnClickListener {

    /**
     * These views are looked up under rootView in initViews, and the rest of the class uses them
     * without null checks.
     */
    private ImageView closeView;
    private TextView membersCountView;
    private RecyclerView giftMembersView;
    private CircleImageView anchorAvatarView;
    private TextView anchorNameView;
    private LinearLayout anchorInfoLayout;
    private FrameLayout groupLayout;
    private TextView groupStatusView;
    private RelativeLayout topBarLayout;

    private FragmentActivity activity;
    private View rootView;

    /**
     * Receives the count, ranking and flipper views in initViews so that clear-screen mode can act
     * on them.
     */
    private ClearScreenLayout clearScreenLayout;
    /**
     * True when the current user is the anchor. It changes what the close, group and avatar taps
     * do, and updateRoomInfo can change it later.
     */
    private boolean isOwner;
    private String groupId;
    /**
     * Sent as "rid" on every request here and passed to the hour-list and user-card dialogs.
     */
    private int roomRid;
    /**
     * Sent as room_id when loading users, and used as the chat-room id of the attention message.
     */
    private String roomId;
    private String anchorUserId;
    /**
     * Compared with "1" to decide whether shadow users in the ranking can be opened; also passed
     * on to the dialogs.
     */
    private String liveMode;

    // 回调
    private LiveRoomCallback messageSender;
    /**
     * Created in initAdapters. It is used for following the anchor and for the group join call,
     * and is released in release.
     */
    private LiveRoomApi groupPresenter;
    /**
     * Set from the anchor's is_follow flag, from a successful follow, and from onMsgEvent. For
     * viewers it decides whether the group button follows the anchor or opens the group flow.
     */
    public boolean followed;
    /**
     * Null until onAnchorDetail runs. Until then, taps on the member count and on the avatar are
     * ignored, and followAndFinish just finishes the activity.
     */
    private UserDetailBean anchorInfo;

    //送礼物榜
    private LiveRewardRangkingUserAdapter rankingAdapter;
    /**
     * loadOnlineUsers stops this timer on every call and starts it again only when called with
     * isAuto true and the request succeeds.
     */
    private ChatRoomUserRefreshTimer chatRoomUserPresenter;

    // 首次加载
    private boolean firstLoad = true;

    /**
     * Its stage-one callback reloads the top users; stages two and three do nothing. It is stopped
     * with stopAll(true) in release.
     */
    private final MultiCountdownTimer chatRoomManager;

    //翻页控件
    private ViewFlipper rewardFlipper;
    /**
     * Stays -1 until the first hour-list render. Then 1 means the plain current-hour view and 2
     * means the ranked view or the list with TOP entries.
     */
    private int hourListState = -1; //1样式1、2样式2
    /**
     * Holds the state of the previous render; when the new state differs, the flipper is cleared.
     * It starts at 0, so the first render always clears.
     */
    private int lastHourListState = 0;
    /**
     * Current user's hour-list entry from the latest response; addCurHourView reads its rank.
     */
    private PersonalLiveHourListBean.CurBean curHour;

    /**
     * The order matters. initViews must run first because initAdapters binds giftMembersView and
     * starts a request that renders into rewardFlipper. bindListeners comes last because it
     * attaches listeners to the adapter and timers created before it.
     */
    public LiveTopBar(FragmentActivity activity, View rootView, ClearScreenLayout clearScreenLayout, boolean isOwner,
                      String groupId, int rid, String roomId, String anchorUserId, String liveMode, LiveRoomCallback messageSender) {
        this.activity = activity;
        this.rootView = rootView;
        this.clearScreenLayout = clearScreenLayout;
        this.isOwner = isOwner;
        this.groupId = groupId;
        this.roomRid = rid;
        this.roomId = roomId;
        this.anchorUserId = anchorUserId;
        this.liveMode = liveMode;
        this.messageSender = messageSender;
        chatRoomManager = new MultiCountdownTimer();

        initViews();
        initAdapters();
        bindListeners();
    }

    /**
     * Fills every view field from rootView and hands three of them to clearScreenLayout.
     */
    private void initViews() {
        closeView = rootView.findViewById(R.id.iv_live_top_close);
        membersCountView = rootView.findViewById(R.id.tv_live_top_members_count);
        giftMembersView = rootView.findViewById(R.id.rv_live_top_gift_members);
        groupLayout = rootView.findViewById(R.id.fl_live_top_group);
        groupStatusView = rootView.findViewById(R.id.tv_live_top_group_status);
        anchorAvatarView = rootView.findViewById(R.id.iv_live_top_anchor_avatar);
        anchorNameView = rootView.findViewById(R.id.tv_live_top_anchor_name);
        anchorInfoLayout = rootView.findViewById(R.id.ll_live_top_anchor_info);
        topBarLayout = rootView.findViewById(R.id.rl_live_top);
        rewardFlipper = rootView.findViewById(R.id.iv_reward_top);
        clearScreenLayout.registerViews(membersCountView, giftMembersView, rewardFlipper);
    }

    /**
     * Sets up a horizontal list for the ranking and creates the timer and API object. It also
     * fires the first hour-list request during construction.
     */
    private void initAdapters() {
        chatRoomUserPresenter = new ChatRoomUserRefreshTimer();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftMembersView.setLayoutManager(manager);
        rankingAdapter = new LiveRewardRangkingUserAdapter(activity);
        giftMembersView.setAdapter(rankingAdapter);
        groupPresenter = new LiveRoomApi();
        loadPersonalHours();
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        membersCountView.setOnClickListener(this);
        anchorAvatarView.setOnClickListener(this);
        groupStatusView.setOnClickListener(this);
        rewardFlipper.setOnClickListener(this);
        // The cast makes the lambda target BaseQuickAdapter's OnItemClickListener type. The
        // handler runs with the adapter and the tapped position.
        rankingAdapter.setOnItemClickListener((com.chad.library.adapter.base.listener.OnItemClickListener) (adapter, view, position) -> {
            onRankItemClick(adapter, view, position);
        });

        // Each tick of the refresh timer reloads only the online count, as a non-auto load.
        chatRoomUserPresenter.setListener(new ChatRoomUserRefreshTimer.RefreshListener() {
            @Override
            public void refreshChatRoomUser() {
                loadOnlineUsers(false);
            }
        });
        // The anchor id passed to startOrNotify comes back here; only stage one triggers work,
        // reloading the four-user ranking.
        chatRoomManager.setCallback(new MultiCountdownTimer.CountdownCallback() {
            @Override
            public void onStageOne(String userId) {
                loadTopUsers();
            }

            @Override
            public void onStageTwo(String userId) {
            }

            @Override
            public void onStageThree(String userId) {
            }
        });
    }

    /**
     * Reads the tapped row straight from the adapter's data at the given position.
     */
    private void onRankItemClick(BaseQuickAdapter adapter, View view, int position) {
        LiveOnlineUserBean.ListBean item = (LiveOnlineUserBean.ListBean) adapter.getData().get(position);
        if (item.getIs_shadow() == 1 && !TextUtils.equals(liveMode, "1")) {
            // 影子用户仅在 liveMode 为 "1" 时可打开名片
            return;
        }
        // The user id is turned into a string and compared with the logged-in account to set
        // isLoginUser. canFollow is true only for viewers, and the on-mic button flag is always
        // false here.
        showUserCard(String.valueOf(item.getUser_id()),
                TextUtils.equals(String.valueOf(item.getUser_id()), AppFacade.getAccountId()),
                !isOwner, false);
    }
    //小时榜加载
    public void loadPersonalHours() {
        // Requests the hour list for this rid with the stored access token and renders it into
        // rewardFlipper on success. On failure it shows the error message as a toast.
        String token = PreferenceStore.getString2("access_token");
        // The request is added to compositeDisposable, so it is tracked with the other requests of
        // this object.
        compositeDisposable.add(
                HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.topRealPath)
                        .addParam("access_token", token)
                        .addParam("rid", String.valueOf(roomRid))
                        .requestResult(new HttpCallback2<PersonalLiveHourListBean>() {
                            @Override
                            public void onSuccess(PersonalLiveHourListBean object) {
                                handleHourList((PersonalLiveHourListBean) object);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show(e.getMessage());
                            }

                            // When act is non-null, the state is set to 2 and the current-hour
                            // view is added before one TOP view per act entry, and the flipper
                            // rotates every 15 seconds. For example, rank 3 and two act entries
                            // give three views: the rank view, TOP1 and TOP2. When act is null,
                            // flipping stops and only the current-hour view is added.
                            void handleHourList(PersonalLiveHourListBean personalLiveHourListBean) {
                                Logger.debug("personalLiveHourListBean==" + personalLiveHourListBean);
                                List<PersonalLiveHourListBean.ActBean> act = personalLiveHourListBean.getAct();
                                if (act != null) {
                                    curHour = personalLiveHourListBean.getCur();
                                    hourListState = 2;
                                    // removeAllViews runs only when the state changed since the
                                    // previous render. When it is the same, the new views are
                                    // added after the existing ones.
                                    if (hourListState != lastHourListState)
                                        rewardFlipper.removeAllViews();
                                    addCurHourView();
                                    for (int i = 0; i < act.size(); i++) {
                                        TextView textView = new TextView(activity);
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                        textView.setLayoutParams(layoutParams);
                                        // The format string gets two arguments, the "TOP" prefix
                                        // plus the rank and the coin amount as text. For example,
                                        // top 1 with 500 coins passes "TOP1" and "500".
                                        textView.setText(String.format(activity.getString(R.string.TOP1_reward),
                                                "TOP" + act.get(i).getTop(), act.get(i).getCoin() + ""));
                                        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                        textView.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
                                        textView.setBackgroundResource(R.drawable.ic_personal_hour_list);
                                        textView.setTextColor(activity.getResources().getColor(R.color.white));
                                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(activity.getDrawable(R.drawable.ic_hour_list_trophy), null, activity.getDrawable(R.drawable.live_invitation_right_arrow_icon), null);
                                        textView.setTextSize(11);
                                        rewardFlipper.addView(textView);
                                    }
                                    rewardFlipper.setAutoStart(true); //这里启动翻页；flipper可以设置不同的动画效果
                                    // 15000 ms gives one flip every 15 seconds; showHourList uses
                                    // 2000 ms instead.
                                    rewardFlipper.setFlipInterval(15000);
                                    rewardFlipper.startFlipping();
                                    // The in and out animations are set after startFlipping, so
                                    // they apply to the view changes that follow.
                                    rewardFlipper.setOutAnimation(activity, R.anim.slide_out_top);
                                    rewardFlipper.setInAnimation(activity, R.anim.slide_in_bottom);
                                } else {
                                    rewardFlipper.stopFlipping();
                                    curHour = personalLiveHourListBean.getCur();
                                    addCurHourView();
                                }
                                // addCurHourView may have reset hourListState to 1 (for example
                                // when the rank is 0 or above 10), so that is the value recorded
                                // even when act is non-null.
                                lastHourListState = hourListState;
                            }
                        })
        );
    }

    /**
     * Only a rank from 1 to 10 shows the ranked text with WRAP_CONTENT layout width and state 2. A
     * null curHour, rank 0, a negative rank or rank 11 and above show the generic label with a
     * 50dp layout width and state 1.
     */
    private void addCurHourView() {
        TextView textView = new TextView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                curHour != null && curHour.getRank() < 11 && curHour.getRank() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_50),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        // setWidth sets both the minimum and maximum width of the TextView to 50dp, on top of the
        // layout width chosen above.
        textView.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_50));
        if (curHour != null && curHour.getRank() < 11 && curHour.getRank() > 0) {
            textView.setText(String.format(activity.getString(R.string.cur_hour_list_rank), curHour.getRank()));
            hourListState = 2;
        } else {
            textView.setText(activity.getString(R.string.personal_live_hour_list));
            hourListState = 1;
        }
        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
        textView.setBackgroundResource(R.drawable.ic_personal_hour_list);
        textView.setTextColor(activity.getResources().getColor(R.color.white));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(activity.getDrawable(R.drawable.ic_hour_list_trophy), null, activity.getDrawable(R.drawable.live_invitation_right_arrow_icon), null);
        textView.setTextSize(11);
        // This compares the state just set here with the previous render. It can therefore clear
        // views added earlier in the same render; the act views are added after this call, so they
        // are not affected.
        if (hourListState != lastHourListState)
            rewardFlipper.removeAllViews();
        rewardFlipper.addView(textView);
    }

    /**
     * A fast double tap is dropped. Every path, including each early return, still reports the
     * click to SensorsData through trackViewOnClick.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_live_top_close:
                onCloseClick();
                break;
            case R.id.tv_live_top_members_count:
                // The reward list needs the anchor id, so taps before onAnchorDetail are ignored.
                if (anchorInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent78);
                // The anchor id fills two arguments, and onlineCount is null until
                // updateMembersCount or a successful online load has set it.
                RewardListDialogFragment.newInstance(String.valueOf(roomRid),
                        anchorInfo.getId(), anchorInfo.getId(), liveMode, onlineCount, roomId)
                        .show(activity.getSupportFragmentManager(), "RewardListDialogFragment");
                break;
            case R.id.tv_live_top_group_status:
                // The owner opens the group chat directly. A viewer who does not follow yet
                // follows the anchor first; a follower goes through onGroupStatusClick to open or
                // join the group.
                if (isOwner) {
                    GroupMessageActivity.openChat(activity, groupId, true);
                } else {
                    if (followed) {
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent77);
                        onGroupStatusClick();
                    } else {
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent76);
                        followAnchor();
                    }
                }
                break;
            case R.id.iv_live_top_anchor_avatar:
                if (anchorInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent75);
                showUserCard(anchorInfo.getId(), TextUtils.equals(anchorInfo.getId(), AppFacade.getAccountId()),
                        !isOwner, false);
                break;
            case R.id.iv_reward_top:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent79);
                LiveHourListDialog liveHourListDialog = new LiveHourListDialog(activity, anchorUserId, roomRid, isOwner);
                // The help action is relayed to the RewardDismissListener set through setListener,
                // if one is set.
                liveHourListDialog.setHelpListener(new LiveHourListDialog.HelpListener() {
                    @Override
                    public void onHelpClick() {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });
                Window window = liveHourListDialog.getWindow();
                // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window
                // take focus and keyboard input.
                if (window != null)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                liveHourListDialog.show();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Public, so other code can trigger the same close action. The owner gets an exit confirmation
     * dialog; a viewer only reports onMicStateChanged(false) to messageSender, if it is set.
     */
    public void onCloseClick() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent74);
        if (isOwner) {
            ExitLiveDialog closeDialog = new ExitLiveDialog(activity,
                    activity.getText(R.string.anchor_exit_live_hint).toString());
            closeDialog.show();
        } else {
            if (messageSender != null) {
                messageSender.onMicStateChanged(false);
            }
        }
    }

    /**
     * Loads the default avatar into the anchor view when loading the detail fails.
     */
    @Override
    protected void onLoadFailed() {
        Glide.with(activity).load(R.drawable.icon_user_default_avatar).into(anchorAvatarView);
    }

    /**
     * Storing anchorInfo enables the avatar and count taps and followAnchor. The anchor is marked
     * and added to the LiveLinkMicData singleton before the views are updated.
     */
    @Override
    protected void onAnchorDetail(UserDetailBean userDetailBean) {
        this.anchorInfo = userDetailBean;
        userDetailBean.setAnchor(true);
        // 连麦数据
        LiveLinkMicData.getInstance().addLinkMicData(userDetailBean);
        // 更新控件
        ImageLoader.load(activity, userDetailBean.getAvatar(), anchorAvatarView, R.drawable.icon_user_default_avatar);
        anchorNameView.setText(userDetailBean.getName());
        // The cast assumes the name view sits in a LinearLayout. Weight 1 lets the name take the
        // free width of that row.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) anchorNameView.getLayoutParams();
        layoutParams.weight = 1;
        anchorNameView.setLayoutParams(layoutParams);

        // Viewers see the follow button or the group status. The owner sees "my group" only when
        // groupId is non-empty; otherwise the layout is left as it is.
        if (!isOwner) {
            if (userDetailBean.getIs_follow() == 1) {
                followed = true;
                refreshGroupStatus();
            } else {
                followed = false;
                groupLayout.setVisibility(View.VISIBLE);
                groupStatusView.setText(activity.getText(R.string.attention).toString());
            }
        } else {
            if (!TextUtils.isEmpty(groupId)) {
                groupLayout.setVisibility(View.VISIBLE);
                groupStatusView.setText(activity.getText(R.string.my_group).toString());
            }
        }
        // Called on every anchor detail; only the first call passes firstLoad as true.
        startRoomTimer(userDetailBean.getId());
        // 预加载毛玻璃背景图片
        Glide.with(activity).load(userDetailBean.getAvatar() + ServerConfig.blurLightSuffix)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).preload();
    }

    /**
     * An empty or null groupId hides the group layout. Otherwise a cached team is used at once,
     * and if there is none an async query fills in the status. A failed query leaves the layout
     * untouched.
     */
    private void refreshGroupStatus() {
        // 群相关
        if (TextUtils.isEmpty(groupId)) {
            groupLayout.setVisibility(View.GONE);
            return;
        }
        Team team = AppFacade.getUserManager().queryTeam(groupId);
        if (team != null) {
            groupLayout.setVisibility(View.VISIBLE);
            if (team.isMyTeam()) {
                groupStatusView.setText(activity.getText(R.string.already_join_group).toString());
            } else {
                groupStatusView.setText(activity.getText(R.string.join_group).toString());
            }
        } else {
            // This path only updates the view when the query succeeds with a team; success false
            // leaves the button as it was.
            AppFacade.getUserManager().queryTeam(groupId, (success, team1, code) -> {
                // success false 群不存在
                if (success && team1 != null) {
                    groupLayout.setVisibility(View.VISIBLE);
                    if (team1.isMyTeam()) {
                        groupStatusView.setText(activity.getText(R.string.already_join_group).toString());
                    } else {
                        groupStatusView.setText(activity.getText(R.string.join_group).toString());
                    }
                }
            });
        }
    }

    /**
     * Users other than the anchor are only marked and added to the link-mic data; nothing on the
     * bar changes.
     */
    @Override
    protected void onOtherDetail(UserDetailBean userDetailBean) {
        userDetailBean.setAnchor(false);
        // 连麦数据
        LiveLinkMicData.getInstance().addLinkMicData(userDetailBean);
    }


    /**
     * Starts or notifies the countdown for userId, then clears firstLoad so that later calls pass
     * false.
     */
    public void startRoomTimer(String userId) {
        chatRoomManager.startOrNotify(userId, firstLoad);
        firstLoad = false;
    }

    /**
     * A null groupId does nothing. A member opens the chat and a non-member joins. If no team is
     * cached, an async query runs and its result goes to onTeamJoined.
     */
    private void onGroupStatusClick() {
        if (groupId != null) {
            // 根据群ID获取team
            Team team = AppFacade.getUserManager().queryTeam(groupId);
            if (team != null) {
                if (team.isMyTeam()) {
                    GroupMessageActivity.openChat(activity, groupId, true);
                } else {
                    joinGroup(groupId);
                }
            } else {
                AppFacade.getUserManager().queryTeam(groupId, (success, team1, code) -> {
                    onTeamJoined(success, team1, code);
                });
            }
        }
    }

    /**
     * Handles the async team query result. A failed query or a null team hides the group layout
     * and shows the disbanded toast. A member opens the chat, here with false as the last
     * argument, and anyone else joins.
     */
    private void onTeamJoined(boolean success, Team team, int code) {
        // success false 群不存在
        if (!success || team == null) {
            groupLayout.setVisibility(View.GONE);
            ToastUtils.show(activity.getText(R.string.group_is_disband).toString());
            return;
        }
        if (team.isMyTeam()) {
            GroupMessageActivity.openChat(activity, groupId, false);
        } else {
            joinGroup(groupId);
        }
    }

    /**
     * Logs the track event, then calls deleteTeam on the room API. Success marks the button as
     * joined. Error code 400008 opens GroupVerificationDialog, and any other error is ignored.
     */
    private void joinGroup(String groupId) {
        LogHelper.log(TrackConstants.category, TrackConstants.action);
        groupPresenter.deleteTeam(groupId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                groupStatusView.setText(activity.getText(R.string.already_join_group).toString());
            }

            @Override
            public void onError(ApiException e) {
                if (e.getCode() == 400008) {
                    new GroupVerificationDialog(activity, groupId).show();
                }
            }
        });
    }

    /**
     * String form of the latest online count, passed to RewardListDialogFragment; null until first
     * set.
     */
    private String onlineCount;

    public void onAudienceChanged(boolean onlineFlag, int onlineCount) {
    }

    /**
     * Posting to the view's queue runs the update on the UI thread, so callers may use any thread.
     * For example, 150 shows "99+" while onlineCount keeps "150".
     */
    public void updateMembersCount(final int count) {
        membersCountView.post(new Runnable() {
            @Override
            public void run() {
                onlineCount = String.valueOf(count);
                membersCountView.setText(count > 99 ? "99+" : "" + count);
            }
        });
    }

    /**
     * Calls the room-in-room endpoint for this rid. On success it reloads the top users and the
     * online count as a non-auto load, and the response body is not read. Errors are ignored.
     */
    public void refreshAfterReward() {
        String token = PreferenceStore.getString2("access_token");
        compositeDisposable.add(
                HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomInRoomPath)
                        .addParam("access_token", token)
                        .addParam("rid", roomRid + "")
                        .requestResult(new HttpCallback2() {
                            @Override
                            public void onSuccess(Object object) {
                                loadTopUsers();
                                loadOnlineUsers(false);
                            }

                            @Override
                            public void onError(ApiException e) {
                            }
                        }));
    }

    /**
     * The refresh timer is stopped before the request and restarted only after a successful auto
     * load. A failed request therefore leaves the timer stopped.
     */
    public void loadOnlineUsers(boolean isAuto) {
        chatRoomUserPresenter.stop(false);
        String token = PreferenceStore.getString2("access_token");
        compositeDisposable.add(
                HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomChatRoomUserPath)
                        .addParam("access_token", token)
                        .addParam("room_id", roomId)
                        .addParam("sex", "0")
                        .addParam("rid", roomRid + "")
                        .addParam("with_filter", "0")
                        .addParam("order", "0")
                        .requestResult(new HttpCallback2<LiveOnlineUserBean>() {
                            @Override
                            public void onSuccess(LiveOnlineUserBean object) {
                                handleTotal((LiveOnlineUserBean) object);
                            }

                            @Override
                            public void onError(ApiException e) {
                            }

                            void handleTotal(LiveOnlineUserBean liveOnlineUserBean) {
                                // The full total is kept in onlineCount, while the label caps at
                                // "99+" for totals above 99.
                                onlineCount = String.valueOf(liveOnlineUserBean.getTotal());
                                membersCountView.setText(liveOnlineUserBean.getTotal() > 99 ?
                                        "99+" : String.valueOf(liveOnlineUserBean.getTotal()));
                                if (isAuto) {
                                    // 开启计时
                                    chatRoomUserPresenter.start();
                                }
                            }
                        }));
    }

    /**
     * Uses the same user endpoint as loadOnlineUsers but with order "2". Only the first four users
     * are shown: for example, seven returned users fill the ranking with users one to four.
     */
    public void loadTopUsers() {
        String token = PreferenceStore.getString2("access_token");
        compositeDisposable.add(HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomChatRoomUserPath)
                .addParam("access_token", token)
                .addParam("room_id", roomId)
                .addParam("sex", "0")
                .addParam("rid", roomRid + "")
                .addParam("with_filter", "0")
                .addParam("order", "2")
                .requestResult(new HttpCallback2<LiveOnlineUserBean>() {
                    @Override
                    public void onSuccess(LiveOnlineUserBean object) {
                        handleTopUsers((LiveOnlineUserBean) object);
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    void handleTopUsers(LiveOnlineUserBean liveOnlineUserBean) {
                        List<LiveOnlineUserBean.ListBean> itemList = liveOnlineUserBean.getList();
                        if (itemList.size() > 4) {
                            rankingAdapter.setList((Collection) itemList.subList(0, 4));
                        } else {
                            rankingAdapter.setList((Collection) itemList);
                        }
                    }
                }));
    }

    /**
     * Requires anchorInfo to be set. On success it marks the anchor as followed, refreshes the
     * group status and announces the follow in the chat room; errors are ignored.
     */
    private void followAnchor() {
        groupPresenter.setUserStatus(String.valueOf(anchorInfo.getId()), new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show(activity.getString(R.string.attention_success));
                followed = true;
                refreshGroupStatus();
                sendAttentionMessage(anchorInfo.getId(), anchorInfo.getName());
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    /**
     * Builds an AttentionAttachment from the logged-in user's provider info and the viewer
     * attributes set through the setters below. It wraps the attachment in a custom chat-room
     * message for roomId and hands it to messageSender.
     */
    private void sendAttentionMessage(String toId, String toName) {
        UserInfo info = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        AttentionAttachment attachment = new AttentionAttachment();
        attachment.setIcon(info.getAvatar());
        attachment.setName(info.getName());
        attachment.setId(AppCore.getAccountId());
        attachment.setSessionId(roomId);
        attachment.setSessionType(10002);
        attachment.setToId(toId);
        attachment.setToName(toName);
        // userLevel, userNobleId, guardId and shadowState keep their defaults (0 or null) unless
        // their setters were called before the follow.
        attachment.setUserLevel(userLevel);
        attachment.setUserNobleId(userNobleId);
        attachment.setIsGuard(guardId);
        attachment.setIsShadow(shadowState);
        attachment.setToUserIsShadow(0);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, attachment);
        messageSender.onImMessage((IMMessage) message);
    }

    /**
     * The card is cancelable by touching outside and is laid out full width with wrap height,
     * anchored to the bottom of the screen.
     */
    public void showUserCard(String targetUserId, boolean isLoginUser, boolean canFollow, boolean canShowOnMicBtn) {
        UserCardDialog userCardDialog = new UserCardDialog(activity, targetUserId, roomId, roomRid,
                isOwner, isLoginUser, canFollow, anchorUserId, liveMode, false);
        userCardDialog.setCanceledOnTouchOutside(true);
        Window w = userCardDialog.getWindow();
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        w.setGravity(Gravity.BOTTOM);
        userCardDialog.show();
    }

    /**
     * Ignores events for any user other than the anchor. A true result marks the anchor as
     * followed and hides the group layout; refreshGroupStatus then shows it again if a team is
     * found. A false result marks the anchor as not followed and shows the layout.
     */
    public void onMsgEvent(MsgEvent msg) {
        if (!TextUtils.equals(anchorUserId, msg.getUserId())) {
            return;
        }
        if (msg.isBooleanResult()) {
            followed = true;
            groupLayout.setVisibility(View.GONE);
            refreshGroupStatus();
        } else {
            followed = false;
            groupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the next three fields are copied into the attention message in
     * sendAttentionMessage.
     */
    private int userLevel;

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    private int userNobleId;

    public void setUserNobleId(int userNobleId) {
        this.userNobleId = userNobleId;
    }

    private String guardId;

    public void setGuardId(String guardId) {
        this.guardId = guardId;
    }

    private int shadowState;

    public void setShadowState(int shadowState) {
        this.shadowState = shadowState;
    }

    /**
     * Empties the ranking adapter's data and redraws the list.
     */
    public void clearRankingList() {
        rankingAdapter.setNewInstance(null);
        rankingAdapter.notifyDataSetChanged();
    }

    /**
     * Without anchor details the activity finishes at once. Otherwise it follows the anchor and
     * finishes only on success; on error the activity stays open.
     */
    public void followAndFinish() {
        if (anchorInfo == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        groupPresenter.setUserStatus(String.valueOf(anchorInfo.getId()), new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show(activity.getString(R.string.attention_success));
                activity.finish();
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Only replaces the stored room fields; nothing is reloaded. Later requests, clicks and
     * dialogs use the new values.
     */
    public void updateRoomInfo(boolean isOwner, String groupId, int rid, String roomId,
                               String anchorUserId, String liveMode) {
        this.isOwner = isOwner;
        this.groupId = groupId;
        this.roomRid = rid;
        this.roomId = roomId;
        this.anchorUserId = anchorUserId;
        this.liveMode = liveMode;
    }

    /**
     * Same rendering as the hour-list callback, but with a 2000 ms flip interval, left-aligned TOP
     * views and text gravity centered vertically only. For example, a null act after a state-2
     * render sets state 1, clears the flipper and stops flipping. addCurHourView can then set
     * state 2 again for a rank from 1 to 10.
     */
    public void showHourList(List<PersonalLiveHourListBean.ActBean> act, PersonalLiveHourListBean.CurBean curHour) {
        if (act != null) {
            this.curHour = curHour;
            hourListState = 2;
            if (hourListState != lastHourListState) {
                rewardFlipper.removeAllViews();
            }
            addCurHourView();
            for (int i = 0; i < act.size(); i++) {
                TextView textView = new TextView(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                textView.setLayoutParams(layoutParams);
                textView.setText(String.format(activity.getString(R.string.TOP1_reward),
                        "TOP" + act.get(i).getTop(), act.get(i).getCoin() + ""));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
                textView.setBackgroundResource(R.drawable.ic_personal_hour_list);
                textView.setTextColor(activity.getResources().getColor(R.color.white));
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(activity.getDrawable(R.drawable.ic_hour_list_trophy), null, activity.getDrawable(R.drawable.live_invitation_right_arrow_icon), null);
                textView.setTextSize(11);
                rewardFlipper.addView(textView);
            }
            rewardFlipper.setAutoStart(true); //这里启动翻页；flipper可以设置不同的动画效果
            rewardFlipper.setFlipInterval(2000);
            rewardFlipper.startFlipping();
            rewardFlipper.setOutAnimation(activity, R.anim.slide_out_top);
            rewardFlipper.setInAnimation(activity, R.anim.slide_in_bottom);
        } else {
            this.curHour = curHour;
            hourListState = 1;
            if (hourListState != lastHourListState) {
                rewardFlipper.removeAllViews();
            }
            rewardFlipper.stopFlipping();
            addCurHourView();
        }
        lastHourListState = hourListState;
    }

    /**
     * Calls super.release first, then releases the API object and stops all countdowns with
     * stopAll(true). chatRoomManager is final and set in the constructor, so its null check always
     * passes.
     */
    @Override
    public void release() {
        super.release();
        if (groupPresenter != null) {
            groupPresenter.release();
        }
        if (chatRoomManager != null) {
            chatRoomManager.stopAll(true);
        }
    }

    /**
     * onDismissed is called from the hour-list dialog's help action.
     */
    public interface RewardDismissListener {
        void onDismissed();
    }

    /**
     * Null until setListener is called; the help action checks for null before calling it.
     */
    private RewardDismissListener listener;

    public void setListener(RewardDismissListener listener) {
        this.listener = listener;
    }
}
