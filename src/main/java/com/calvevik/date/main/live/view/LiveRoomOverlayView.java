/*
 * Drives the live room overlay: the top bar (online count, the first three online users, the
 * anchor name and the group entry) and three seat cards, position 0 for the anchor, 1 for the male
 * guest and 2 for the female guest. Seat data arrives through the onAnchorDetail and onOtherDetail
 * callbacks. Each keeps its bean in anchorUser, guestManUser or guestWomanUser, adds it to the
 * shared LiveLinkMicData cache, fills the card and requests that user's gift rank. Click handling,
 * follow events and follow requests all read and update those beans, so they only work after the
 * matching callback has run; until anchorUser is set, every click routed to onClick does nothing
 * beyond tracking. Two timers run beside the views: one reloads the online user list, and the
 * other routes chat room enter, add and remove events to the anchor, male and female reward
 * loaders. Outgoing chat room messages are built here but handed to the LiveRoomCallback for
 * sending.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.dialog.BlindDateUserInfoDialog;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.dialog.RewardListDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.LiveOnlineUserAdapter;
import com.calvevik.date.main.adapter.diff.DiffLiveOnlineUserCallback;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.main.bean.RewardListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.room2.MultiCountdownTimer;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the live room top bar and the anchor and guest seat info views.
 */
public class LiveRoomOverlayView extends UserDetailLoader implements View.OnClickListener {

    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so it is non-null only
     * while a loading dialog from this view is showing.
     */
    protected LoadingDialogFragment loadingDialog;
    private FragmentActivity activity;
    /**
     * True when the current user is the anchor of the room. It hides the anchor's follow and gift
     * controls, opens group chat directly instead of joining, and makes showExitDialog show a
     * confirmation dialog instead of leaving the mic.
     */
    private boolean isAnchorView;
    /**
     * Numeric room id, sent as a decimal string in the "rid" parameter of the gift rank, gift send
     * and online user requests, and passed to the gift and user card dialogs.
     */
    private int roomRid;
    /**
     * Chat room id, used as the target and session id of attention messages and as "room_id" in
     * the online user query.
     */
    private String roomId;
    /**
     * Group id for the room's group entry; loadTeamInfo returns at once when it is null or empty.
     */
    private String teamId;
    /**
     * Role string passed through to dialogs; the value "0" stops a user card from opening for a
     * guest whose is_shadow is 1.
     */
    private String userRole;
    /**
     * Compared with the target of an attention message; when they match, the target's shadow flag
     * is always sent as 0.
     */
    private String selfUserId;


    private RelativeLayout topBarLayout;
    private ImageView closeButton;
    private TextView moreText;
    private RecyclerView onlineUserList;
    private LinearLayout anchorInfoLayout;
    private ImageView anchorTopAvatar;
    private TextView anchorTopName;
    private FrameLayout groupLayout;
    private TextView groupStatus;
    private RelativeLayout anchorInfoContainer;

    private ImageView anchorRewardCrown;
    private CircleImageView anchorRewardOne;
    private CircleImageView anchorRewardTwo;
    private ImageView anchorGiftFlower;

    private LinearLayout anchorInfoBox;
    private ImageView anchorAvatar;
    private TextView anchorName;
    private TextView anchorStatus;
    private ImageView anchorMute;

    private RelativeLayout guestManContainer;
    private ImageView guestManCrown;
    private CircleImageView guestManRewardOne;
    private CircleImageView guestManRewardTwo;
    private ImageView guestManGiftFlower;

    private LinearLayout guestManInfoLayout;
    private ImageView guestManAvatar;
    private TextView guestManName;
    private TextView guestManLocationAge;
    private TextView guestManStatus;
    private ImageView guestManMute;

    private RelativeLayout guestWomanInfoContainer;
    private ImageView guestWomanCrown;
    private CircleImageView guestWomanRewardOne;
    private CircleImageView guestWomanRewardTwo;
    private ImageView guestWomanGiftFlower;

    private LinearLayout guestWomanInfoLayout;
    private ImageView guestWomanAvatar;
    private TextView guestWomanName;
    private TextView guestWomanLocationAge;
    private TextView guestWomanStatus;
    private ImageView guestWomanMute;

    /**
     * Shows at most three users, taken from the head of each loadOnlineUsers result and applied as
     * a diff.
     */
    private LiveOnlineUserAdapter onlineUserAdapter;
    /**
     * Its start is called after the first loadOnlineUsers(true) finishes, on success or error. Its
     * ticks call loadOnlineUsers(false), each load stops it first, and clearRoom stops it with
     * true.
     */
    private ChatRoomUserRefreshTimer chatRoomUserHelper;
    /**
     * Its three stages reload the gift rank of the anchor, the male guest and the female guest, in
     * that order. It is fed by enterChatRoom, addChatRoomUser and removeChatRoomUser, and release
     * stops all of its stages.
     */
    private MultiCountdownTimer chatRoomMessageHelper;

    private int userLevel;     // sender level in attention messages
    private int userNobleId;   // sender noble id in attention messages
    private String isGuard;    // sender guard flag in attention messages
    private int isShadow;   // sender shadow flag in attention messages
    /**
     * Last anchor gift rank received; only loadAnchorRewards writes it.
     */
    private RewardListBean rewardList;
    /**
     * Scratch flag for online user clicks: it is set while the clicked user is found in the link
     * mic cache and is reset to false right after the card dialog opens.
     */
    private boolean linkMicMatched = false;
    /**
     * Current bean of each seat, replaced by onAnchorDetail or onOtherDetail. Their is_follow
     * values are changed locally after follow requests and follow events, so the status text and
     * the next click agree without reloading.
     */
    private UserDetailBean anchorUser;
    private UserDetailBean guestManUser;
    private UserDetailBean guestWomanUser;
    /**
     * True only until the first enterChatRoom call, which passes it to startOrNotify and then
     * clears it.
     */
    private boolean firstRefresh = true;
    /**
     * Receives outgoing chat room messages, the mic state change when a viewer exits, and a
     * refresh request after a gift is sent.
     */
    private LiveRoomCallback imSender;
    /**
     * Asked in onOtherDetail whether the seat still belongs to the user the detail was loaded for.
     */
    private SeatStatus seatPermissionChecker;
    /**
     * Mirrors the anchor's is_follow for viewers; only onAnchorDetail writes it, and only when
     * isAnchorView is false.
     */
    public boolean anchorFollowed;
    /**
     * Every view in bindViews is looked up from this root, so it must contain the top bar and all
     * three seat layouts.
     */
    private View rootView;

