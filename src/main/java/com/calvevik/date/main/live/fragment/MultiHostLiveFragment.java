/*
 * Runs one multi-seat live room on top of LiveRoomFragment: initView builds a set of helpers for
 * seats, chat, gifts, danmu, effects, link-mic, network status and the wish list, and
 * refreshRoomInfo pushes the base class's room fields into them. Chat-room, RTM, RTC and event-bus
 * callbacks arrive through base hooks and LiveRoomCallback methods and are routed to those
 * helpers. RTC work is moved onto the UI thread with runOnUiThreadIfActive. An audience member's
 * watch timer starts on the first remote video frame and later decides whether leaving offers a
 * follow prompt or a flower dialog. onRoomCleared and onDestroy undo what initView and
 * onRoomEntered set up.
 */
package com.calvevik.date.main.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.chatroom.format.CustomNotificationSender;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.CloseRoomFollowTipsDialog;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.SendFlowerDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.AnchorLiveEndActivity;
import com.calvevik.date.main.live.base.LiveRoomFragment;
import com.calvevik.date.main.live.bean.HasSendGiftBean;
import com.calvevik.date.main.live.bean.ShareLiveResultBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.dialog.BecomeManagerPromptDialog;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.live.fragment.seat.SeatController;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.view.HourListRewardManager;
import com.calvevik.date.main.live.view.LiveActivitiesImpl;
import com.calvevik.date.main.live.view.LiveBottomBar;
import com.calvevik.date.main.live.view.LiveChatMessageSender;
import com.calvevik.date.main.live.view.LiveEffectsImpl;
import com.calvevik.date.main.live.view.LiveFloatingImpl;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.LiveGuestControlView;
import com.calvevik.date.main.live.view.LiveRoomDanmuImpl;
import com.calvevik.date.main.live.view.LiveRoomOverlayView;
import com.calvevik.date.main.live.view.LiveWishListPanel;
import com.calvevik.date.main.live.view.NetworkStatusViews;
import com.calvevik.date.main.live.wishlist.WishListPresenter;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.xujiaji.dmlib2.widget.DMSurfaceView;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtm.RtmChannelMember;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Most helper fields are created in initView and are later dereferenced without null checks, in
 * refreshRoomInfo, onDataLoaded and onRoomCleared, so those paths assume initView has already run.
 */
public class MultiHostLiveFragment extends LiveRoomFragment implements LiveRoomCallback {

    /**
     * Watched seconds. onElapsedSecond adds one per timer tick, and onMicStateChanged compares the
     * total with 300. Nothing shown resets it, so a timer restarted after 200 ticks goes on
     * counting from 200.
     */
    private long elapsedSeconds = 0;
    private LiveFloatingImpl floatingView;
    private GiftsHandle giftsHandler;
    private LiveGiftImpl giftView;
    private LiveRoomDanmuImpl danmuView;
    private LiveRoomOverlayView micSeatManager;
    private LiveChatMessageSender messageManager;
    private LiveBottomBar chatControl;
    private LiveFuncImpl funcView;
    private SeatController audienceManager;
    private WishListPresenter messageHandler;
    private LiveEffectsImpl effectsView;
    private LiveActivitiesImpl activitiesView;
    private LiveGuestControlView linkMicManager;
    private LiveWishListPanel dialogManager;
    private HourListRewardManager fragmentHelper;
    private NetworkStatusViews volumeIndicator;
    private DoubleHitLayout doubleHitLayout;
    private Disposable timerDisposable;
    private BecomeManagerPromptDialog dialogView;
    private FrameLayout audienceEndContainer;
    /**
     * True until this user's own member-in message has been shown once. onRoomCleared sets it back
     * to true, so the next entry is delayed again.
     */
    private boolean firstJoin = true;