    public LiveRoomOverlayView(Context context, View rootView, boolean isAnchorView, String teamId, int roomRid,
                               String roomId, String userRole, String selfUserId, LiveRoomCallback imSender, SeatStatus seatPermissionChecker) {
        // The cast throws ClassCastException unless the context is a FragmentActivity, which
        // showLoading needs for its fragment manager.
        this.activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.isAnchorView = isAnchorView;
        this.teamId = teamId;
        this.roomRid = roomRid;
        this.roomId = roomId;
        this.userRole = userRole;
        this.selfUserId = selfUserId;
        this.imSender = imSender;
        this.seatPermissionChecker = seatPermissionChecker;

        // Order matters: bindListeners attaches handlers to views found by bindViews and to the
        // adapter and timers created by initAdapters.
        bindViews();
        initAdapters();
        bindListeners();
    }

    /**
     * Updates the stored room parameters.
     */
    public void updateRoomInfo(String teamId, boolean isAnchorView, int roomRid,
                               String roomId, String userRole, String selfUserId) {
        // Replaces only the stored parameters. Views, timers, seat beans and the link mic cache
        // keep their current state, so later requests and dialogs use the new room while the cards
        // still show what was loaded before.
        this.teamId = teamId;
        this.isAnchorView = isAnchorView;
        this.teamId = teamId;
        this.roomRid = roomRid;
        this.roomId = roomId;
        this.userRole = userRole;
        this.selfUserId = selfUserId;
    }


    // ===================== View binding =====================