    /**
     * Attached to giftsHandler in resetSetupState. It relays gift-panel state to the double-hit
     * layout, giftView and the room info.
     */
    private final GiftViewCallback giftListener = new GiftViewCallback() {
        @Override
        public void onLoadingChanged(boolean loading) {
            if (giftView != null) giftView.animateGiftList(loading, true);
        }

        @Override
        public void onShowMessage(String url, int isLuck) {
            // The activity page URL gets the luck flag appended as a query, so url "x" with isLuck
            // 1 opens "x?isLuck=1". The same form is built in onMessageTextReceived.
            LiveActivitiesDialogFragment dialogFragment = new LiveActivitiesDialogFragment(url + "?isLuck=" + isLuck, roomOwnerUserId, String.valueOf(liveId));
            dialogFragment.show(getChildFragmentManager(), "liveActivitiesDialogFragment");
        }

        @Override
        public void onGiftSelected(int i) {
            // The noble id can only go up. With a current value of 2, selecting 3 stores 3 and
            // refreshRoomInfo pushes it to the seat overlay and the bottom bar. Selecting 1
            // changes nothing.
            if (userNobleId < i) {
                userNobleId = i;
                refreshRoomInfo();
            }
        }

        @Override
        public void onSendEnabledChanged(boolean sendFlag) {
            // doubleHitLayout is assigned in resetSetupState before this listener is registered,
            // so it is already set when these callbacks run.
            doubleHitLayout.show(sendFlag);
        }

        @Override
        public void onGiftPanelClosed() {
            doubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            doubleHitLayout.hide();
            if (giftView != null) giftView.onAttached();
        }

        @Override
        public void onGiftSent(SendGiftBean data) {
            // A sent gift is only drawn locally in wish-list mode, which initView switches on.
            if (data != null && giftView != null && giftView.isWishListMode()) {
                giftView.showGift(null, data);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the "is_personal_live" preference before any view is built.
        PreferenceStore.setBoolean("is_personal_live", false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The room background drawable is circle-cropped, then center-cropped and resized to
        // 1280x720. Glide ties the load to this fragment's lifecycle.
        Glide.with(this).load(Integer.valueOf(R.drawable.live_general_bg)).circleCrop().centerCrop().override(1280, 720).into((ImageView) findView(R.id.multi_live_bg_iv));
    }

    @Override
    protected void onLiveRoomSetup() {
        super.onLiveRoomSetup();
        setupLiveRoom();
        // The room fields may have been re-read from the enter-room reply just before setup.
        refreshRoomInfo();
    }

    @Override
    public void onInviteSent(String inviteId, String roomName, boolean result, ArrayList<UserDetailBean> info, int isRefresh, boolean levelAdmin) {
        if (giftsHandler != null) {
            giftsHandler.setData(inviteId, roomName, 1, result, false, info, isRefresh, levelAdmin);
            giftsHandler.showPanel(getChildFragmentManager());
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        resetSetupState();

        audienceEndContainer = (FrameLayout) findView(R.id.fragment_live_audience_end);

        DMSurfaceView dmSurfaceView = (DMSurfaceView) findView(R.id.live_danmu_layout);
        danmuView = new LiveRoomDanmuImpl(dmSurfaceView, requireContext());
        getLifecycle().addObserver(danmuView);

        funcView = new LiveFuncImpl(requireActivity(), isRoomOwner);
        funcView.setListener(new LiveFuncImpl.FuncListener() {
        });
        getLifecycle().addObserver(funcView);

        // The owner's RTC uid given here can change later, so refreshRoomInfo and
        // onJoinChannelSuccess set it again.
        audienceManager = new SeatController(isRoomOwner, roomOwnerUserId, ownerRtcId);

        this.volumeIndicator = new NetworkStatusViews();
        volumeIndicator.bindViews(rootView);

        floatingView = new LiveFloatingImpl(requireActivity(), this);
        getLifecycle().addObserver(floatingView);

        audienceManager.init(rootView, requireContext(), videoViewCallback);

        micSeatManager = new LiveRoomOverlayView(requireActivity(), rootView, isRoomOwner, teamId, liveId, chatRoomId, isSuper, roomOwnerUserId, this, this);

        linkMicManager = new LiveGuestControlView(requireActivity(), rootView, isRoomOwner, isSuper, freeBlindDate, aid, liveId, chatRoomId, this, this);

        chatControl = new LiveBottomBar(requireActivity(), rootView, chatRoomId, isRoomOwner, isSuper, liveId, this);

        messageManager = new LiveChatMessageSender(requireActivity(), chatRoomId, liveId, this);

        giftView = new LiveGiftImpl(requireActivity(), rootView, roomOwnerUserId, this);
        // Turns on the mode that onGiftSent, onGiftBean and the wish-list paths check before
        // drawing gifts locally.
        giftView.setWishListMode(true);
        getLifecycle().addObserver(giftView);

        effectsView = new LiveEffectsImpl(requireActivity(), rootView, liveId);
        getLifecycle().addObserver(effectsView);

        activitiesView = new LiveActivitiesImpl(requireActivity(), rootView, 1, isRoomOwner, roomOwnerUserId, String.valueOf(liveId));
        getLifecycle().addObserver(activitiesView);


        fragmentHelper = new HourListRewardManager(requireActivity(), liveId, isRoomOwner, getChildFragmentManager());
        initViewModelsPanels();

        floatingView.showFloatingViewWithFlag(this, (ViewGroup) findView(R.id.fl_live_floating), liveId, true, true);

        // These first values are repeated by refreshRoomInfo. setSendFlag gets 1 for a manager and
        // 0 otherwise, and onRoomManagerChanged can replace that value later.
        micSeatManager.setUserLevel(userLevel);
        micSeatManager.setUserNobleId(userNobleId);
        micSeatManager.setIsGuard(guardFlag);
        micSeatManager.setIsShadow(shadowFlag);

        chatControl.setRoomType(allowChat);
        chatControl.setTipStyle(commentLimit);
        chatControl.setSendFlag(isManager ? 1 : 0);
    }

    /** Hands the current room fields (parsed by the base class) to the helpers. */
    protected void refreshRoomInfo() {

        // giftsHandler is the only helper null-checked here. Every other helper was built in
        // initView, so calling this before initView throws NullPointerException. Both seat-facing
        // helpers, the overlay and the bottom bar, receive the same level, noble, guard and shadow
        // values.
        audienceManager.setOwnerRtcUid(ownerRtcId);
        if (giftsHandler != null) giftsHandler.setPrivilegeFlag(guardFlag);
        messageManager.setRoomId(chatRoomId);
        messageManager.setMemberType(liveId);
        floatingView.setFloatingCount(liveId);
        giftView.setAnchorAndType(liveTab, roomOwnerUserId);
        effectsView.setRoomType(liveId);

        linkMicManager.updateConfig(isRoomOwner, isSuper, freeBlindDate, aid, liveId, chatRoomId);

        micSeatManager.updateRoomInfo(teamId, isRoomOwner, liveId, chatRoomId, isSuper, roomOwnerUserId);
        micSeatManager.setUserLevel(userLevel);
        micSeatManager.setUserNobleId(userNobleId);
        micSeatManager.setIsGuard(guardFlag);
        micSeatManager.setIsShadow(shadowFlag);

        chatControl.updateLiveInfo(chatRoomId, isRoomOwner, isSuper, liveId);
        chatControl.setLiveSource(userNobleId);
        chatControl.setRoomType(allowChat);
        chatControl.setTipStyle(commentLimit);
        chatControl.setSendFlag(isManager ? 1 : 0);
    }

    @Override
    public boolean shouldIntercept() {
        if (doubleHitLayout != null) return doubleHitLayout.isShowing();
        return false;
    }

    /**
     * The GiftViewModel is scoped to the activity, so every
     * ViewModelProviders.of(requireActivity()) caller in that activity gets the same instance. The
     * double-hit callbacks drive repeat sends through giftsHandler.
     */
    private void resetSetupState() {
        giftsHandler = new GiftsHandle(requireActivity(), (ViewGroup) findView(R.id.fragment_live_gift_box_container_fl), this,
                ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), false);
        getLifecycle().addObserver(giftsHandler);
        doubleHitLayout = (DoubleHitLayout) findView(R.id.fragment_live_gift_double_hit_container);
        giftsHandler.setActionListener(giftListener);
        doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int totalNumber, boolean isLastNumber) {
                // On the last number of a combo the gift data is refreshed. Any other hit sends
                // one more gift to the target that chatControl.pickGiftTarget picks, with liveId
                // as text and "0".
                if (isLastNumber) {
                    giftsHandler.refreshGiftData();
                } else {
                    giftsHandler.sendGiftToUser(chatControl.pickGiftTarget(), String.valueOf(liveId), "0");
                }
            }

            @Override
            public void onHitEnd() {
                // When the combo ends, the give control comes back and giftView drops its locally
                // drawn gift.
                giftsHandler.setGiveVisible(true);
                if (giftView != null) {
                    giftView.removeLocalGift(null);
                }
            }
        });
    }

    private void initViewModelsPanels() {
        // Configures the wish-list panel with the room id, owner flag and owner user id before the
        // presenter loads the list. The presenter later parses updates in onRawMessage.
        dialogManager = new LiveWishListPanel(requireActivity(), getChildFragmentManager(), rootView);
        dialogManager.setWishListType(liveId);
        dialogManager.setAnchor(isRoomOwner);
        dialogManager.setAnchorId(roomOwnerUserId);
        messageHandler = new WishListPresenter(dialogManager);
        messageHandler.loadWishList(liveId);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();

        messageManager.setMemberInListener(new LiveChatMessageSender.MemberInListener() {
            @Override
            public void onMemberIn(final ChatRoomMemberInAttachment attachment) {
                // Only this user's own member-in is shown here. The first one is delayed by 1000
                // ms and dropped if mIsSetup has turned false by then. Later ones are shown at
                // once. Other users' member-in effects go through onMessageReceived.
                if (TextUtils.equals(attachment.getId(), liveSettings().getProfile().getUserId())) {
                    if (firstJoin) {
                        firstJoin = false;
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsSetup) return;
                                effectsView.showMemberEnter(attachment);
                            }
                        }, 1000);
                    } else {
                        effectsView.showMemberEnter(attachment);
                    }
                }
            }
        });

        audienceManager.setListener(new SeatController.SeatListener() {
            @Override
            public boolean isPkActive() {
                // This room has no PK, so a guest leaving always updates the seats.
                return false;
            }

            @Override
            public void onKicked() {
                // A kick by the anchor is logged to both logs before the host activity closes.
                Logger.info("kickOutByAnchor ======>");
                FileLogger.write("kickOutByAnchor ======>");
                finishHostActivity();
            }

            @Override
            public void onAnchorSeatEmpty() {
                showTipsDialog(getString(R.string.live_network_error_anchor), false);
            }

            @Override
            public void onOwnerSeatEmpty() {
                showTipsDialog(getString(R.string.live_network_error_host), false);
            }

            @Override
            public void onUserLeft(long uid) {
                // Asks the server for the seat list again for the uid that left.
                liveViewModel.requestSeatInfo(String.valueOf(uid));
            }

            @Override
            public void onSelfSeatReleased() {
                initViewModels();
            }

            @Override
            public void onAudienceLeft(long agoraUid, int agoraUidInt) {
                Logger.debug("onAudienceLeave agoraUid = " + agoraUid);
                micSeatManager.hideSeatViews(agoraUidInt);
                linkMicManager.showInviteSlot(agoraUidInt);
                LiveLinkMicData.getInstance().removeLinkMicData(agoraUid);
                if (floatingView != null) {
                    floatingView.setFloatingVisible(isOwnerLive());
                }
            }

            @Override
            public void onUserDetailParsed(long agoraUid, int seatId) {
                Logger.debug("onParseUserDetailInfo agoraUid = " + agoraUid);
                // The invite slot is shown only when the parsed uid equals the owner's RTC uid.
                micSeatManager.loadAnchorDetail(agoraUid, roomOwnerUserId);
                linkMicManager.setInviteSlotVisible(seatId, agoraUid == ownerRtcId);
                if (floatingView != null) {
                    floatingView.setFloatingVisible(isOwnerLive());
                }
            }

            @Override
            public void onAudioStateChanged(int seatId, int state) {
                micSeatManager.setSeatMuteVisible(seatId, state);
            }

            @Override
            public void onHostJoined(int state) {

            }

            @Override
            public void onTakeSeatRequested() {

            }
        });

        chatControl.setBottomListener(new LiveBottomBar.BottomBarListener() {
            // The two bottom-bar actions open the wish-list entry or send a flower to the room
            // owner. The flower needs giftsHandler to exist.
            @Override
            public void onPrimaryAction() {
                dialogManager.showWishListEntry();
            }

            @Override
            public void onSecondaryAction() {
                if (giftsHandler != null)
                    giftsHandler.sendFlower(roomOwnerUserId, "0");
            }
        });
    }

    @Override
    public void onNoticeShown(String notice) {
        if (giftsHandler != null) {
            giftsHandler.sendFlower(notice, "0");
        }
    }

    @Override
    protected void onGiftBean(GiftBean.ListBean item) {
        super.onGiftBean(item);
        if (giftView != null && giftView.isWishListMode() && giftsHandler != null) {
            ArrayList<UserDetailBean> linkMicData = LiveLinkMicData.getInstance().getLinkMicData();
            if (linkMicData != null) {
                String anchorName = "";
                int isShadow = 0;
                for (int i = 0; i < linkMicData.size(); i++) {
                    UserDetailBean bean = linkMicData.get(i);
                    if (bean.getId().equals(roomOwnerUserId)) {
                        anchorName = bean.getName();
                        isShadow = bean.getIs_shadow();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(anchorName)) {
                    SendGiftBean bean = giftsHandler.buildSendGiftBean(item.getId(), item.getUrl(), item.getIcon(), item.getName(), item.is_avg_view, anchorName, roomOwnerUserId, isShadow, 1, false);
                    giftView.showGift(null, bean);
                }
            }
        }
    }

    @Override
    public void onLiveEnded(CustomLiveEndAttachment attachment) {
        if (!TextUtils.equals(chatRoomId, attachment.getSessionId())) {
            return;
        }
        if (Integer.parseInt(attachment.getRid()) != liveId) {
            return;
        }
        if (isRoomOwner) {
            if (attachment.getType() == 2) {
                IKnowDialog anchorDelayTipDialog = new IKnowDialog(requireActivity(), this.getText(R.string.network_error_exit_open_live_again).toString());
                anchorDelayTipDialog.setListener(new AnimationCallback() {
                    @Override
                    public void onStop() {
                        finishHostActivity();
                    }

                    @Override
                    public void onStart() {
                    }
                });
                anchorDelayTipDialog.show();
            } else {
                endLiveWithType(attachment.getType(), attachment.getBan_reason());
            }
        } else {
            endLiveWithType(attachment.getType(), attachment.getBan_reason());
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. On confirm it is dismissed first.
     * Then isExit closes the activity; without isExit the owner ends the live and an audience
     * member stays.
     */
    private void showTipsDialog(String content, boolean isExit) {
        final TipsDialogFragment dialog = TipsDialogFragment.newInstance(false);
        dialog.setCancelable(false);
        dialog.setContent(content);
        dialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (isExit) {
                    finishHostActivity();
                } else {
                    if (isRoomOwner) {
                        initViewModels();
                    }
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    /**
     * Ends the live with type 0 and no ban reason. It is used by the seat-released, tip-dialog and
     * seat-leave paths.
     */
    private void initViewModels() {
        endLiveWithType(0, null);
    }

    /**
     * destroyLiveRoom always runs first. The owner opens the end screen with the ban reason, or
     * the live_end text when the reason is null or empty, as with the type 0 call from
     * initViewModels. An audience member gets liveEnded set and AudienceEndFragment placed in the
     * end container. commitAllowingStateLoss is used when the fragment is not resumed, because a
     * plain commit after state saving throws IllegalStateException.
     */
    private void endLiveWithType(int type, String banReason) {
        destroyLiveRoom();
        if (isRoomOwner) {
            AnchorLiveEndActivity.start(requireActivity(), TextUtils.isEmpty(banReason) ? this.getText(R.string.live_end).toString() : banReason, liveId, liveTab, type);
            finishHostActivity();
        } else {
            this.liveEnded = true;
            audienceEndContainer.setVisibility(View.VISIBLE);
            AudienceEndFragment audienceEndFragment = AudienceEndFragment.newInstance(roomOwnerUserId, this.getText(R.string.live_end).toString(), liveId, 1, 0);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_live_audience_end, audienceEndFragment, "AudienceEndFragment");
            if (isResumed()) {
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Pushes the top bar down by the status-bar height. The cast requires the bar's parent to be a
     * ConstraintLayout, otherwise it throws ClassCastException.
     */
    private void setupLiveRoom() {
        View topBarView = findView(R.id.rl_live_top);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topBarView.getLayoutParams();
        layoutParams.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
        topBarView.setLayoutParams(layoutParams);
    }

    @Override
    public void onRoomEntered(String message, String causeName) {
        super.onRoomEntered(message, causeName);

        if (giftsHandler != null) {
            giftsHandler.registerObservers(getViewLifecycleOwner());
        }
    }

    @Override
    protected void onRoomCleared() {
        if (giftsHandler != null) {
            giftsHandler.unregisterObservers(getViewLifecycleOwner());
        }
        if (audienceManager != null) {
            audienceManager.resetAllSeats();
        }
        if (danmuView != null) {
            danmuView.stopDanmu();
        }
        firstJoin = true;
        messageManager.startDrain();
        micSeatManager.release();
        linkMicManager.resetView();
        chatControl.cancelTimer();
        giftView.clearAll();
        if (doubleHitLayout != null) {
            doubleHitLayout.hide();
        }
        releaseTimer();
    }

    @Override
    protected void onSeatListUpdated(LiveSeatList data) {
        audienceManager.onSeatListChanged(data);
    }

    @Override
    protected void onRtmLoginChanged(boolean state) {
        super.onRtmLoginChanged(state);

        Logger.info("onJoinRtmSuccess success=" + state);
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        Logger.debug("onRtmMemberJoined====");
        if (TextUtils.equals(channelName, member.getChannelId())) {
            micSeatManager.loadOnlineUsers(true);
        }
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        Logger.debug("onRtmMemberLeft====" + channelName + "----" + member.getChannelId());
        if (TextUtils.equals(channelName, member.getChannelId())) {
            micSeatManager.loadOnlineUsers(true);

            messageManager.removeUsersOnAttrChange(member.getUserId());
        }
    }

    @Override
    protected void onChatRoomEntered(boolean success) {
        super.onChatRoomEntered(success);

        Logger.debug("onJoinChatRoomSuccess success=" + success + ": mIsSetup=" + mIsSetup + "; mLinkMicManager=" + linkMicManager);
        if (success && linkMicManager != null) {
            if (!mIsSetup) return;
            floatingView.showInvitations(isRoomOwner, (ViewGroup) findView(R.id.frag_live_new_root));

            linkMicManager.showPanel();
            chatControl.show4();
            chatControl.setRoleType(userLevel);
            chatControl.setLiveSource(userNobleId);
            chatControl.setSourceTag(guardFlag);
            chatControl.setLinkMicState(shadowFlag);

            messageManager.bindChatRoom(requireActivity(), rootView, chatRoomId, isRoomOwner);

            // TextUtils.equals is null-tolerant, so a null isSuper counts as not super. Only
            // non-super users announce their entry to the room.
            boolean validType = TextUtils.equals(isSuper, "1");
            if (!validType) {
                Logger.debug(userLevel + "***" + userNobleId + "***" + userNobleCarUrl + "***" + guardFlag);
                messageManager.sendMemberInMessage(userLevel, userNobleId, userNobleCarUrl, guardFlag, shadowFlag, jumpType, giftName, redPacketOwnerName);
            }
        }
    }

    @Override
    public void onMessageReceived(ChatRoomMessage message) {
        if (isActivityUnavailable()) {
            return;
        }
        if (message.getAttachment() instanceof ChatRoomMemberInAttachment) {
            ChatRoomMemberInAttachment attachment = (ChatRoomMemberInAttachment) message.getAttachment();
            if (attachment.getUserNobleId() > 1 || attachment.getUserLevel() >= 11 || TextUtils.equals(attachment.getIsGuard(), "1")) {
                effectsView.showMemberEnter(attachment);
            }
        }
        messageManager.enqueueMessage(message);

        if (message.getFromAccount().equals(AppFacade.getAccountId())) {
            return;
        }
        if (danmuView != null) {
            danmuView.showRemoteDanmu(message);
        }
    }

    @Override
    public void onUserOpenNoble(String content) {
        Logger.info("onUserOpenNoble content=>" + content);
        JSONObject object = JSON.parseObject(content);
        effectsView.showNoticeMessage(object);
    }

    @Override
    public void onServerRechargeSuccess(String message) {
        JSONObject object = JSON.parseObject(message);
        if (object.containsKey("allow_chat") && object.containsKey("comment_limit")) {
            chatControl.setRoomType(object.getIntValue("allow_chat"));
            chatControl.setTipStyle(object.getIntValue("comment_limit"));
        }
    }

    @Override
    public void onRoomManagerChanged(String userId, int roleFlag) {
        if (TextUtils.equals(userId, AppFacade.getAccountId())) {
            if (chatControl != null) {
                chatControl.setSendFlag(roleFlag);
                if (roleFlag == 1) {
                    if (dialogView != null && dialogView.isShowing()) dialogView.dismiss();
                    dialogView = new BecomeManagerPromptDialog(requireActivity());
                    dialogView.show();
                }
            }
        }
    }

    @Override
    public void onUserGiftGlobalMessage(String body) {
        Logger.info("onUserGiftGlobalMessage = " + body);
        JSONObject object = JSON.parseObject(body);
        effectsView.showGiftMessage(object, isOwnerLive());
    }

    @Override
    public void onLiveHourListTop1Reward(String message) {
        Logger.info("onLiveHourListTop1Reward = " + message);
    }

    @Override
    public void onLiveHourListTop23Reward(String message) {
        Logger.info("onLiveHourListTop23Reward = " + message);
    }

    @Override
    public void onVideoCallInvite(JSONObject object) {

    }

    @Override
    public void onVideoCallAnswer(JSONObject object) {

    }

    @Override
    public void onVideoCallCancel(JSONObject object) {

    }

    @Override
    public void onVideoCallTime(JSONObject object) {

    }

    @Override
    public void onVideoCallServerCancel(JSONObject object) {

    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject object) {

    }

    @Override
    public void onFlowerNotEnough(String message) {

    }

    @Override
    public void onFlowerNotEnoughHangup(String message) {
    }

    @Override
    public void onLiveOutOfTimeHint(String content) {
        JSONObject object = JSON.parseObject(content);
        if (object != null && object.containsKey("text_msg")) {
            IKnowDialog tipDialog = new IKnowDialog(requireActivity(), object.getString("text_msg"));
            tipDialog.show();
        }
    }

    @Override
    public void onVoiceVideoViolation(JSONObject object) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
        Logger.info("onRtcJoinChannelSuccess channel=" + channel + ": uid=" + uid);
        FileLogger.write("登录rtc 成功 channel=" + channel + ": uid=" + uid);
        mJoinRtcSuccess = true;

        if (audienceManager != null) {
            audienceManager.setOwnerRtcUid(ownerRtcId);
        }

        runOnUiThreadIfActive(() -> restoreMediaState());
    }

    private void restoreMediaState() {
        audienceManager.restoreSeats();
    }

    @Override
    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        Logger.info("onRtcFirstRemoteVideoFrame===>" + uid + ": width=" + width + ": height=" + height);
        FileLogger.write("onRtcFirstRemoteVideoFrame===>" + uid + ": width=" + width + ": height=" + height);
        runOnUiThreadIfActive(() -> onRemoteFrameRendered(uid));
    }

    private void onRemoteFrameRendered(long uid) {
        audienceManager.releaseSeatByUid(uid);
        if (!isRoomOwner) {
            startElapsedTimer();
        }
        if (funcView != null) {
            funcView.showRechargeGiftDialog();
        }
    }

    // No base hook dispatches this.
    public void onRtcStateChanged(int state, int reason, int elapsed) {
        syncShadowState();
    }

    // No base hook dispatches this.
    protected void onRtcRecovered() {
        syncShadowState();
    }

    /**
     * Both onRtcStateChanged and onRtcRecovered end here, and the seat controller then cancels the
     * seat mute on the UI thread.
     */
    private void syncShadowState() {
        runOnUiThreadIfActive(() -> {
            resumeMediaState();
        });
    }

    private void resumeMediaState() {
        audienceManager.cancelSeatMute();
    }

    private void loadRedPacketList(long uid) {
        audienceManager.checkGuestJoined(uid);
    }

    @Override
    public void onUserJoined(long uid, int elapsed) {
        runOnUiThreadIfActive(() -> loadRedPacketList(uid));
        super.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(final long uid, int reason) {
        super.onUserOffline(uid, reason);
        runOnUiThreadIfActive(() -> removeAudienceView(uid, reason));
    }

    private void removeAudienceView(long uid, int reason) {
        if (audienceManager.onRtcUserOffline(uid, reason)) {
            userSpeakCounts.remove(Long.valueOf(uid));
            remoteVideoFrameCounts.remove(Long.valueOf(uid));
        }
    }

    // No base hook dispatches this.
    protected void onLocalAudioChanged(boolean audioMuted, long uid) {
        audienceManager.updateLocalAudio(audioMuted, uid);
    }

    // No base hook dispatches this.
    protected void onUserReconnected(long uid) {
        audienceManager.updateLocalAudio(true, uid);
    }

    @Override
    protected void onSeatStateChanged(boolean isEmpty, int seatIndex) {

    }

    @Override
    protected void onSeatOccupancyChanged(boolean isEmpty, long uid) {
        // One-to-one applications are not used in this room.
    }

    @Override
    protected void onAudienceChanged(boolean audioMuted, long uid) {
        audienceManager.onRemoteAudioStateChanged(audioMuted, uid);
    }

    @Override
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {
        runOnUiThreadIfActive(() -> onVolumeChanged(uid, txQuality, rxQuality));
    }

    private void onVolumeChanged(long uid, int volume, int type) {
        if (volumeIndicator != null) {
            volumeIndicator.updateNetworkStatus(uid, volume, type, isRoomOwner, sentBitrate);
        }
    }

    @Override
    public void onKickOut(ChatRoomKickOutEvent chatRoomKickOutEvent) {
        Logger.debug("onChatRoomKickOut");
        ToastUtils.show((Object) this.getText(R.string.you_have_been_kick_out).toString());
        finishHostActivity();
    }

    @Override
    public void onDisconnectMic(String msg) {
        JSONObject object = JSON.parseObject(msg);
        if (object.containsKey("rid") && liveId == Integer.parseInt(object.getString("rid"))) {
            if (!isRoomOwner) {
                Logger.debug(msg + ": mIsApplyAudience==");
                linkMicManager.quitLinkMic();
            }
        }
    }

    @Override
    public void onJoinQueue(String content, String avatar) {
        // Someone joined the link-mic queue.
        linkMicManager.onRoomMessage(content, avatar);
    }

    @Override
    public void onExitQueue(String message) {
        linkMicManager.onRoomMessage(message);
    }

    @Override
    public void onNotifyUserMicMute(String userId) {
        audienceManager.setSeatMuted(true);
    }

    @Override
    public void onNotifyUserCancelMicMute(String userId) {
        audienceManager.setSeatMuted(false);
    }

    @Override
    protected void onRtcConnectFail() {
        Logger.info("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        showTipsDialog(getString(R.string.live_network_error_audience), true);
    }

    @Override
    protected void onRtcReconnectJoinSuccess() {
        super.onRtcReconnectJoinSuccess();
        Logger.info("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        audienceManager.releaseStaleSeats(liveSettings().getProfile().getAgoraUid());
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight) {
        if (messageManager != null) {
            micSeatManager.setTopBarStyle(visible, keyboardHeight);
            dialogManager.animateWishIcon(visible, keyboardHeight);
            effectsView.shiftAdmissionView(visible, keyboardHeight);
            messageManager.setListTranslation(visible, keyboardHeight);
            chatControl.showInputBar(visible, keyboardHeight);
        }
    }

    @Override
    public boolean isOwnerLive() {
        if (audienceManager != null) {
            return audienceManager.hasOnSeatUser();
        }
        return false;
    }

    @Override
    public boolean isCallTypeAllowed(int index) {
        if (audienceManager != null) {
            return audienceManager.isGuestSeatOccupied(index);
        }
        return super.isCallTypeAllowed(index);
    }

    @Override
    public boolean isSeatOccupiedBy(long uid) {
        if (audienceManager != null) {
            return audienceManager.isUidOnSeat(uid);
        }
        return super.isSeatOccupiedBy(uid);
    }

    @Override
    public long getOwnerUid() {
        if (audienceManager != null) {
            return audienceManager.getLastSeatTime();
        }
        return super.getOwnerUid();
    }

    @Override
    public void onGiftReceived(GiftAttachment attachment) {
        giftView.onGiftReceived(attachment);
    }

    @Override
    protected void onRemoteVideoChanged(boolean audioMuted, long uid) {

    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onAudienceHangup(HangupAudienceAttachment attachment) {
        if (TextUtils.equals(attachment.getUid(), AppFacade.getAccountId())) {
            boolean closeAudience = false;
            linkMicManager.cancelLinkMic(closeAudience, 2);
        } else {
            long agoraUid = Long.parseLong(attachment.getUnique_id());
            audienceManager.onRtcUserOffline(agoraUid, 0);
        }
    }


    @Override
    public void onOnlineUsersUpdated(LiveOnlineUserAttachment attachment) {
        micSeatManager.loadOnlineUsers(false);
    }

    @Override
    protected void onAidEvent(int aid) {
        // The host picked an application in the apply list: invite that applicant.
        linkMicManager.inviteAudience(aid);
    }

    @Override
    protected void onSeatUpdateEvent() {
        linkMicManager.cancelLinkMic(false, 1);
    }

    @Override
    protected void onNameEvent(String name) {
        // "@" from a user card.
        chatControl.mentionUser(name);
    }

    @Override
    protected void onCallInfoEvent(MsgEvent event) {
        micSeatManager.handleFollowEvent(event);
    }

    @Override
    protected void onRoomEvent(MsgEvent event) {
        boolean isValidType = TextUtils.equals(isSuper, "1");
        if (!isValidType && event.getIsShadow() == 1) return;

        boolean isCurrentUser = TextUtils.equals(event.getUserId(), AppFacade.getAccountId());
        boolean isLinkingUser = false;

        for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
            if (TextUtils.equals(event.getUserId(), LiveLinkMicData.getInstance().getLinkMicData().get(i).getId())) {
                isLinkingUser = true;
            }
        }
        micSeatManager.showUserCardDialog(event.getUserId(), isCurrentUser, isLinkingUser);
    }

    @Override
    protected void onOtherEvent(MsgEvent event) {
        if (funcView != null) funcView.setUserMute(event.getUserId(), event.getTime(), liveId);
    }

    @Override
    protected void onChatRoomClosedEvent() {
        finishHostActivity();
    }

    @Override
    protected void onRoomRefresh() {
        rejoinRtmClient();
    }

    @Override
    protected void onNoticeEvent(MsgEvent event) {
        chatControl.sendGiftToMics(event.getUserId(), event.getUserDetailDatas(), 1, event.isAnchor());
    }

    @Override
    protected void onRoomSwitch() {
        Logger.debug("showGiftBox");
        chatControl.sendGiftToMics("", LiveLinkMicData.getInstance().getLinkMicData(), 0, false);
    }

    @Override
    protected void onMessageTextReceived(int isLuck, String linkUrl) {
        LiveActivitiesDialogFragment dialogFragment = new LiveActivitiesDialogFragment(linkUrl + "?isLuck=" + isLuck, roomOwnerUserId, String.valueOf(liveId));
        dialogFragment.show(getChildFragmentManager(), "liveActivitiesDialogFragment");
    }

    @Override
    protected void onRoomStatusEvent(MsgEvent event) {
        if (event.isAnchor()) {
            audienceManager.setSeatMuted(!event.isBooleanResult());
        } else {
            if (event.isBooleanResult()) {
                CustomNotificationSender.getInstance().sendPushMicNotification(chatRoomId, event.getUserId(), 0L, PushMicNotificationType.ANCHOR_NOTICE_USER_CANCEL_MUTE.getCode());
            } else {
                CustomNotificationSender.getInstance().sendPushMicNotification(chatRoomId, event.getUserId(), 0L, PushMicNotificationType.ANCHOR_NOTICE_USER_SET_MUTE.getCode());
            }
        }
    }

    @Override
    protected void onGiftEvent(MsgEvent event) {
        audienceManager.releaseMySeat();
        chatControl.setBeautyVisible(true);
        linkMicManager.resetApplyState();
    }

    @Override
    protected void onInviteEvent(MsgEvent event) {
        audienceManager.setSeatMuted(!event.isBooleanResult());
    }

    @Override
    public void onMicStateChanged(boolean anchor) {
        if (anchor) {
            if (elapsedSeconds < 5 * 60 || micSeatManager.anchorFollowed) {
                finishHostActivity();
            } else {
                showCloseRoomFollowTips();
            }
        } else {
            linkMicManager.onCloseClick();
        }
    }

    @Override
    protected void onSeatLeaveEvent() {
        if (isRoomOwner) {
            initViewModels();
        } else {
            finishHostActivity();
        }
    }

    private void showCloseRoomFollowTips() {
        // The listener is set right after show. Close leaves the room, and follow asks the seat
        // overlay to follow the anchor.
        CloseRoomFollowTipsDialog closeRoomFollowTipsDialog = new CloseRoomFollowTipsDialog(anchorAvatar, anchorName);
        closeRoomFollowTipsDialog.show(getChildFragmentManager(), "CloseRoomFollowTipsDial");
        closeRoomFollowTipsDialog.setListener(new CloseRoomFollowTipsDialog.CloseRoomFollowListener() {
            @Override
            public void onCloseClick() {
                finishHostActivity();
            }

            @Override
            public void onFollowClick() {
                micSeatManager.attentionAnchor();
            }
        });
    }

    // Counts watched seconds once per second (480 ticks), then runs the follow-up check.
    private void startElapsedTimer() {
        releaseTimer();
        // intervalRange emits 1 through 480, the first at once and then one per second. observeOn
        // moves each tick and the completion onto the main thread. After the 480th tick,
        // startCallForegroundService runs, and the completion does not fire if releaseTimer
        // disposes first.
        timerDisposable = io.reactivex.Flowable.intervalRange(1L, 480L, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) l -> onElapsedSecond(l))
                .doOnComplete(() -> startCallForegroundService())
                .subscribe();
    }

    /**
     * The emitted value is not read, and each tick adds exactly one second.
     */
    private void onElapsedSecond(Long l) throws Exception {
        elapsedSeconds = elapsedSeconds + 1;
    }

    /**
     * Returns early if the activity or context is gone. Otherwise it goes on to
     * stopCallForegroundService, which checks whether a gift was sent in this room.
     */
    private void startCallForegroundService() {
        if (isActivityUnavailable()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        stopCallForegroundService();
    }

    private void stopCallForegroundService() {
        // Sends the saved access token and the room id. A request error shows nothing.
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.request(ApiUrls.BASE_URL + ApiUrls.ROOM_HAS_GIFT)
                .addParam("access_token", token).addParam("rid", "" + liveId))
                .requestResult(new HttpCallback2<HasSendGiftBean>() {
                    @Override
                    public void onSuccess(HasSendGiftBean liveEndInfoBean) {
                        showSendFlowerDialog(liveEndInfoBean);
                    }

                    public void showSendFlowerDialog(HasSendGiftBean liveEndInfoBean) {
                        // Only status 0 opens the flower dialog. Sending from it posts a flower to
                        // the owner through the bottom bar and then closes the dialog.
                        int status = liveEndInfoBean.getStatus();
                        if (status == 0) {
                            SendFlowerDialog sendFlowerDialog = new SendFlowerDialog(requireContext(), anchorAvatar, anchorName);
                            sendFlowerDialog.show();
                            sendFlowerDialog.setOnSendFlowerListener(() -> sendFlowerAndDismiss(sendFlowerDialog));
                            sendFlowerDialog.setCanceledOnTouchOutside(true);
                        }
                    }

                    private void sendFlowerAndDismiss(SendFlowerDialog sendFlowerDialog) {
                        chatControl.sendFlower(roomOwnerUserId, false);
                        sendFlowerDialog.dismiss();
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * The field is not cleared. Disposing an already disposed Disposable has no effect, so both
     * onRoomCleared and onDestroy may call this.
     */
    private void releaseTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_live;
    }

    // No base hook dispatches this.
    protected void onLinkMicStart() {
        micSeatManager.onLinkMicEnd();
    }

    // No base hook dispatches this.
    protected void onLinkMicEnd() {
        micSeatManager.onLinkMicClosed();
    }

    @Override
    protected void onCallActionEvent(MsgEvent event, int shieldType) {
        if (funcView != null) funcView.sendLiveMessage(event.getUserId(), shieldType, liveId);
    }


    @Override
    protected void onPublicChatOptionChanged() {
        micSeatManager.setGroupLayoutVisible(false);
    }

    @Override
    protected void onRefreshEvent(MsgEvent event) {
        micSeatManager.setGroupLayoutVisible(event.isBooleanResult());
    }

    @Override
    protected void onJoinEvent(MsgEvent event) {
        micSeatManager.loadOnlineUsers(false);
    }

    @Override
    protected void onFinishLiveEvent(MsgEvent event) {
        super.onFinishLiveEvent(event);
    }

    @Override
    public void onModeChanged(int mode) {
        audienceManager.releaseMySeat();
        chatControl.setBeautyVisible(true);
    }

    @Override
    public void onLoadStart() {
        chatControl.setBeautyVisible(false);
        audienceManager.leaveOwnSeat();
    }

    @Override
    public void onChatRoomMessage(ChatRoomMessage chatRoomMessage) {
        if (chatRoomMessage.getMsgType() == MsgTypeEnum.text) {
            if (danmuView != null) {
                danmuView.showDanmu(chatRoomMessage, userNobleId, isSuper, shadowFlag, liveSettings().getProfile().getUserName());
            }
        }
        messageManager.enqueueMessage(chatRoomMessage);
    }

    @Override
    public void onImMessage(IMMessage message) {
        chatControl.sendChatMessage(message);
    }

    @Override
    public void onLoadFinish() {
        micSeatManager.onLinkMicEnd();
    }

    @Override
    public void onUserLeft2(String userId) {
        micSeatManager.removeChatRoomUser(userId);
    }

    @Override
    public void onUserJoined2(String userId) {
        micSeatManager.addChatRoomUser(userId);
    }

    @Override
    public void onUserKicked2(String userId) {
        micSeatManager.removeChatRoomUser(userId);
    }

    @Override
    public void onRefresh() {
        if (chatControl != null) {
            chatControl.show4();
        }
    }

    @Override
    public void onRawMessage(PeerMessageData dto) {
        if (messageHandler != null) {
            messageHandler.parseWishList(dto.messageJson);
        }
    }

    // No RTM message type is dispatched here yet.
    public void onUserUpgrade(PeerMessageData.PeerMessage peerMessage) {
        Logger.debug("onUserUpgrade == " + new Gson().toJson(peerMessage));
        // Levels of 6 or more show the level-up effect, so 6 shows and 5 does not. The stored
        // userLevel and both seat-facing helpers change only when the upgrade belongs to another
        // account.
        if (peerMessage != null && peerMessage.getLevelDetail() != null) {
            if (peerMessage.getLevelDetail().getUserLevel() >= 6) {
                effectsView.showLevelUp(peerMessage.getLevelDetail());
            }
            boolean isCurrentUser = TextUtils.equals(peerMessage.getLevelDetail().getUserId(), UserSession.getInstance().getAccount());
            if (!isCurrentUser) {
                userLevel = peerMessage.getLevelDetail().getUserLevel();
                micSeatManager.setUserLevel(userLevel);
                chatControl.setRoleType(userLevel);
                userLevel = peerMessage.getLevelDetail().getUserLevel();
            }
        }
    }

    // No RTM message type is dispatched here yet.
    public void onChangeGuard(PeerMessageData.PeerMessage peerMessage) {
        Logger.debug("onChangeGuard == " + new Gson().toJson(peerMessage));
        // guardFlag becomes "1" only when the new guard is this account, else "0". Bottom bar,
        // seat overlay and gift handler all receive the new value.
        boolean isGuard = TextUtils.equals(peerMessage.getNew_guard_uid(), AppFacade.getAccountId());
        if (isGuard) {
            guardFlag = "1";
        } else {
            guardFlag = "0";
        }
        chatControl.setSourceTag(guardFlag);
        micSeatManager.setIsGuard(guardFlag);
        if (giftsHandler != null) {
            giftsHandler.setPrivilegeFlag(guardFlag);
        }
    }

    @Override
    protected void showLiveEndedTip(String closeReason) {
        audienceEndContainer.setVisibility(View.VISIBLE);
        AudienceEndFragment audienceEndFragment = AudienceEndFragment.newInstance(roomOwnerUserId, closeReason, liveId, 1, 0);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_live_audience_end, audienceEndFragment, "AudienceEndFragment");
        if (isResumed()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Sends only the access token. A flagged reply shows its message and updates the remaining
     * count, and errors are dropped.
     */
    private void rejoinRtmClient() {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.request(ApiUrls.BASE_URL + ApiUrls.ROOM_SHARE_COUNT).addParam("access_token", token))
                .requestResult(new HttpCallback2<ShareLiveResultBean>() {
                    @Override
                    public void onSuccess(ShareLiveResultBean bean) {
                        handleShareResult(bean);
                    }

                    public void handleShareResult(ShareLiveResultBean bean) {
                        if (bean.isFlag()) {
                            ToastUtils.show((Object) bean.getMsg());
                            if (chatControl != null) {
                                chatControl.setSurplusNum(bean.getSurplus_num());
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        Logger.debug("onDestroyView==>");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy==>");
        super.onDestroy();
        if (micSeatManager != null) {
            micSeatManager.clearRoom();
        }
        if (giftsHandler != null) {
            getLifecycle().removeObserver(giftsHandler);
        }
        if (effectsView != null) {
            getLifecycle().removeObserver(effectsView);
        }
        if (danmuView != null) {
            getLifecycle().removeObserver(danmuView);
        }
        if (funcView != null) {
            getLifecycle().removeObserver(funcView);
        }
        if (giftView != null) {
            getLifecycle().removeObserver(giftView);
        }
        if (floatingView != null) {
            getLifecycle().removeObserver(floatingView);
        }
        if (activitiesView != null) {
            getLifecycle().removeObserver(activitiesView);
        }
        if (chatControl != null) {
            chatControl.cancelTimer();
        }
        releaseTimer();
    }

    @Override
    protected void exitPage() {
        if (giftsHandler != null && giftsHandler.isShowing()) {
            giftsHandler.dismissPanel();
        } else if (micSeatManager != null) {
            micSeatManager.showExitDialog();
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isGlobalLayoutEnabled() {
        return true;
    }

    @Override
    public void onUserGiftGlobal(JSONObject object) {
    }

    @Override
    protected void onUserEvent(String userId) {
    }

    @Override
    public void onHourListTop1Reward(JSONObject object) {
    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage peerMessage) {
    }

}