    private void bindViews() {
        // Each id must exist under rootView with the cast view type; a wrong type throws
        // ClassCastException here, and a missing id leaves a null field that fails on first use.
        topBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_live_top);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_live_top_close);
        moreText = (TextView) rootView.findViewById(R.id.tv_live_top_more);
        onlineUserList = (RecyclerView) rootView.findViewById(R.id.rv_live_top_online);
        anchorInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_live_top_anchor_info);
        anchorTopAvatar = (ImageView) rootView.findViewById(R.id.iv_live_top_anchor_avatar);
        anchorTopName = (TextView) rootView.findViewById(R.id.tv_live_top_anchor_name);
        groupLayout = (FrameLayout) rootView.findViewById(R.id.fl_live_top_group);
        groupStatus = (TextView) rootView.findViewById(R.id.tv_live_top_group_status);
        anchorInfoContainer = (RelativeLayout) rootView.findViewById(R.id.rl_live_anchor_info);

        anchorRewardCrown = (ImageView) rootView.findViewById(R.id.iv_live_anchor_info_reward_crown);
        anchorRewardOne = (CircleImageView) rootView.findViewById(R.id.iv_live_anchor_info_reward_list_one);
        anchorRewardTwo = (CircleImageView) rootView.findViewById(R.id.iv_live_anchor_info_reward_list_two);
        anchorGiftFlower = (ImageView) rootView.findViewById(R.id.iv_live_anchor_info_gift_flower);

        anchorInfoBox = (LinearLayout) rootView.findViewById(R.id.ll_live_anchor_info);
        anchorAvatar = (ImageView) rootView.findViewById(R.id.iv_live_anchor_info_avatar);
        anchorName = (TextView) rootView.findViewById(R.id.tv_live_anchor_info_name);
        anchorStatus = (TextView) rootView.findViewById(R.id.tv_live_anchor_info_status);
        anchorMute = (ImageView) rootView.findViewById(R.id.iv_live_anchor_info_mute);

        guestManContainer = (RelativeLayout) rootView.findViewById(R.id.rl_live_guests_man_info);
        guestManCrown = (ImageView) rootView.findViewById(R.id.iv_live_guests_man_info_reward_crown);
        guestManRewardOne = (CircleImageView) rootView.findViewById(R.id.iv_live_guests_man_info_reward_list_one);
        guestManRewardTwo = (CircleImageView) rootView.findViewById(R.id.iv_live_guests_man_info_reward_list_two);
        guestManGiftFlower = (ImageView) rootView.findViewById(R.id.iv_live_guests_man_info_gift_flower);

        guestManInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_live_guests_man_info);
        guestManAvatar = (ImageView) rootView.findViewById(R.id.iv_live_guests_man_info_avatar);
        guestManName = (TextView) rootView.findViewById(R.id.tv_live_guests_man_info_name);
        guestManLocationAge = (TextView) rootView.findViewById(R.id.tv_live_guests_man_info_location_age);
        guestManStatus = (TextView) rootView.findViewById(R.id.tv_live_guests_man_info_status);
        guestManMute = (ImageView) rootView.findViewById(R.id.iv_live_guests_man_info_mute);

        guestWomanInfoContainer = (RelativeLayout) rootView.findViewById(R.id.rl_live_guests_woman_info);
        guestWomanCrown = (ImageView) rootView.findViewById(R.id.iv_live_guests_woman_info_reward_crown);
        guestWomanRewardOne = (CircleImageView) rootView.findViewById(R.id.iv_live_guests_woman_info_reward_list_one);
        guestWomanRewardTwo = (CircleImageView) rootView.findViewById(R.id.iv_live_guests_woman_info_reward_list_two);
        guestWomanGiftFlower = (ImageView) rootView.findViewById(R.id.iv_live_guests_woman_info_gift_flower);

        guestWomanInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_live_guests_woman_info);
        guestWomanAvatar = (ImageView) rootView.findViewById(R.id.iv_live_guests_woman_info_avatar);
        guestWomanName = (TextView) rootView.findViewById(R.id.tv_live_guests_woman_info_name);
        guestWomanLocationAge = (TextView) rootView.findViewById(R.id.tv_live_guests_woman_info_location_age);
        guestWomanStatus = (TextView) rootView.findViewById(R.id.tv_live_guests_woman_info_status);
        guestWomanMute = (ImageView) rootView.findViewById(R.id.iv_live_guests_woman_info_mute);
    }

    private void initAdapters() {
        // Horizontal list of online avatars; the diff callback lets setDiffNewData update only the
        // rows that changed.
        LinearLayoutManager headLayoutManager = new LinearLayoutManager(activity);
        headLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        onlineUserList.setLayoutManager(headLayoutManager);
        onlineUserAdapter = new LiveOnlineUserAdapter(activity);
        onlineUserList.setAdapter(onlineUserAdapter);
        onlineUserAdapter.setDiffCallback(new DiffLiveOnlineUserCallback());
        // Both timers are created here without listeners, and bindListeners wires their callbacks
        // afterwards.
        chatRoomUserHelper = new ChatRoomUserRefreshTimer();
        chatRoomMessageHelper = new MultiCountdownTimer();
    }

    private void bindListeners() {
        // One shared handler; onClick tells the views apart by id.
        anchorInfoLayout.setOnClickListener(this);
        groupStatus.setOnClickListener(this);
        moreText.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        anchorInfoBox.setOnClickListener(this);

        anchorRewardCrown.setOnClickListener(this);
        anchorRewardOne.setOnClickListener(this);
        anchorRewardTwo.setOnClickListener(this);
        anchorGiftFlower.setOnClickListener(this);

        anchorStatus.setOnClickListener(this);

        guestManCrown.setOnClickListener(this);
        guestManRewardOne.setOnClickListener(this);
        guestManRewardTwo.setOnClickListener(this);
        guestManGiftFlower.setOnClickListener(this);
        guestManInfoLayout.setOnClickListener(this);
        guestManStatus.setOnClickListener(this);

        guestWomanCrown.setOnClickListener(this);
        guestWomanRewardOne.setOnClickListener(this);
        guestWomanRewardTwo.setOnClickListener(this);
        guestWomanGiftFlower.setOnClickListener(this);
        guestWomanInfoLayout.setOnClickListener(this);
        guestWomanStatus.setOnClickListener(this);

        // A view keeps a single click listener, so this replaces the shared handler for the close
        // button; close clicks go to showExitDialog through SafeClickListener and never reach
        // onClick.
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showExitDialog();
            }
        });

        onlineUserAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked item is looked up in the adapter's current data by position.
                LiveOnlineUserBean.ListBean items = (LiveOnlineUserBean.ListBean) adapter.getData().get(position);
                // The scan does not stop at a match, so the flag ends true if any cache entry has
                // the clicked user's id; this decides whether the card opens in link mic mode.
                for (int j = 0; j < LiveLinkMicData.getInstance().getLinkMicData().size(); j++) {
                    if (TextUtils.equals(LiveLinkMicData.getInstance().getLinkMicData().get(j).getId(),
                            items.getUser_id())) {
                        linkMicMatched = true;
                    }
                }
                boolean isSelf = TextUtils.equals(items.getUser_id(), AppFacade.getAccountId());
                showUserCardDialog(items.getUser_id(), isSelf, linkMicMatched);
                // Reset so the next click starts from false, since the flag is a field and not a
                // local variable.
                linkMicMatched = false;
            }
        });

        chatRoomUserHelper.setListener(new ChatRoomUserRefreshTimer.RefreshListener() {
            @Override
            public void refreshChatRoomUser() {
                Logger.log("refreshChatRoomUser");
                // Passing false means the tick does not call start on the timer again; start is
                // only called for a first load.
                loadOnlineUsers(false);
            }
        });

        // Stage one reloads the anchor's rank, stage two the male guest's and stage three the
        // female guest's, each for the user id the stage was started with.
        chatRoomMessageHelper.setCallback(new MultiCountdownTimer.CountdownCallback() {
            @Override
            public void onStageOne(String userId) {
                loadAnchorRewards(userId);
            }

            @Override
            public void onStageTwo(String userId) {
                loadGuestManRewards(userId);
            }

            @Override
            public void onStageThree(String userId) {
                loadGuestWomanRewards(userId);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat clicks are dropped. Every early return calls the tracker itself, because
        // the tracking call at the end of the method is only reached on the normal path.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Until onAnchorDetail has stored the anchor, no click acts, including those on the guest
        // cards and the top bar.
        if (anchorUser == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        switch (view.getId()) {
            case R.id.ll_live_top_anchor_info:
            case R.id.ll_live_anchor_info:
                // The anchor's card always opens with the link mic flag set, and with the self
                // flag set when the anchor is the current account.
                showUserCardDialog(anchorUser.getId(), TextUtils.equals(anchorUser.getId(),
                        AppFacade.getAccountId()), true);
                break;
            case R.id.iv_live_anchor_info_reward_crown:
            case R.id.iv_live_anchor_info_reward_list_one:
            case R.id.iv_live_anchor_info_reward_list_two:
                // The crown and both rank avatars open the same gift list dialog for the anchor.
                showGiftDialog(anchorUser.getId(), anchorUser.getName(), userRole);
                break;
            case R.id.iv_live_anchor_info_gift_flower:
                sendGift(anchorUser.getId());
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent68);
                break;

            // The status text works as a toggle target: a followed user opens a private chat, and
            // any other user gets a follow request. The false argument makes the success handler
            // pick the seat by sex.
            case R.id.tv_live_guests_man_info_status:
                if (guestManUser == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (guestManUser.getIs_follow() == 1) {
                    P2PMessageActivity.start(activity, guestManUser.getId(), null, true);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent57);
                } else {
                    followUser(guestManUser.getId(), guestManUser.getName(), guestManUser.getSex(), false);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent56);
                }
                break;
            // The crown and both rank avatars of the male card open the male guest's gift list.
            case R.id.iv_live_guests_man_info_reward_crown:
            case R.id.iv_live_guests_man_info_reward_list_one:
            case R.id.iv_live_guests_man_info_reward_list_two:
                showGiftDialog(guestManUser.getId(), guestManUser.getName(), userRole);
                break;
            case R.id.iv_live_guests_man_info_gift_flower:
                sendGift(guestManUser.getId());
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent69);
                break;
            case R.id.ll_live_guests_man_info:
                // A viewer with role "0" cannot open the card of a shadow guest; the click is only
                // tracked.
                if (TextUtils.equals(userRole, "0") && guestManUser.getIs_shadow() == 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                showUserCardDialog(guestManUser.getId(), TextUtils.equals(guestManUser.getId(),
                        AppFacade.getAccountId()), true);
                break;

            // Same as the male card, using the female seat's bean.
            case R.id.tv_live_guests_woman_info_status:
                if (guestWomanUser == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (guestWomanUser.getIs_follow() == 1) {
                    P2PMessageActivity.start(activity, guestWomanUser.getId(), null, true);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent57);
                } else {
                    followUser(guestWomanUser.getId(), guestWomanUser.getName(), guestWomanUser.getSex(), false);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent56);
                }
                break;
            case R.id.iv_live_guests_woman_info_reward_crown:
            case R.id.iv_live_guests_woman_info_reward_list_one:
            case R.id.iv_live_guests_woman_info_reward_list_two:
                showGiftDialog(guestWomanUser.getId(), guestWomanUser.getName(), userRole);
                break;
            case R.id.iv_live_guests_woman_info_gift_flower:
                sendGift(guestWomanUser.getId());
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent70);
                break;
            case R.id.ll_live_guests_woman_info:
                // Same role "0" shadow rule as the male card.
                if (TextUtils.equals(userRole, "0") && guestWomanUser.getIs_shadow() == 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                showUserCardDialog(guestWomanUser.getId(), TextUtils.equals(guestWomanUser.getId(),
                        AppFacade.getAccountId()), true);
                break;
            case R.id.tv_live_anchor_info_status:
                // Only viewers can reach this, since onAnchorDetail hides the anchor status for
                // the anchor view. The true argument makes the follow success update the anchor
                // card.
                if (anchorUser.getIs_follow() == 1) {
                    P2PMessageActivity.start(activity, anchorUser.getId(), null, true);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent57);
                } else {
                    followUser(anchorUser.getId(), anchorUser.getName(), anchorUser.getSex(), true);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent56);
                }
                break;
            case R.id.tv_live_top_group_status:
                // The anchor opens the group chat directly; viewers go through onGroupClick, which
                // may join the group first.
                if (isAnchorView) GroupMessageActivity.openChat(activity, teamId, true); else onGroupClick();
                break;
            case R.id.tv_live_top_more:
                showDialog(activity, roomId, roomRid, userRole);
                break;
        }
        // Reached by every case, and by ids with no case, so each click is tracked once here.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    // ===================== Data setters =====================

    /**
     * Sets the sender level carried in attention messages.
     *
     * @param level user level
     */
    public void setUserLevel(int level) {
        this.userLevel = level;
    }

    /**
     * Stored together with the level, guard flag and shadow flag, and copied into every attention
     * message sent after they are set.
     */
    public void setUserNobleId(int nobleId) {
        this.userNobleId = nobleId;
    }

    public void setIsGuard(String isGuard) {
        this.isGuard = isGuard;
    }

    /**
     * The sender's own shadow flag; sendAttentionMessage uses this field, not its isShadow
     * parameter, for the sender.
     */
    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    /**
     * Position 1 hides the male card and 2 the female card together with its mute icon; any other
     * position, 0 included, is ignored. Seat beans and the link mic cache are left as they are.
     */
    public void hideSeatViews(final int position) {
        if (position == 1) {
            guestManContainer.setVisibility(View.GONE);
            guestManMute.setVisibility(View.GONE);
        } else if (position == 2) {
            guestWomanMute.setVisibility(View.GONE);
            guestWomanInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 is the anchor, 1 the male guest and 2 the female guest. A mute value of 1 shows
     * the icon and any other value hides it; other positions do nothing.
     */
    public void setSeatMuteVisible(final int position, final int mute) {
        if (position == 0) {
            anchorMute.setVisibility(mute == 1 ? View.VISIBLE : View.GONE);
        } else if (position == 1) {
            guestManMute.setVisibility(mute == 1 ? View.VISIBLE : View.GONE);
        } else if (position == 2){
            guestWomanMute.setVisibility(mute == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies a follow result that arrives from elsewhere. Users not found in the link mic cache
     * only get an attention message, if the event asks for one, and no view changes. For a seat
     * user, a true result sets is_follow to 1 and the status text to the send message string, then
     * sends the message if requested; false sets is_follow to 0 and the text back to the follow
     * string. For example, a true event with sending enabled for the user on the female seat turns
     * that card to send message and sends an attention message with target shadow flag 0.
     */
    public void handleFollowEvent(MsgEvent event) {
        // Check whether the user is on a mic seat
        boolean isMic = false;
        for (int j = 0; j < LiveLinkMicData.getInstance().getLinkMicData().size(); j++) {
            if (TextUtils.equals(LiveLinkMicData.getInstance().getLinkMicData().get(j).getId(),
                    event.getUserId())) {
                isMic = true;
            }
        }
        // Nothing on the overlay shows this user, so only the chat room message is relevant.
        if (!isMic) {
            if (event.isSendCustomMessage())
                sendAttentionMessage(event.getUserId(), event.getName(), 0);
            return;
        }
        // Update the follow state of the matching seat
        for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
            if (!LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor()) {
                if (TextUtils.equals(LiveLinkMicData.getInstance().getLinkMicData().get(i).getId(),
                        event.getUserId())) {
                    // The seat is chosen by the sex stored in the cache entry; the update is
                    // skipped when that seat's bean is null.
                    if (LiveLinkMicData.getInstance().getLinkMicData().get(i).getSex() == 1) {
                        if (guestManUser != null) {
                            if (event.isBooleanResult()) {
                                setFollowButtonState(true, guestManStatus);
                                guestManUser.setIs_follow(1);
                                if (event.isSendCustomMessage())
                                    sendAttentionMessage(guestManUser.getId(), guestManUser.getName(), 0);
                            } else {
                                setFollowButtonState(false, guestManStatus);
                                guestManUser.setIs_follow(0);
                            }
                        }
                    } else if (LiveLinkMicData.getInstance().getLinkMicData().get(i).getSex() == 2) {
                        if (guestWomanUser != null) {
                            if (event.isBooleanResult()) {
                                setFollowButtonState(true, guestWomanStatus);
                                guestWomanUser.setIs_follow(1);
                                if (event.isSendCustomMessage())
                                    sendAttentionMessage(guestWomanUser.getId(), guestWomanUser.getName(), 0);
                            } else {
                                setFollowButtonState(false, guestWomanStatus);
                                guestWomanUser.setIs_follow(0);
                            }
                        }
                    }
                }
            } else {
                // The anchor card updates only when the anchor entry's id matches the event and
                // anchorUser has been set.
                if (anchorUser != null) {
                    if (TextUtils.equals(LiveLinkMicData.getInstance().getLinkMicData().get(i).getId(),
                            event.getUserId())) {
                        if (event.isBooleanResult()) {
                            setFollowButtonState(true, anchorStatus);
                            anchorUser.setIs_follow(1);
                            if (event.isSendCustomMessage())
                                sendAttentionMessage(anchorUser.getId(), anchorUser.getName(), 0);
                        } else {
                            setFollowButtonState(false, anchorStatus);
                            anchorUser.setIs_follow(0);
                        }
                    }
                }
            }
        }
    }


    // ===================== Network API calls =====================

    private void sendAttentionMessage(String userId, String userName, int isShadow) {
        // The sender's avatar and name come from the user info cached for the current account. The
        // session type value is fixed and is passed through as is.
        UserInfo info = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        AttentionAttachment attachment = new AttentionAttachment();
        attachment.setIcon(info.getAvatar());
        attachment.setName(info.getName());
        attachment.setId(AppCore.getAccountId());
        attachment.setSessionId(roomId);
        attachment.setSessionType(10002);
        attachment.setToId(userId);
        attachment.setToName(userName);
        attachment.setUserLevel(userLevel);
        attachment.setUserNobleId(userNobleId);
        attachment.setIsGuard(isGuard);
        // The sender flag comes from the field set through setIsShadow, while the isShadow
        // parameter describes the target.
        attachment.setIsShadow(this.isShadow);
        // When the target is the user in selfUserId, the target flag is forced to 0; otherwise the
        // caller's value is used. For example, following a female guest whose is_shadow is 1 and
        // who is not selfUserId sends 1.
        if (TextUtils.equals(userId, selfUserId)) attachment.setToUserIsShadow(0); else attachment.setToUserIsShadow(isShadow);
        // The message is only built here; imSender does the sending, so nothing is sent if that
        // callback ignores it.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, attachment);
        imSender.onImMessage((IMMessage) message);
    }

    /**
     * The anchor gets a confirmation dialog; a viewer gets no dialog, and the mic state is
     * reported as off through imSender when one is set.
     */
    public void showExitDialog() {
        if (isAnchorView) {
            // Anchor close
            new ExitLiveDialog(activity, activity.getText(R.string.anchor_exit_live_hint).toString()).show();
        } else {
            if (imSender != null) imSender.onMicStateChanged(false);
        }
    }

    /**
     * Sends a follow request with status "1". On success it updates the anchor card when isAnchor
     * is true, otherwise the card chosen by sex 1 or 2, and sends an attention message carrying
     * the guest's shadow flag (0 for the anchor). It then refreshes the session user. A non-anchor
     * call with any other sex updates no card but still refreshes the session. Errors only show
     * their message.
     */
    private void followUser(String userId, String userName, int sex, boolean isAnchor) {
        // The access token is read from preferences on each request, so a new login is picked up
        // without rebuilding this view.
        String accessToken = PreferenceStore.getString2("access_token");

        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.userFollowPath)
                .params("access_token", accessToken)
                .params("user_id", userId)
                .params("status", "1");
        request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean result) {
                if (isAnchor) {
                    setFollowButtonState(true, anchorStatus);
                    anchorUser.setIs_follow(1);
                    sendAttentionMessage(userId, userName, 0);
                } else {
                    if (sex == 1) {
                        setFollowButtonState(true, guestManStatus);
                        guestManUser.setIs_follow(1);
                        sendAttentionMessage(userId, userName, guestManUser.getIs_shadow());

                    } else if (sex == 2) {
                        setFollowButtonState(true, guestWomanStatus);
                        guestWomanUser.setIs_follow(1);
                        sendAttentionMessage(userId, userName, guestWomanUser.getIs_shadow());
                    }
                }
                UserSession.getInstance().refreshUser(false);
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.show(e.getMessage());
            }
        });
    }

    /**
     * Loads the anchor's gift rank in this room. Only the first two entries are drawn: entry 0
     * goes into anchorRewardTwo with the crown and the color_fec825 border, entry 1 into
     * anchorRewardOne with a white border. A shadow entry gets the placeholder image, a
     * transparent border and, for entry 0, no crown. An empty list hides all three views, and
     * errors leave them unchanged. For example, a one-entry list shows only anchorRewardTwo,
     * because anchorRewardOne is hidden before the loop and only entry 1 shows it again.
     */
    private void loadAnchorRewards(String userId) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.roomGiftRankPath)
                .params("access_token", accessToken)
                .params("uid", userId)
                .params("rid", roomRid + "");
        request.execute(new HttpCallback2<RewardListBean>() {
            @Override
            public void onSuccess(RewardListBean result) {

                // Kept in a field, while the guest loaders only use the local result.
                rewardList = result;
                if (rewardList.getList().size() > 0) {
                    anchorRewardOne.setVisibility(View.GONE);
                    for (int i = 0; i < rewardList.getList().size(); i++) {
                        if (i == 0) {

                            if (rewardList.getList().get(0).getIsShadow() == 0) {
                                // A true argument selects the sw_dp_8 top margin and the sw_dp_14
                                // size, and false selects sw_dp_7 and sw_dp_16, so real and shadow
                                // avatars are laid out differently.
                                setSeatAvatarSize(anchorRewardTwo, true);
                                ImageLoader.load(activity, rewardList.getList().get(0).getAvatar(),
                                        anchorRewardTwo, R.drawable.icon_user_default_avatar);
                                anchorRewardCrown.setVisibility(View.VISIBLE);
                                anchorRewardTwo.setBorderColor(ContextCompat.getColor(activity, R.color.color_fec825));
                            } else {
                                setSeatAvatarSize(anchorRewardTwo, false);
                                anchorRewardCrown.setVisibility(View.GONE);
                                anchorRewardTwo.setBorderColor(ContextCompat.getColor(activity, R.color.transparent));
                                anchorRewardTwo.setImageResource(R.drawable.mysterious_person_white);
                            }
                            anchorRewardTwo.setVisibility(View.VISIBLE);
                        } else if (i == 1) {

                            if (rewardList.getList().get(1).getIsShadow() == 0) {
                                setSeatAvatarSize(anchorRewardOne, true);
                                ImageLoader.load(activity, rewardList.getList().get(1).getAvatar(),
                                        anchorRewardOne, R.drawable.icon_user_default_avatar);
                                anchorRewardOne.setBorderColor(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                setSeatAvatarSize(anchorRewardOne, false);
                                anchorRewardOne.setBorderColor(ContextCompat.getColor(activity, R.color.transparent));
                                anchorRewardOne.setImageResource(R.drawable.mysterious_person_white);
                            }
                            anchorRewardOne.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    anchorRewardTwo.setVisibility(View.GONE);
                    anchorRewardCrown.setVisibility(View.GONE);
                    anchorRewardOne.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Joins the group behind a loading dialog that cannot be cancelled. On success the entry shows
     * the joined text but no chat opens. On error the message is shown, the dialog is dismissed,
     * and the error code 400008 opens the verification dialog for this team.
     */
    private void joinGroup(String teamId) {
        showLoading(false);
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.teamJoinPath)
                .params("access_token", accessToken)
                .params("team_id", teamId);
        request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean result) {
                dismissLoading();
                groupStatus.setText(activity.getText(R.string.already_join_group).toString());
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.show(e.getMessage());
                dismissLoading();
                if (e.getCode() == 400008) {
                    new GroupVerificationDialog(activity, teamId).show();
                }
            }
        });
    }

    /**
     * Stops the refresh timer, then loads page 1 with a limit of 100 and no sex filter. The
     * counter shows the server's total, and the adapter gets at most the first three users. For
     * example, a total of 57 with 40 listed users shows "57" and users 0 to 2. An empty list makes
     * the row INVISIBLE, which keeps its space. The timer is started again only when isFirst is
     * true, on success or error.
     */
    public void loadOnlineUsers(boolean isFirst) {
        chatRoomUserHelper.stop(false);
        String accessToken = PreferenceStore.getString2("access_token");
        // The casts keep the chained builder typed as LiveDataRequest so that execute can be
        // called on the result.
        LiveDataRequest request = (LiveDataRequest) ((LiveDataRequest) ((LiveDataRequest) ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.roomChatRoomUserPath)
                .params("access_token", accessToken)
                .params("room_id", roomId)
                .params("sex", "0")
                .params("rid", roomRid + "")
                .params("with_filter", "0"))
                .params("order", "0"))
                .params("page", "1"))
                .params("limit", "100");
        request.execute(new HttpCallback2<LiveOnlineUserBean>() {
            @Override
            public void onSuccess(LiveOnlineUserBean result) {
                List<LiveOnlineUserBean.ListBean> listBeans = new ArrayList<>();
                moreText.setText(result.getTotal() + "");

                if (result.getList().size() > 0) {
                    for (int i = 0; i < result.getList().size(); i++) {
                        if (i < 3) listBeans.add(result.getList().get(i));
                    }
                    onlineUserList.setVisibility(View.VISIBLE);
                    onlineUserAdapter.setDiffNewData(listBeans);
                } else {
                    onlineUserList.setVisibility(View.INVISIBLE);
                }
                if (isFirst) chatRoomUserHelper.start();
            }

            @Override
            public void onError(ApiException e) {
                if (isFirst) chatRoomUserHelper.start();
            }
        });
    }

    /**
     * Sends a gift with id "0" to the given user in this room. On success imSender, when set, is
     * asked to refresh. Errors show their message, and the error code 600100 also calls
     * onLinkMicEnd, which has an empty body in this class.
     */
    private void sendGiftRequest(String userId) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.roomSendGiftPath)
                .params("access_token", accessToken)
                .params("id", "0")
                .params("uid", userId)
                .params("rid", roomRid + "");
        request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean result) {
                if (imSender != null)
                    imSender.onRefresh();
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.show(e.getMessage());

                if (e.getCode() == 600100) {
                    onLinkMicEnd();
                }
            }
        });
    }

    /**
     * Same gift rank request as the anchor loader and the same handling of entries 0 and 1, but
     * without resizing and without hiding the second avatar before the loop; onOtherDetail hides
     * all three reward views before it calls this. Errors leave the views unchanged.
     */
    public void loadGuestManRewards(String userId) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.roomGiftRankPath)
                .params("access_token", accessToken)
                .params("uid", userId)
                .params("rid", roomRid + "");
        request.execute(new HttpCallback2<RewardListBean>() {
            @Override
            public void onSuccess(RewardListBean result) {
                if (result.getList().size() > 0) {
                    for (int i = 0; i < result.getList().size(); i++) {
                        if (i == 0) {

                            if (result.getList().get(0).getIsShadow() == 0) {
                                ImageLoader.load(activity, result.getList().get(0).getAvatar(),
                                        guestManRewardTwo, R.drawable.icon_user_default_avatar);
                                guestManCrown.setVisibility(View.VISIBLE);
                                guestManRewardTwo.setBorderColor(ContextCompat.getColor(activity, R.color.color_fec825));
                            } else {
                                guestManCrown.setVisibility(View.GONE);
                                guestManRewardTwo.setBorderColor(ContextCompat.getColor(activity, R.color.transparent));
                                guestManRewardTwo.setImageResource(R.drawable.mysterious_person_white);
                            }
                            guestManRewardTwo.setVisibility(View.VISIBLE);
                        } else if (i == 1) {
                            if (result.getList().get(1).getIsShadow() == 0) {
                                ImageLoader.load(activity, result.getList().get(1).getAvatar(),
                                        guestManRewardOne, R.drawable.icon_user_default_avatar);
                                guestManRewardOne.setBorderColor(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                guestManRewardOne.setBorderColor(ContextCompat.getColor(activity, R.color.transparent));
                                guestManRewardOne.setImageResource(R.drawable.mysterious_person_white);
                            }
                            guestManRewardOne.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    guestManRewardTwo.setVisibility(View.GONE);
                    guestManCrown.setVisibility(View.GONE);
                    guestManRewardOne.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Female seat counterpart of loadGuestManRewards, with the same rules for entries 0 and 1 and
     * for empty or failed results.
     */
    public void loadGuestWomanRewards(String userId) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.roomGiftRankPath)
                .params("access_token", accessToken)
                .params("uid", userId)
                .params("rid", roomRid + "");
        request.execute(new HttpCallback2<RewardListBean>() {
            @Override
            public void onSuccess(RewardListBean result) {
                if (result.getList().size() > 0) {
                    for (int i = 0; i < result.getList().size(); i++) {
                        if (i == 0) {
                            if (result.getList().get(0).getIsShadow() == 0) {
                                ImageLoader.load(activity, result.getList().get(0).getAvatar(),
                                        guestWomanRewardTwo, R.drawable.icon_user_default_avatar);
                                guestWomanCrown.setVisibility(View.VISIBLE);
                                guestWomanRewardTwo.setBorderColor(ContextCompat.getColor(activity, R.color.color_fec825));
                            } else {
                                guestWomanCrown.setVisibility(View.GONE);
                                guestWomanRewardTwo.setBorderColor(ContextCompat.getColor(activity, R.color.transparent));
                                guestWomanRewardTwo.setImageResource(R.drawable.mysterious_person_white);
                            }
                            guestWomanRewardTwo.setVisibility(View.VISIBLE);
                        } else if (i == 1) {
                            if (result.getList().get(1).getIsShadow() == 0) {
                                ImageLoader.load(activity, result.getList().get(1).getAvatar(),
                                        guestWomanRewardOne, R.drawable.icon_user_default_avatar);
                                guestWomanRewardOne.setBorderColor(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                guestWomanRewardOne.setBorderColor(ContextCompat.getColor(activity, R.color.transparent));
                                guestWomanRewardOne.setImageResource(R.drawable.mysterious_person_white);
                            }
                            guestWomanRewardOne.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    guestWomanRewardTwo.setVisibility(View.GONE);
                    guestWomanCrown.setVisibility(View.GONE);
                    guestWomanRewardOne.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    public void enterChatRoom(String id) {
        // Stage one, which reloads the anchor's rank, is started with the given id; firstRefresh
        // is true only for the first call after construction.
        chatRoomMessageHelper.startOrNotify(id, firstRefresh);
        firstRefresh = false;
    }

    public void addChatRoomUser(final String userId) {
        // Stage two reloads the male guest's rank for this user id.
        chatRoomMessageHelper.startSecond(userId);
    }

    public void removeChatRoomUser(final String userId) {
        // Stage three reloads the female guest's rank for this user id.
        chatRoomMessageHelper.startThird(userId);
    }


    // ===================== Callbacks =====================

    @Override
    protected void onOtherDetail(UserDetailBean item) {
        // Only update the seat if it still belongs to this user
        if (!seatPermissionChecker.isSeatOccupiedBy(item.getUnique_id())) {
            // Details that arrive after the user left the seat are dropped without touching the
            // cache or any view.
            return;
        }

        // Add mic user to the link mic cache
        item.setMute(false);
        // Guests always enter the cache unmuted and marked as not anchor. The cache is what
        // handleFollowEvent and the online list clicks scan to decide whether a user is on a seat.
        item.setAnchor(false);
        LiveLinkMicData.getInstance().addLinkMicData(item);
        // Sex 1 fills the male card and sex 2 the female card; for any other value the bean is
        // cached but no card changes.
        if (item.getSex() == 1) {
            guestManUser = item;
            guestManLocationAge.setVisibility(View.VISIBLE);
            // The line shows the province and the age joined by "·" when both exist, one of them
            // alone otherwise, and is hidden when neither does. For example, province P with age
            // 25 shows "P·25", and no place with age 0 hides the line.
            if (item.getPlace() != null && item.getAge() > 0) {
                guestManLocationAge.setText(item.getPlace().getProvince() + "·" + item.getAge());
            } else if (item.getPlace() != null) {
                guestManLocationAge.setText(item.getPlace().getProvince());
            } else if (item.getAge() > 0) {
                guestManLocationAge.setText(item.getAge() + "");
            } else {
                guestManLocationAge.setVisibility(View.GONE);
            }
            guestManContainer.setVisibility(View.VISIBLE);
            // Reward views are cleared so the previous occupant's rank is not shown while
            // loadGuestManRewards is pending.
            guestManCrown.setVisibility(View.GONE);
            guestManRewardOne.setVisibility(View.GONE);
            guestManRewardTwo.setVisibility(View.GONE);
            // The gift and follow controls are hidden when the seat holds the current account.
            guestManGiftFlower.setVisibility(TextUtils.equals(item.getId(), AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
            guestManStatus.setVisibility(TextUtils.equals(item.getId(), AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
            // A shadow guest gets the placeholder avatar and the generic name instead of their
            // own.
            if (item.getIs_shadow() == 1) {
                guestManAvatar.setImageResource(R.drawable.mysterious_person_white);
                guestManName.setText(activity.getText(R.string.mysterious_person).toString());
            } else {
                ImageLoader.load(activity, item.getAvatar(), guestManAvatar, R.drawable.icon_user_default_avatar);
                guestManName.setText(item.getName());
            }

            // Current user doesn't need follow action
            if (!TextUtils.equals(item.getId(), AppFacade.getAccountId())) {
                if (item.getIs_follow() == 1) {
                    setFollowButtonState(true, guestManStatus);
                } else {
                    setFollowButtonState(false, guestManStatus);
                }
            }
            // The rank is requested for the new occupant on every detail, even if the same user
            // fills the seat again.
            loadGuestManRewards(item.getId());
        } else if (item.getSex() == 2) {
            // Female seat, filled by the same rules as the male seat above.
            guestWomanUser = item;
            guestWomanLocationAge.setVisibility(View.VISIBLE);
            if (item.getPlace() != null && item.getAge() > 0) {
                guestWomanLocationAge.setText(item.getPlace().getProvince() + "·" + item.getAge());
            } else if (item.getPlace() != null) {
                guestWomanLocationAge.setText(item.getPlace().getProvince());
            } else if (item.getAge() > 0) {
                guestWomanLocationAge.setText(item.getAge() + "");
            } else {
                guestWomanLocationAge.setVisibility(View.GONE);
            }
            guestWomanInfoContainer.setVisibility(View.VISIBLE);
            guestWomanCrown.setVisibility(View.GONE);
            guestWomanRewardOne.setVisibility(View.GONE);
            guestWomanRewardTwo.setVisibility(View.GONE);
            // The current account sees no gift or follow control on its own card.
            guestWomanGiftFlower.setVisibility(TextUtils.equals(item.getId(), AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
            guestWomanStatus.setVisibility(TextUtils.equals(item.getId(), AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
            if (item.getIs_shadow() == 1) {
                guestWomanAvatar.setImageResource(R.drawable.mysterious_person_white);
                guestWomanName.setText(activity.getText(R.string.mysterious_person).toString());
            } else {
                ImageLoader.load(activity, item.getAvatar(), guestWomanAvatar, R.drawable.icon_user_default_avatar);
                guestWomanName.setText(item.getName());
            }

            // Current user doesn't need follow action
            if (!TextUtils.equals(item.getId(), AppFacade.getAccountId())) {
                if (item.getIs_follow() == 1) {
                    setFollowButtonState(true, guestWomanStatus);
                } else {
                    setFollowButtonState(false, guestWomanStatus);
                }
            }
            // The female rank load runs after its views were cleared above.
            loadGuestWomanRewards(item.getId());
        }
    }

    @Override
    protected void onAnchorDetail(UserDetailBean item) {
        // The anchor's detail also turns on the top bar name and the online counter, which
        // clearRoom hides.
        moreText.setVisibility(View.VISIBLE);
        anchorInfoLayout.setVisibility(View.VISIBLE);
        anchorUser = item;
        // Add anchor to the link mic cache
        item.setAnchor(true);
        // The anchor is cached with the anchor flag, which makes handleFollowEvent update the
        // anchor card for it.
        LiveLinkMicData.getInstance().addLinkMicData(item);
        anchorInfoContainer.setVisibility(View.VISIBLE);
        ImageLoader.load(activity, item.getAvatar(), anchorAvatar, R.drawable.icon_user_default_avatar);
        anchorName.setText(item.getName());
        // The anchor's own view hides the follow status and the gift flower.
        anchorStatus.setVisibility(isAnchorView ? View.GONE : View.VISIBLE);
        anchorGiftFlower.setVisibility(isAnchorView ? View.GONE : View.VISIBLE);
        ImageLoader.load(activity, item.getAvatar(), anchorTopAvatar, R.drawable.icon_user_default_avatar);
        anchorTopName.setText(item.getName());
        // The parent must be a LinearLayout for this cast; weight 1 lets the name take the
        // remaining width of the top row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anchorTopName.getLayoutParams();
        params.weight = 1;
        anchorTopName.setLayoutParams(params);

        // Viewers see the follow button and the group entry
        if (!isAnchorView) {
            // For viewers, the anchor's is_follow sets both the public flag and the status text.
            if (item.getIs_follow() == 1) {
                anchorFollowed = true;
                setFollowButtonState(true, anchorStatus);
            } else {
                anchorFollowed = false;
                setFollowButtonState(false, anchorStatus);
            }
            // The group entry is only prepared for viewers; the anchor reaches the group through
            // the click handler.
            loadTeamInfo();
        }

        // The anchor rank is requested for each anchor detail received.
        loadAnchorRewards(item.getId());

        // Preload the anchor avatar variant into the disk cache
        Glide.with(activity)
                .load(item.getAvatar() + ServerConfig.blurLightSuffix)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload();
    }

    /**
     * Only the text changes: true shows the send message string and false the follow string.
     * Visibility is left to the callers.
     */
    private void setFollowButtonState(boolean isFollowed, TextView textView) {
        if (isFollowed) {
            textView.setText(activity.getText(R.string.send_message).toString());
        } else {
            textView.setText(activity.getText(R.string.attention).toString());
        }
    }

    /**
     * Uses the cached team first and asks the store asynchronously otherwise. A failed or empty
     * query leaves the group entry as it was, unlike onGroupClick, which hides it.
     */
    private void loadTeamInfo() {
        if (TextUtils.isEmpty(teamId)) return;
        Team team = AppFacade.getUserStore().findTeam(teamId);
        if (team != null) {
            groupLayout.setVisibility(View.VISIBLE);
            if (team.isMyTeam()) {
                groupStatus.setText(activity.getText(R.string.already_join_group).toString());
            } else {
                groupStatus.setText(activity.getText(R.string.join_group).toString());
            }
        } else {
            AppFacade.getUserStore().queryTeam(teamId, new TeamQueryCallback<Team>() {
                @Override
                public void onResult(boolean success, Team team, int code) {
                    if (success && team != null) {
                        groupLayout.setVisibility(View.VISIBLE);
                        if (team.isMyTeam()) {
                            groupStatus.setText(activity.getText(R.string.already_join_group).toString());
                        } else {
                            groupStatus.setText(activity.getText(R.string.join_group).toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * A member opens the group chat and a non-member starts joinGroup. When the team is neither
     * cached nor returned by the query, the entry is hidden and the disbanded message is shown.
     * The chat flag is true on the cached path and false on the queried path.
     */
    private void onGroupClick() {
        if (teamId != null) {
            Team team = AppFacade.getUserStore().findTeam(teamId);
            if (team != null) {
                if (team.isMyTeam()) {
                    GroupMessageActivity.openChat(activity, teamId, true);
                } else {
                    joinGroup(teamId);
                }
            } else {
                AppFacade.getUserStore().queryTeam(teamId, new TeamQueryCallback<Team>() {
                    @Override
                    public void onResult(boolean success, Team team, int code) {
                        if (success && team != null) {
                            if (team.isMyTeam()) {
                                GroupMessageActivity.openChat(activity, teamId, false);
                            } else {
                                joinGroup(teamId);
                            }
                        } else {
                            groupLayout.setVisibility(View.GONE);
                            ToastUtils.show(activity.getText(R.string.group_is_disband).toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets the owner show or hide the group entry regardless of the team state.
     */
    public void setGroupLayoutVisible(boolean isGroupVisible) {
        groupLayout.setVisibility(isGroupVisible ? View.VISIBLE : View.GONE);
    }

    private void sendGift(String userId) {
        // A direct pass-through; any checks before sending belong here so every flower click gets
        // them.
        sendGiftRequest(userId);
    }

    /**
     * The userRole parameter hides the field of the same name; the click handler always passes the
     * field. The dialog fills the width at the bottom of the screen and closes on an outside
     * touch.
     */
    private void showGiftDialog(String userId, String userName, String userRole) {
        RewardListDialog giftListDialog = new RewardListDialog(activity, userId, roomRid, userName, userRole);
        giftListDialog.setCanceledOnTouchOutside(true);
        Window window = giftListDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        giftListDialog.show();
    }

    /**
     * Public, so the owner can open a card as well. It uses the same bottom sheet layout as the
     * gift dialog and passes the room, role and self ids it stores.
     */
    public void showUserCardDialog(String userId, boolean isSelf, boolean isLinkMic) {
        BlindDateUserInfoDialog dialog = new BlindDateUserInfoDialog(activity,
                userId,
                roomId,
                roomRid,
                isAnchorView,
                isSelf,
                isLinkMic,
                userRole,
                selfUserId);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    protected void showLoading(boolean cancelable) {
        // Any dialog that is showing is dismissed first, and dismissLoading sets the field to
        // null, so each call creates a new instance with the cancelable value it was given.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancelable);
        }
        loadingDialog.show(activity.getSupportFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * The view's parent must be a RelativeLayout, since its layout params are cast to that type.
     */
    private void setSeatAvatarSize(ImageView seatRewardOne, boolean isBig) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seatRewardOne.getLayoutParams();
        params.topMargin = activity.getResources().getDimensionPixelSize(isBig ? R.dimen.sw_dp_8 : R.dimen.sw_dp_7);
        params.width = activity.getResources().getDimensionPixelSize(isBig ? R.dimen.sw_dp_14 : R.dimen.sw_dp_16);
        params.height = activity.getResources().getDimensionPixelSize(isBig ? R.dimen.sw_dp_14 : R.dimen.sw_dp_16);
        seatRewardOne.setLayoutParams(params);
    }

    protected void dismissLoading() {
        // Safe to call when nothing is showing; the field is set to null so showLoading builds a
        // new dialog next time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Hides the top bar items and all three seat cards, empties the online list and stops the
     * refresh timer with true. The seat beans and the link mic cache are left as they are, so
     * anchorUser still passes the click guard.
     */
    public void clearRoom() {
        moreText.setVisibility(View.INVISIBLE);
        anchorInfoLayout.setVisibility(View.INVISIBLE);
        onlineUserAdapter.setDiffNewData(null);
        // A full rebind follows the diff update that emptied the list.
        onlineUserAdapter.notifyDataSetChanged();
        anchorInfoContainer.setVisibility(View.GONE);
        guestManContainer.setVisibility(View.GONE);
        guestWomanInfoContainer.setVisibility(View.GONE);
        if (chatRoomUserHelper != null) chatRoomUserHelper.stop(true);
    }

    /**
     * anchorUser must already be set by onAnchorDetail. On success it shows a toast and finishes
     * the activity; no card, bean or attention message is updated. Errors only show their message.
     */
    public void attentionAnchor() {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl
                + ApiUrls.userFollowPath)
                .params("access_token", accessToken)
                .params("user_id", anchorUser.getId())
                .params("status", "1");
        request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean result) {
                ToastUtils.show(activity.getString(R.string.attention_success));
                activity.finish();
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void release() {
        // Only the reward countdown timer is stopped here; the online user timer is stopped by
        // clearRoom.
        if (chatRoomMessageHelper != null)
            chatRoomMessageHelper.stopAll(true);
    }

    public void setTopBarStyle(boolean isScreenshot, int height) {
        // The fade depends on the screenshot flag and the given height, and only the top bar
        // layout is affected.
        KeyboardUtils2.fadeView(isScreenshot, height, topBarLayout);

    }

    /**
     * Called when a gift request fails with the error code 600100; it has no body in this class.
     */
    public void onLinkMicEnd() {
    }

    public void onLinkMicClosed() {
    }
}
