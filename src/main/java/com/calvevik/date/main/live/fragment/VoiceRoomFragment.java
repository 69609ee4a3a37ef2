/*
 * Runs a voice-room live screen: it builds a set of helper controllers over the layout and routes
 * the base class's hooks and the RTC, RTM and chat-room callbacks to them. initView creates the
 * top bar, bottom bar, danmaku, chat sender, gift, effects, floating, wish-list and red-packet
 * helpers, and the gift panel last; later hooks use them, and many do so without null checks. Seat
 * actions go through liveViewModel (leaveSeat, updateSeatStatus, inviteToSeat, requestSeatInfo),
 * and each success is mirrored on the VoiceRoomHostPanel. Inherited room fields such as liveId,
 * isRoomOwner, guardFlag and userLevel are pushed into the controllers again by onLiveRoomSetup.
 * Ending the room goes through endLive, which opens an end page for the owner or an in-place end
 * fragment for viewers.
 */
package com.calvevik.date.main.live.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.CloseRoomFollowTipsDialog;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.OtherUserInfoDialog;
import com.calvevik.date.dialog.SendFlowerDialog;
import com.calvevik.date.dialog.ShadowUserInfoDialog;
import com.calvevik.date.dialog.VoiceSeatDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.AnchorLiveEndActivity;
import com.calvevik.date.main.live.base.LiveRoomFragment;
import com.calvevik.date.main.live.bean.HasSendGiftBean;
import com.calvevik.date.main.live.bean.HourListCountTopClickBean;
import com.calvevik.date.main.live.bean.RedPacketData;
import com.calvevik.date.main.live.bean.RedPacketListBean;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.BecomeManagerPromptDialog;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.fragment.room.base.LiveRoomStatusProvider;
import com.calvevik.date.main.live.view.HourListRewardManager;
import com.calvevik.date.main.live.view.LiveActivitiesImpl;
import com.calvevik.date.main.live.view.LiveChatMessageSender;
import com.calvevik.date.main.live.view.LiveBottomBarController;
import com.calvevik.date.main.live.view.LiveEffectsImpl;
import com.calvevik.date.main.live.view.LiveFloatingImpl;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.LiveRoomDanmuImpl;
import com.calvevik.date.main.live.view.LiveTopBarView;
import com.calvevik.date.main.live.view.LiveWishListPanel;
import com.calvevik.date.main.live.view.RedPacketView;
import com.calvevik.date.main.live.view.VoiceRoomHostPanel;
import com.calvevik.date.main.live.viewmodel.RedPacketViewModel;
import com.calvevik.date.main.live.wishlist.WishListPresenter;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.IntervalTimer;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xujiaji.dmlib2.widget.DMSurfaceView;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 语音房
 */
public class VoiceRoomFragment extends LiveRoomFragment implements LiveRoomCallback, LiveRoomStatusProvider {
    /**
     * Created in initView with an empty listener and registered as a lifecycle observer until
     * onDestroy removes it.
     */
    private LiveFuncImpl funcImpl;
    private LiveGiftImpl giftImpl;//礼物发送 单送 连送 观察者
    /**
     * Created by initGiftPanel, the last step of initView, so it is null before then; that is why
     * most users of it check for null.
     */
    private GiftsHandle giftsHandle;//礼物加载面板 发送礼物
    private LiveEffectsImpl effectsImpl;
    private LiveActivitiesImpl activitiesImpl;
    private LiveFloatingImpl floatingImpl;

    /**
     * Shows the hour-list top-1 reward popup from onHourListTop1Reward.
     */
    private HourListRewardManager entertainmentPanel;

    private ClearScreenLayout clearScreenLayout;
    /**
     * Bottom bar. It receives the same user attributes in initView and again in onLiveRoomSetup,
     * so a room change or a noble-level rise reaches it.
     */
    private LiveBottomBarController rtcController;
    /**
     * Top bar. It handles exiting, following, user cards, online-user and reward lists, and the
     * hour list.
     */
    private LiveTopBarView seatController;
    private LiveRoomDanmuImpl danmuImpl;
    private LiveChatMessageSender messagePanel;

    /**
     * Makes the current user's first own enter effect wait 2 seconds. onRoomCleared sets it back
     * to true, so the next room delays it again.
     */
    private boolean isFirstRun = true;
    private DoubleHitLayout doubleHitLayout; //双击送礼物
    private VoiceRoomHostPanel hostPanel;
    private FrameLayout audienceEndContainer;
    private RedPacketView redPacketView;
    /**
     * Started when the RTC channel is joined, with 60 and a callback that reloads the hour list;
     * onRoomCleared stops it.
     */
    private IntervalTimer countdownTimer;

    /**
     * Kept so that a prompt still showing is dismissed before a new one is opened.
     */
    private BecomeManagerPromptDialog managerDialog;

    /**
     * Counted up once per tick of the viewer timer. onMicStateChanged compares it with 5 * 60 to
     * decide whether to offer the follow prompt before leaving.
     */
    private long elapsedSeconds = 0;
    /**
     * Handle of the running viewer timer, so a restart or onDestroyView can dispose of it.
     */
    private Disposable timerDisposable;
    /**
     * Wish-list panel and its banner; its banner is started in onResume, paused in onStop and
     * destroyed in onDestroyView.
     */
    private LiveWishListPanel livePanelManager;
    /**
     * Loads and parses wish-list data into livePanelManager; onDestroy destroys it.
     */
    private WishListPresenter liveMessageHandler;

    @Override
    protected void onLayoutReady() {
        // The base class runs first. The view work is skipped once the fragment has no context.
        super.onLayoutReady();
        if (getContext() == null) {
            return;
        }
        adjustTopBarMargin();
    }

    /**
     * Moves the top bar below the status bar by setting its top margin to the status-bar height.
     * The cast needs rl_live_top to sit in a ConstraintLayout; any other parent throws
     * ClassCastException.
     */
    private void adjustTopBarMargin() {
        View view = findView(R.id.rl_live_top);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes true under "is_personal_live" to preferences each time the fragment is created.
        PreferenceStore.putBoolean("is_personal_live", true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views are looked up before the controllers are built, because most of the constructors
        // take hostPanel, clearScreenLayout or rootView.
        clearScreenLayout = (ClearScreenLayout) findView(R.id.voice_live_layout_clear);
        audienceEndContainer = (FrameLayout) findView(R.id.fragment_personal_live_audience_end);
        hostPanel = (VoiceRoomHostPanel) findView(R.id.recycle_voice_seat);
        seatController = new LiveTopBarView(requireActivity(), rootView, clearScreenLayout, isRoomOwner, teamId, liveId, chatRoomId, roomOwnerUserId, isSuper, hostPanel, this);
        rtcController = new LiveBottomBarController(requireActivity(), rootView, clearScreenLayout, chatRoomId, isRoomOwner, hostPanel, isSuper, liveId, aid, roomOwnerUserId, ownerRtcId, this, this);
        danmuImpl = new LiveRoomDanmuImpl((DMSurfaceView) findView(R.id.voice_room_danmu_layout), requireContext());
        // Observers added here are removed one by one in onDestroy.
        getLifecycle().addObserver(danmuImpl);
        messagePanel = new LiveChatMessageSender(requireActivity(), chatRoomId, liveId, this);
        giftImpl = new LiveGiftImpl(requireActivity(), rootView, roomOwnerUserId, this);
        // Wish-list mode lets onGiftBean and onGiftSent pass their isWishListMode check and show
        // gifts locally.
        giftImpl.setWishListMode(true);
        getLifecycle().addObserver(giftImpl);
        activitiesImpl = new LiveActivitiesImpl(requireActivity(), rootView, 4, isRoomOwner, roomOwnerUserId, String.valueOf(liveId));
        getLifecycle().addObserver(activitiesImpl);
        floatingImpl = new LiveFloatingImpl(requireActivity(), this);
        getLifecycle().addObserver(floatingImpl);
        // The owner shows the floating view from the start. For others, onBroadcastStateChanged
        // later sets its visibility.
        if (isRoomOwner) {
            floatingImpl.setFloatingVisible(true);
        }
        floatingImpl.showFloatingView(this, (ViewGroup) findView(R.id.fl_live_floating), liveId, true);
        effectsImpl = new LiveEffectsImpl(requireActivity(), rootView, liveId);
        getLifecycle().addObserver(effectsImpl);
        entertainmentPanel = new HourListRewardManager(requireActivity(), liveId, isRoomOwner, getChildFragmentManager());
        countdownTimer = new IntervalTimer();
        // Creates the wish-list panel and presenter. It must run before onLiveRoomSetup, because
        // syncShadowState does nothing while the panel is null.
        setupLiveRoom();
        clearScreenLayout.bindViews(findView(R.id.iv_date_live_wish_list), findView(R.id.tv_date_live_wish_list_label), findView(R.id.voice_banner), findView(R.id.tv_live_top_members_count), findView(R.id.rv_live_top_gift_members));
        funcImpl = new LiveFuncImpl(requireContext(), isRoomOwner);
        funcImpl.setListener(new LiveFuncImpl.FuncListener() {
        });
        getLifecycle().addObserver(funcImpl);
        // These user attributes seed the bottom bar; onLiveRoomSetup sets the same values again
        // after each setup.
        rtcController.setUserLevel(userLevel);
        rtcController.setVipLevel(userNobleId);
        rtcController.setExtra(guardFlag);
        rtcController.setSourceType(shadowFlag);
        rtcController.setChatRoomRole(allowChat);
        rtcController.setPopupType(commentLimit);
        // The boolean manager flag is encoded as 1 or 0, the same values onRoomManagerChanged
        // passes to setExtraTwo.
        rtcController.setExtraTwo(isManager ? 1 : 0);

        seatController.setUserLevel(userLevel);
        seatController.setUserNobleId(userNobleId);
        seatController.setGuard(guardFlag);
        seatController.setShadow(shadowFlag);
        // The red-packet view model is scoped to this fragment, while initGiftPanel scopes
        // GiftViewModel to the activity so it can be shared.
        redPacketView = new RedPacketView(requireContext(), rootView, ViewModelProviders.of(this).get(RedPacketViewModel.class), roomOwnerUserId, getChildFragmentManager(), this, this);
        getLifecycle().addObserver(redPacketView);

        // Gift panel setup comes last because it needs giftImpl to exist for its callbacks.
        initGiftPanel();
    }

    @Override
    protected void exitPage() {
        // An open gift panel takes the back press and only closes itself; a second press then
        // exits.
        if (giftsHandle != null && giftsHandle.isShowing()) {
            giftsHandle.dismissPanel();
            return;
        }
        // The top bar runs its own exit flow. The base exit is used only when initView has not yet
        // created the top bar.
        if (seatController != null) {
            seatController.exitRoom();
        } else {
            super.exitPage();
        }
    }

    @Override
    protected void onSeatListUpdated(LiveSeatList list) {
        // Seat data is ignored until initView has found the host panel.
        if (hostPanel != null) {
            hostPanel.updateSeats(list);
        }
    }

    @Override
    protected void onRedPacketListLoaded(RedPacketListBean bean) {
        // The base class handles the bean first. A null list leaves the red-packet view unchanged.
        super.onRedPacketListLoaded(bean);
        if (redPacketView != null) {
            List<RedPacketData> list = bean.list;
            if (list != null) {
                redPacketView.showRedPackets(list);
            }
        }
    }

    @Override
    protected void onRoomRefresh() {
        super.onRoomRefresh();
        if (rtcController != null) {
            // A room refresh sends a flower to the owner through the bottom bar with true as its
            // second argument.
            rtcController.sendFlower(roomOwnerUserId, true);
        }
    }

    @Override
    public void onRoomEntered(String channel, String userId) {
        super.onRoomEntered(channel, userId);
        // Marks the host panel as initialised and loads the owner's details before any seat query.
        if (hostPanel != null) {
            hostPanel.setInit(true);
            seatController.loadAnchorDetail(ownerRtcId, roomOwnerUserId);
            long delay = 2000;
            // The owner first puts itself on the host seat and waits 2000 ms before the first
            // seat-info query; a viewer queries at once (delay 0).
            if (isRoomOwner) {
                hostPanel.setSelfOnHostSeat();
            } else {
                delay = 0;
            }
            hostPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The posted query is skipped if the room was torn down during the delay.
                    if (mIsSetup) {
                        liveViewModel.requestSeatInfo(String.valueOf(ownerRtcId));
                    }
                }
            }, delay);
            // Seat events from the panel go to seatEventListener from here on.
            hostPanel.setSeatEvent(seatEventListener);
        }
    }

    @Override
    public void onRoomExited(String channel, String userId) {
        super.onRoomExited(channel, userId);
        if (hostPanel != null) {
            // Frees the host panel's resources when the RTC channel is left.
            hostPanel.release();
        }
    }

    //设置直播间
    private void setupLiveRoom() {
        // The presenter wraps the panel, so parsed wish-list data lands in that panel.
        livePanelManager = new LiveWishListPanel(requireContext(), getChildFragmentManager(), rootView);
        liveMessageHandler = new WishListPresenter(livePanelManager);
    }

    //同步当前直播间
    private void syncShadowState() {
        // Gives the wish-list panel the room id, owner flag and owner id, then loads the list for
        // liveId. It is called from onLiveRoomSetup.
        if (livePanelManager != null) {
            livePanelManager.setWishListType(liveId);
            livePanelManager.setAnchor(isRoomOwner);
            livePanelManager.setAnchorId(roomOwnerUserId);
            liveMessageHandler.loadWishList(liveId);
        }
    }


    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();

        // Top-bar events map onto seat requests; closing the reward view sends a gift through
        // onRoomSwitch.
        seatController.setEventListener(new LiveTopBarView.RoomEventListener() {
            @Override
            public void onRewardClosed() {
                onRoomSwitch();
            }

            @Override
            public void onSeatAction(boolean isBroadcasting, boolean isPrivate, int position) {
                // Arguments are reordered for updateSeatMicState(microphoneEnabled, seatNum,
                // mine): the broadcasting flag selects the mic state, position is the seat and the
                // private flag is "mine".
                updateSeatMicState(isBroadcasting, position, isPrivate);
            }

            @Override
            public void onUserAction(String userId, boolean isSelf, int seatNum, int state) {
                // The state value fills updateSeatState's guardFlag parameter, which is forwarded
                // to hostPanel.hangUp.
                updateSeatState(seatNum, userId, isSelf, state);
            }
        });
        // Bottom-bar actions: refresh shows the wish-list entry, and the flower action sends
        // through the gift handle with "0".
        rtcController.setOnActionListener(new LiveBottomBarController.LiveRoomActionListener() {
            @Override
            public void onRoomRefresh() {
                livePanelManager.showWishListEntry();
            }

            @Override
            public void onFlowerSent() {
                if (giftsHandle != null) {
                    giftsHandle.sendFlower(roomOwnerUserId, "0");
                }
            }

            @Override
            public void onMemberMessageSent(ChatRoomMemberInAttachment attachment) {
                //首次进入延时展示进场特效
                if (TextUtils.equals(attachment.getId(), AppFacade.getAccountId())) {
                    // The first own enter waits 2000 ms and is dropped if the room is no longer
                    // set up by then; later enters play at once.
                    if (isFirstRun) {
                        isFirstRun = false;
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsSetup) {
                                    effectsImpl.showMemberEnter(attachment);
                                }
                            }
                        }, 2 * 1000);
                    } else {
                        effectsImpl.showMemberEnter(attachment);
                    }
                }
            }
        });
    }

    @Override
    public void onMicStateChanged(boolean isOwner) {
        if (isOwner) {
            if (elapsedSeconds >= 5 * 60 && !seatController.followed) {
                showCloseRoomFollowTips();
            } else {
                finishHostActivity();
            }
        } else {
            //下麦
            if (hostPanel.isUserOnSeat(UserSession.getInstance().getAccount())) {
                showCloseRoomConfirm();
            } else {
                //未上麦 退出
                onMicStateChanged(true);
            }
        }
    }

    @Override
    protected void showLiveEndedTip(String content) {
        audienceEndContainer.setVisibility(View.VISIBLE);
        AudienceEndFragment fragment = AudienceEndFragment.newInstance(roomOwnerUserId, content, liveId, 5, 0);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().replace(R.id.fragment_personal_live_audience_end, fragment, "AudienceEndFragment");
        // commit() throws IllegalStateException after the state is saved, so a fragment that is
        // not resumed uses commitAllowingStateLoss.
        if (isResumed()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    private void showCloseRoomConfirm() {
        BaseAlertDialog dialog = new BaseAlertDialog(requireContext(), getString(R.string.is_in_seat_confirm_close_room));
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveText(getString(R.string.confirm));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                // -1 means the current account holds no seat, so the dialog leads straight to the
                // exit path.
                int seatNum = hostPanel.getSeatPositionOfUser(UserSession.getInstance().getAccount());
                if (seatNum != -1) {
                    // When the leave request reports back, the seat is cleared locally and the
                    // leave-room path runs, whatever Boolean comes back.
                    liveViewModel.leaveSeat(seatNum)
                            .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean handResult) {
                                    hostPanel.hangUp(seatNum, AppFacade.getAccountId(), true);
                                    onMicStateChanged(true);
                                }
                            });

                    //刷新麦位
                    hostPanel.hangUp(seatNum, AppFacade.getAccountId(), true);
                } else {
                    onMicStateChanged(true);
                }
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showCloseRoomFollowTips() {
        // Close finishes the host activity; follow lets the top bar follow and then exit.
        CloseRoomFollowTipsDialog dialog = new CloseRoomFollowTipsDialog(anchorAvatar, anchorName);
        dialog.show(getChildFragmentManager(), "CloseRoomFollowTipsDial");
        dialog.setListener(new CloseRoomFollowTipsDialog.CloseRoomFollowListener() {
            @Override
            public void onCloseClick() {
                finishHostActivity();
            }

            @Override
            public void onFollowClick() {
                seatController.followAndExit();
            }
        });
    }

    private void startElapsedTimer() {
        VoiceRoomFragment fragment = this;
        // Disposes of any earlier timer first, so a restart never runs two tickers at once.
        stopTimer();
        // intervalRange(1, 480, 0, 1 s) emits 480 values, the first at once and then one per
        // second. The last comes at about 479 s, and then completion calls checkHasSendGift. Ticks
        // come from the io scheduler but are handled on the main thread, so elapsedSeconds is only
        // changed there.
        timerDisposable = Flowable.intervalRange(1L, 480L, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) l -> fragment.onElapsedSecond(l))
                .doOnComplete(() -> fragment.checkHasSendGift())
                .subscribe();
    }

    private void onElapsedSecond(Long l) throws Exception {
        // Counts ticks, not the emitted value; over a full 480-tick run it goes up by 480.
        elapsedSeconds++;
    }

    private void stopTimer() {
        // The field is not cleared after dispose; a later stopTimer disposes of the same handle
        // again.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    private void checkHasSendGift() {
        // The timer can complete after the fragment has left its activity, so the request is
        // skipped without a live activity and context.
        if (isActivityUnavailable() || getContext() == null) return;
        requestHasSendGift();
    }

    private void requestHasSendGift() {
        String accessToken = PreferenceStore.getString2("access_token");
        // Asks the server, with the saved access token and room id, whether a gift was sent in
        // this room; the request is added to the fragment's disposables.
        getDisposables().add(((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomHasGiftPath)
                .param("access_token", accessToken)
                .param("rid", liveId + ""))
                .execute(new HttpCallback2<HasSendGiftBean>() {
                    @Override
                    public void onSuccess(HasSendGiftBean result) {
                        handleSendGiftResult((HasSendGiftBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleSendGiftResult(HasSendGiftBean hasSendGiftBean) {
                        // Only status 0, and only while the room is still set up, opens the flower
                        // prompt; any other status does nothing.
                        if (hasSendGiftBean.getStatus() == 0 && mIsSetup) {
                            //展示送花小礼物弹窗
                            SendFlowerDialog flowerDialog = new SendFlowerDialog(requireContext(), anchorAvatar, anchorName);
                            flowerDialog.show();
                            // Sending from the prompt sends a flower to the owner through the
                            // bottom bar and then closes the prompt.
                            flowerDialog.setOnSendFlowerListener(() -> dismissFlowerDialog(flowerDialog));
                            flowerDialog.setCanceledOnTouchOutside(true);
                        }
                    }

                    private void dismissFlowerDialog(SendFlowerDialog dialog) {
                        rtcController.sendFlower(roomOwnerUserId, true);
                        dialog.dismiss();
                    }
                }));
    }

    @Override
    protected void onSeatLeaveEvent() {
        // For the owner, leaving the seat ends the live via endLive(0, null); a viewer just closes
        // the host activity.
        if (isRoomOwner) {
            rejoinRtmClient();
        } else {
            finishHostActivity();
        }
    }

    @Override
    protected void onChatRoomClosedEvent() {
        finishHostActivity();
    }

    private void rejoinRtmClient() {
        // Ends the live with type 0 and the default end text.
        endLive(0, null);
    }

    private void endLive(int type, String msg) {
        // Repeat calls return at once once liveEnded is set; only the viewer branch below sets it.
        if (liveEnded) return;
        destroyLiveRoom();

        if (isRoomOwner) {
            // An empty or null message is replaced by the live_end string. For example, endLive(0,
            // null) passes that default text with type 0.
            AnchorLiveEndActivity.start(requireActivity(), TextUtils.isEmpty(msg) ? getText(R.string.live_end).toString() : msg, liveId, 3, type);
            finishHostActivity();
        } else {
            // Any open red-packet dialog is closed before the end fragment covers the room.
            if (redPacketView != null) {
                redPacketView.dismissDialog();
            }
            liveEnded = true;
            audienceEndContainer.setVisibility(View.VISIBLE);
            AudienceEndFragment fragment = AudienceEndFragment.newInstance(roomOwnerUserId, TextUtils.isEmpty(msg) ? getText(R.string.live_end).toString() : msg, liveId, 5, type);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction().replace(R.id.fragment_personal_live_audience_end, fragment, "AudienceEndFragment");
            // As in showLiveEndedTip, committing after the state is saved would throw, so a
            // fragment that is not resumed allows state loss.
            if (isResumed()) {
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onNameEvent(String str) {
        // Passes the name to the bottom bar's mention action.
        rtcController.mentionUser(str);
    }

    @Override
    protected void onOtherEvent(MsgEvent event) {
        // The event's time value becomes the mute status; see muteUser for how it maps to the
        // request.
        muteUser(event.getUserId(), event.getTime());
    }

    @Override
    protected void onRoomEvent(MsgEvent event) {
        // Events about shadow users are ignored unless the viewer's isSuper flag is "1".
        if (!TextUtils.equals(isSuper, "1") && event.getIsShadow() == 1) {
            return;
        }
        // The card is opened with whether the user is the current account, and with true as the
        // third flag for anyone but the owner.
        boolean selfFlag = TextUtils.equals(event.getUserId(), AppFacade.getAccountId());
        if (selfFlag) {
            seatController.showUserCard(event.getUserId(), true, !isRoomOwner);
        } else {
            seatController.showUserCard(event.getUserId(), false, !isRoomOwner);
        }
    }

    @Override
    protected void onHourListChanged(List<PersonalLiveHourListBean.ActBean> act, PersonalLiveHourListBean.CurBean cur) {
        seatController.showHourList(act, cur);
    }

    @Override
    protected void onCallInfoEvent(MsgEvent event) {
        seatController.onFollowEvent(event);
    }

    @Override
    public void onGiftReceived(GiftAttachment attachment) {
        if (giftImpl != null) {
            // The recipient's id goes to the top bar before the gift plays. Nothing happens before
            // initView creates giftImpl.
            seatController.enterChatRoom(attachment.getToId());
            giftImpl.onGiftReceived(attachment);
        }
    }

    @Override
    public void onLiveEnded(CustomLiveEndAttachment attachment) {
        // Only an end notice for this chat room and this live id counts. The rid must be numeric,
        // or Integer.parseInt throws NumberFormatException.
        if (TextUtils.equals(chatRoomId, attachment.getSessionId()) && Integer.parseInt(attachment.getRid()) == liveId) {
            Logger.debug("onCustomLiveEndMessage ==" + attachment);
            if (isRoomOwner) {
                // For the owner, type 2 only shows a network-error dialog and leaves the room
                // running. Every other type, and every viewer, ends the live with the ban reason
                // as the message.
                if (attachment.getType() == 2) {
                    new IKnowDialog(requireContext(), getText(R.string.network_error_exit_open_live_again).toString()).show();
                } else {
                    endLive(attachment.getType(), attachment.getBan_reason());
                }
            } else {
                endLive(attachment.getType(), attachment.getBan_reason());
            }
        }
    }

    @Override
    public void onChatRoomMessage(ChatRoomMessage msg) {
        Logger.debug("文本类型=> " + msg.getMsgType());
        //展示弹幕
        if (msg.getMsgType() == MsgTypeEnum.text) {
            if (danmuImpl != null) {
                danmuImpl.showDanmu(msg, userNobleId, isSuper, shadowFlag, (UserSession.getInstance().getUser() != null ? UserSession.getInstance().getUser().getName() : ""));
            }
        }

        // Every message, of any type, is queued on the chat panel.
        messagePanel.enqueueMessage(msg);
    }

    @Override
    public void onImMessage(IMMessage message) {
        // Direct IM messages are handed to the bottom bar.
        rtcController.sendChatMessage(message);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        // Null-safe, so a load that finishes before initView is ignored.
        if (rtcController != null) rtcController.onResume();
    }

    // No base hook matches; kept as a plain method.
    protected void onLoadFinishRequested() {
        onLoadFinish();
    }

    // No base hook matches; kept as a plain method.
    protected void onLoadPaused() {
        // Pauses the bottom bar; it does nothing before initView.
        if (rtcController != null) rtcController.onPause();
    }

    @Override
    public void onRefresh() {
        // A refresh here opens the bottom bar's share dialog.
        rtcController.showShareDialog();
    }

    @Override
    protected void onNoticeEvent(MsgEvent event) {
        // Sends an invite with type 3 and the event's user details and anchor flag.
        rtcController.sendInviteMessage(event.getUserId(), event.getUserDetailDatas(), 3, event.isAnchor());
    }

    @Override
    protected void onRoomSwitch() {
        // Sends a gift for the current live id through the bottom bar.
        rtcController.sendGift(liveId);
    }

    @Override
    protected void onMessageTextReceived(int isIs_luck, String content) {
        // Builds the page argument by appending the luck flag as a query. For example, content "a"
        // with 1 gives "a?isLuck=1".
        new LiveActivitiesDialogFragment(content + "?isLuck=" + isIs_luck, roomOwnerUserId, String.valueOf(liveId)).show(getChildFragmentManager(), "liveActivitiesDialogFragment");
    }

    @Override
    public void onInviteSent(String userId, String userName, boolean isOnline, ArrayList<UserDetailBean> callList, int isShadow, boolean needExtra) {
        // The gift panel is opened only after initGiftPanel has run.
        if (giftsHandle != null) {
            // Callers pass the room id as userId and the target's uid as userName. A null call
            // list, or a target already on a seat, is replaced by the current seat list. Otherwise
            // each given user is marked as a guest if seated.
            if (callList == null || hostPanel.isUserOnSeat(userName)) {
                callList = hostPanel.getAnchorList();
            } else {
                for (UserDetailBean userDetailBean : callList) {
                    userDetailBean.isGuest = hostPanel.isUserOnSeat(userDetailBean.getId());
                }
            }
            // The panel receives the room id, the target uid, the online flag, the call list and
            // the shadow and extra flags, and is then shown.
            giftsHandle.setData(userId, userName, 1, isOnline, false, callList, isShadow, needExtra);
            giftsHandle.showPanel(getChildFragmentManager());
        }
    }

    @Override
    public void onUserOpenNoble(String content) {
        Logger.debug("onUserOpenNoble content=>" + content);
        // Shows the notice effect from the parsed JSON payload.
        JSONObject jsonObject = JSON.parseObject(content);
        effectsImpl.showNoticeMessage(jsonObject);
    }

    @Override
    public void onNotifyUserMicMute(String content) {
        JSONObject jsonObject = JSON.parseObject(content);
        // The settings change only when both keys are present; a payload with just one of them
        // changes nothing.
        if (jsonObject.containsKey("allow_chat") && jsonObject.containsKey("comment_limit")) {
            if (rtcController != null) {
                rtcController.setChatRoomRole(jsonObject.getIntValue("allow_chat"));
                rtcController.setPopupType(jsonObject.getIntValue("comment_limit"));
            }
        }
    }

    @Override
    public void onRoomManagerChanged(String userId, int isManager) {
        // Manager changes for other accounts are ignored.
        if (TextUtils.equals(userId, AppFacade.getAccountId())) {
            if (rtcController != null) {
                rtcController.setExtraTwo(isManager);
                // On promotion (1), any prompt still showing is closed and a new one opens; a
                // demotion only updates the bottom bar's flag.
                if (isManager == 1) {
                    if (managerDialog != null) {
                        if (managerDialog.isShowing()) {
                            managerDialog.dismiss();
                        }
                    }
                    managerDialog = new BecomeManagerPromptDialog(requireActivity());
                    managerDialog.show();
                }
            }
        }
    }

    @Override
    public void onLiveOutOfTimeHint(String content) {
        JSONObject jsonObject = JSON.parseObject(content);
        // The hint is shown only when the JSON parses and holds "text_msg".
        if (jsonObject != null && jsonObject.containsKey("text_msg")) {
            new IKnowDialog(requireActivity(), jsonObject.getString("text_msg")).show();
        }
    }

    @Override
    public void onMessageHandled(PeerMessageData.PeerMessage message) {
        Logger.info("onUserUpgrade == " + new Gson().toJson(message));
        // Messages with no level detail are ignored.
        if (message == null || message.getLevelDetail() == null) return;
        // The level-up effect plays for any user whose level is 6 or more, so level 5 shows
        // nothing.
        if (message.getLevelDetail().getUserLevel() >= 6) {
            effectsImpl.showLevelUp(message.getLevelDetail());
        }
        // The new level is saved and passed to both bars only when isAccountChanged returns false
        // for the message's user id.
        if (!UserSession.getInstance().isAccountChanged(message.getLevelDetail().getUserId())) {
            userLevel = message.getLevelDetail().getUserLevel();
            rtcController.setUserLevel(userLevel);
            seatController.setUserLevel(userLevel);
            userLevel = message.getLevelDetail().getUserLevel();
        }
    }

    @Override
    public void onGuestSpeaking(PeerMessageData.PeerMessage message) {
        Logger.info("onChangeGuard == " + new Gson().toJson(message));
        // The current account becomes guard ("1") only if it is the new guard uid; everyone else
        // is set to "0".
        if (TextUtils.equals(message.getNew_guard_uid(), AppFacade.getAccountId())) {
            guardFlag = "1";
        } else {
            guardFlag = "0";
        }
        // The same flag goes to both bars and, once it exists, to the gift panel.
        rtcController.setExtra(guardFlag);
        seatController.setGuard(guardFlag);
        if (giftsHandle != null) {
            giftsHandle.setPrivilegeFlag(guardFlag);
        }
    }

    @Override
    public void onUserGiftGlobal(JSONObject json) {
        Logger.debug("content = " + json.toJSONString());
        // Plays the global gift effect; the owner flag is passed along.
        effectsImpl.showGiftMessage(json, isRoomOwner);
    }

    @Override
    public void onHourListTop1Reward(JSONObject json) {
        // The reward is shown as the owner's own when the user owns the room or sits on any seat
        // (isOwnerLive).
        entertainmentPanel.showReward(json, isRoomOwner || isOwnerLive());
    }

    @Override
    public void onVideoCallInvite(JSONObject json) {
        // A call-invite payload starts the call flow in the bottom bar.
        rtcController.startCall(json);
    }

    @Override
    public void onPageUnselected() {
        // Leaving the page closes the gift panel and records an analytics event before the base
        // handling.
        if (giftsHandle != null) {
            giftsHandle.dismissPanel();
        }
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent206);
        super.onPageUnselected();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wish-list banner runs only while the fragment is resumed; onStop pauses it.
        if (livePanelManager != null) {
            livePanelManager.startBanner();
        }
        if (floatingImpl != null) floatingImpl.onResume();
        if (giftImpl != null) giftImpl.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("onPause");
        // Danmaku and gift playback pause with the fragment, while the banner waits until onStop.
        if (danmuImpl != null) {
            danmuImpl.onPause();
        }
        if (giftImpl != null) giftImpl.onPause();
    }

    @Override
    public boolean isOwnerLive() {
        // True when the current account holds any seat on the host panel. Before initView it uses
        // the base answer.
        if (hostPanel != null) {
            return hostPanel.isUserOnSeat(AppFacade.getAccountId());
        }
        return super.isOwnerLive();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("onStop");
        // Pauses the banner that onResume started.
        if (livePanelManager != null) {
            livePanelManager.pauseBanner();
        }
    }

    @Override
    protected void onLiveRoomSetup() {
        // Runs after each room setup, and again from onGiftSelected when the noble level rises. It
        // needs initView to have run, since hostPanel and rtcController are used without checks.
        super.onLiveRoomSetup();
        syncShadowState();
        resetSetupState();
        hostPanel.setHostInfo(roomOwnerUserId, isRoomOwner);
        // The bottom bar gets the new room ids first, then the same per-user attributes as in
        // initView.
        rtcController.updateRoomInfo(chatRoomId, isRoomOwner, isSuper, liveId, aid, roomOwnerUserId, ownerRtcId);
        rtcController.setChatRoomRole(allowChat);
        rtcController.setUserLevel(userLevel);
        rtcController.setVipLevel(userNobleId);
        rtcController.setExtra(guardFlag);
        rtcController.setSourceType(shadowFlag);
        rtcController.setPopupType(commentLimit);
        rtcController.setExtraTwo(isManager ? 1 : 0);

        // The gift animations are aimed at the current room and owner.
        giftImpl.setAnchorAndType(liveId, roomOwnerUserId);

        // The top bar gets the new room parameters, then the same user attributes as the bottom
        // bar.
        seatController.updateRoomParams(isRoomOwner, teamId, liveId, chatRoomId, roomOwnerUserId, isSuper);
        seatController.setUserLevel(userLevel);
        seatController.setUserNobleId(userNobleId);
        seatController.setGuard(guardFlag);
        seatController.setShadow(shadowFlag);
    }

    private void resetSetupState() {
        // Passes the current guard flag to the gift panel once it exists.
        if (giftsHandle != null) {
            giftsHandle.setPrivilegeFlag(guardFlag);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_live;
    }

    @Override
    protected void onRoomCleared() {
        if (giftsHandle != null) {
            // Gift observers are removed from the view lifecycle owner before the panel is closed.
            giftsHandle.unregisterObservers(getViewLifecycleOwner());
        }
        // The next room's own enter effect is delayed again.
        isFirstRun = true;
        messagePanel.startDrain();
        seatController.clearRewardList();
        clearScreenLayout.clear();
        NimChatRoomManager.getInstance().setPaused(false);
        if (giftsHandle != null) giftsHandle.dismissPanel();
        if (danmuImpl != null) danmuImpl.stopDanmu();
        if (doubleHitLayout != null) {
            doubleHitLayout.hide();
        }
        // Stops the hour-list reload timer started on RTC join.
        countdownTimer.stop();
        NimChatRoomManager.getInstance().setPaused(false);
        // Resetting jumpType keeps the next chat-room entry from sending the top-click request.
        jumpType = 0;
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        // A member join reloads the online list with true and the top reward users.
        seatController.loadOnlineUsers(true);
        seatController.loadTopRewardUsers();
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        seatController.loadOnlineUsers(true);
        seatController.loadTopRewardUsers();
        // When a member leaves this channel, their queued chat items are removed too.
        if (TextUtils.equals(channelName, member.getChannelId())) {
            messagePanel.removeUsersOnAttrChange(member.getUserId());
        }
    }

    @Override
    public void onOnlineUsersUpdated(LiveOnlineUserAttachment attachment) {
        // A server online-count notice reloads the online list with false.
        seatController.loadOnlineUsers(false);
        seatController.loadTopRewardUsers();
    }

    @Override
    protected void onJoinEvent(MsgEvent event) {
        // Updates the member count from the event, then reloads the top reward users.
        seatController.updateMemberCount(event.getAmount());
        seatController.loadTopRewardUsers();
    }

    @Override
    protected void onChatRoomEntered(boolean registered) {
        super.onChatRoomEntered(registered);

        // Nothing below runs unless the chat-room entry registered.
        if (registered) {
            if (messagePanel != null && mIsSetup) {
                messagePanel.bindChatRoom(requireActivity(), rootView, chatRoomId, isRoomOwner);
                // Users whose isSuper flag is "1" send no enter attachment and trigger no
                // top-click request.
                if (!TextUtils.equals(isSuper, "1")) {
                    rtcController.sendMemberAttachment(userLevel, userNobleId, userNobleCarUrl, guardFlag, shadowFlag, isRoomOwner, jumpType, giftName, redPacketOwnerName);
                    // jumpType 2 also reports a top-list click for this room.
                    if (jumpType == 2) {
                        startTopClickRequest();
                    }
                }
            }
            // Only viewers start the elapsed-time timer, so elapsedSeconds stays 0 for the owner.
            if (!isRoomOwner) {
                startElapsedTimer();
            }
            seatController.onGiftSent();
        }
    }

    private void startTopClickRequest() {
        // Sends the saved access token and room id to the top-click endpoint.
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomCountTopClickPath)
                .param("access_token", accessToken)
                .param("rid", liveId + ""))
                .execute(new HttpCallback2<HourListCountTopClickBean>() {
                    @Override
                    public void onSuccess(HourListCountTopClickBean result) {
                        handleTopClick((HourListCountTopClickBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleTopClick(HourListCountTopClickBean bean) {

                    }
                });
    }

    @Override
    public void onMessageReceived(ChatRoomMessage message) {
        // Messages arriving after the activity is gone are dropped.
        if (isActivityUnavailable()) return;
        if (message.getAttachment() instanceof ChatRoomMemberInAttachment) {
            ChatRoomMemberInAttachment attachment = (ChatRoomMemberInAttachment) message.getAttachment();
            Logger.debug("ChatRoomMemberInAttachment=>" + attachment.getName());
            // The enter effect plays only for a noble id above 1, a level of 11 or more, or guard
            // "1". A level-10 user with noble id 1 who is not a guard gets no effect.
            if (attachment.getUserNobleId() > 1 || attachment.getUserLevel() >= 11 || TextUtils.equals(attachment.getIsGuard(), "1")) {
                effectsImpl.showMemberEnter(attachment);
            }
        }
        Logger.info("onChatRoomMessageIn = " + message);
        // Every message also goes to the chat panel and to the remote danmaku.
        messagePanel.onChatMessage(message);
        if (danmuImpl != null) {
            danmuImpl.showRemoteDanmu(message);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
        // RTC callbacks may come off the main thread, so the UI work is posted through
        // runOnUiThreadIfActive.
        mJoinRtcSuccess = true;
        runOnUiThreadIfActive(() -> stopMediaState());
    }

    private void stopMediaState() {
        // Starts countdownTimer with 60 and a callback that reloads the hour list.
        countdownTimer.start(60, l -> loadRedPacketList(l));
    }

    private void loadRedPacketList(long l) {
        // The tick value is not used; each tick reloads the hour list from the top bar.
        seatController.loadHourList();
    }

    @Override
    public void onUserOffline(long uid, int reason) {
        //显示用户下麦
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // The owner going offline ends the live unless the reason is 1, which in the Agora
                // SDK is USER_OFFLINE_DROPPED.
                if (ownerRtcId == uid) {
                    if (reason != 1) {
                        rejoinRtmClient();
                    }
                } else {
                    if (reason == 1) {
                        Logger.debug("onRtcUserOffline 嘉宾不是主动离开");
                    }
                    // For any other user, seat info is requested again for that uid.
                    liveViewModel.requestSeatInfo(String.valueOf(uid));
                }
            }
        });
    }

    @Override
    public void onKickOut(ChatRoomKickOutEvent error) {
        // A dissolved chat room ends the live with type 0 and the anchor_is_to_private_live text;
        // any other kick reason closes the screen and shows a toast.
        if (error.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
            Logger.info("aaaaaaaaa 聊天室解散被踢出");
            endLive(0, getText(R.string.anchor_is_to_private_live).toString());
        } else {
            finishHostActivity();
            ToastUtils.show(R.string.you_have_been_kick_out);
        }
    }

    @Override
    public void onRoleChanged(int rid) {
        // Only a role change for this room kicks the user out.
        if (liveId == rid) {
            ToastUtils.show(R.string.you_have_been_kick_out);
            finishHostActivity();
        }
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean leaveSeat, int audioSwitch) {
        // All three adjustments are skipped until the chat panel exists.
        if (messagePanel != null) {
            effectsImpl.shiftAdmissionView(leaveSeat, audioSwitch);
            messagePanel.setListTranslation(leaveSeat, audioSwitch);
            rtcController.setInputKeyboardState(leaveSeat, audioSwitch);
        }
    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage mt) {
        // Only the owner, and only for this room, closes the bottom bar's dialogs.
        if (isRoomOwner && liveId == mt.rid) {
            rtcController.dismissDialogs();
        }
    }

    @Override
    public void onAudienceRequested(PeerMessageData.PeerMessage mt) {
        // Shows the apply dialog with the sender's details and the room's call fee, for this room
        // only.
        if (liveId == mt.rid) {
            rtcController.showApplyDialog(mt.inviteId, mt.avatar, mt.name, mt.is_shadow, liveCallFee);
        }
    }

    @Override
    public void onMediaMuteChanged(PeerMessageData.PeerMessage mt) {
        super.onMediaMuteChanged(mt);

        //闭麦状态变化
        if (hostPanel != null && TextUtils.equals(String.valueOf(liveId), String.valueOf(mt.rid))) {
            int state = mt.voice_status;
            // voice_status is the seat state and voice_switch the mute state. The seat view changes
            // only when the reported seat state equals the one the panel already holds for that
            // position; any other status leaves the seat as it is.
            if (state == hostPanel.getSeatState(mt.position)) {
                hostPanel.handleSeatMessage(mt.position, mt.guestUniqueId, mt.avatar, mt.name, state, mt.voice_switch, mt.is_shadow, mt.noble_id, mt.user_id);
            }
            // Current Unix time in seconds as text. For example, 12345678 ms gives "12345"; it is
            // passed to requestSeatInfo after any guest query.
            String uid = String.valueOf(System.currentTimeMillis() / 1000);
            if (!TextUtils.isEmpty(mt.guestUniqueId)) {
                liveViewModel.requestSeatInfo(mt.guestUniqueId);
            }
            liveViewModel.requestSeatInfo(uid);
        }
    }

    @Override
    public void onRawMessage(PeerMessageData data) {
        if (liveMessageHandler != null) {
            // Raw peer messages are parsed as wish-list data.
            liveMessageHandler.parseWishList(data.messageJson);
        }
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // A null speaker array is skipped. Otherwise each non-null entry's volume is shown on the
        // matching seat on the UI thread.
        if (speakers != null) {
            runOnUiThreadIfActive(new Runnable() {
                @Override
                public void run() {
                    for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                        if (hostPanel != null && info != null) {
                            hostPanel.showSpeaking(info.volume, info.uid);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMediaUnmuteChanged(PeerMessageData.PeerMessage mt) {
        // Shows the audience apply dialog for this room only.
        if (liveId == mt.rid) {
            rtcController.showAudienceApplyDialog(mt.inviteId, mt.avatar, mt.name, mt.is_shadow);
        }
    }

    @Override
    public void onVideoStateChanged(PeerMessageData.PeerMessage mt) {
        // Same rule as onAudienceJoined: the owner closes the dialogs, for this room only.
        if (isRoomOwner && liveId == mt.rid) {
            rtcController.dismissDialogs();
        }
    }

    @Override
    protected void onAudienceChanged(boolean mute, long uid) {
        // Passes the mute flag and uid to the bottom bar.
        rtcController.updateMuteState(mute, uid);
    }

    @Override
    protected void onUserEvent(String extra) {
        // The extra text becomes the bottom bar's apply content.
        rtcController.setApplyContent(extra);
    }

    @Override
    public void onCustomEvent(PeerMessageData.PeerMessage mt) {
        if (liveId == mt.rid) {
            // Requests a call to the receiver, for this room only.
            rtcController.requestCall(mt.receive_id);
        }
    }

    @Override
    public void onPeerMessageAck(int rid) {
        // A refusal for this room closes the dialogs and tells the user.
        if (liveId == rid) {
            rtcController.dismissDialogs();
            ToastUtils.show(R.string.your_one_to_one_application_has_been_refused);
        }

    }

    /**
     * 设置禁言
     */
    private void muteUser(String uid, int status) {
        // Reads the saved access token for the mute request.
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomMutePath)
                .param("access_token", accessToken)
                .param("uid", uid)
                .param("status", status == 0 ? "0" : "1")
                .param("rid", liveId + ""))
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(CommonBean result) {
                        handleMuteResult((CommonBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleMuteResult(CommonBean bean) {
                        // The toast follows the requested status, not a field of the response.
                        if (status == 0) {
                            ToastUtils.show((Object) getText(R.string.already_remove_mute).toString());
                        } else {
                            ToastUtils.show((Object) getText(R.string.already_mute_ten_min).toString());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        Logger.info("onDestroyView==>");
        // Views are released before the base destroys the view, and the viewer timer is stopped so
        // it cannot tick into a gone view.
        if (seatController != null) seatController.release();
        if (livePanelManager != null) {
            livePanelManager.destroyBanner();
        }
        stopTimer();
        super.onDestroyView();
    }

    @Override
    protected boolean isCallForegroundEnabled() {
        // Only users who hold a seat keep the call in the foreground.
        return isOwnerLive();
    }

    @Override
    protected String getCallNotificationMsg() {
        return getString(R.string.live_streaming);
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy==>");
        // Removes each lifecycle observer added in initView and initGiftPanel, then lets the
        // bottom bar destroy itself.
        super.onDestroy();
        if (liveMessageHandler != null) {
            liveMessageHandler.destroy();
        }
        getLifecycle().removeObserver(activitiesImpl);
        getLifecycle().removeObserver(giftImpl);
        getLifecycle().removeObserver(floatingImpl);
        getLifecycle().removeObserver(effectsImpl);
        getLifecycle().removeObserver(danmuImpl);
        getLifecycle().removeObserver(giftsHandle);
        getLifecycle().removeObserver(funcImpl);
        getLifecycle().removeObserver(redPacketView);
        if (rtcController != null) {
            rtcController.onDestroy();
        }
    }

    @Override
    public void onModeChanged(int status) {

    }

    @Override
    protected boolean isPageVisibleState() {
        return true;
    }

    @Override
    protected boolean isLiveRoomActive() {
        return true;
    }

    @Override
    public boolean isRoomActive() {
        // Delegates to isLiveRoomActive, which returns true here.
        return isLiveRoomActive();
    }

    @Override
    protected void onSeatStateChanged(boolean isOnSeat, int audioStatus) {

    }

    // One-to-one picks (MsgEvent 99) are not used in the voice room.
    @Override
    protected void onSeatOccupancyChanged(boolean isEmpty, long uid) {
    }

    @Override
    public void onLiveHourListTop23Reward(String status) {

    }

    @Override
    public void onLiveHourListTop1Reward(String status) {

    }

    @Override
    public void onVideoCallAnswer(JSONObject content) {

    }

    @Override
    public void onFlowerNotEnoughHangup(String status) {

    }

    @Override
    public void onUserKicked2(String status) {

    }

    @Override
    public void onVideoCallCancel(JSONObject control) {

    }

    @Override
    public void onFlowerNotEnough(String uid) {

    }

    @Override
    public void onVoiceVideoViolation(JSONObject violation) {

    }

    @Override
    public void onUserLeft2(String extra) {

    }

    @Override
    public void onVideoCallTime(JSONObject json) {

    }

    @Override
    public void onVideoCallServerCancel(JSONObject json) {

    }

    @Override
    public void onUserGiftGlobalMessage(String content) {

    }

    @Override
    public void onUserJoined2(String userName) {

    }

    @Override
    public void onSeatRemoved(int rid) {

    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject json) {

    }

    @Override
    protected boolean isGlobalLayoutEnabled() {
        return true;
    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage mt) {

    }

    @Override
    public void onActiveSpeaker(long userId) {
        // Only logs the active speaker; seat highlighting comes from onAudioVolumeIndication.
        Logger.debug("onVolumeIndication onRtcActiveSpeaker==" + userId);
    }

    public static VoiceRoomFragment tryLoad(Bundle bundle) {
        // Builds the fragment with its arguments bundle, which the framework keeps when it
        // recreates the fragment.
        VoiceRoomFragment fragment = new VoiceRoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean shouldIntercept() {
        // True while the double-hit layout is showing; false before initGiftPanel has set it.
        if (doubleHitLayout != null) {
            return doubleHitLayout.isShowing();
        }
        return false;
    }

    @Override
    protected void onGiftBean(GiftBean.ListBean giftBean) {
        // The base handles the gift first. The local wish-list display needs wish-list mode and a
        // created gift panel.
        super.onGiftBean(giftBean);
        if (giftImpl != null && giftImpl.isWishListMode() && giftsHandle != null) {
            List<UserDetailBean> list = hostPanel.getAnchorList();
            if (list != null && list.size() > 0) {
                String bookName = null;
                int isShadow = 0;
                // Looks for the room owner among the seated anchors. If the owner is not seated,
                // or the name is empty, nothing is shown.
                for (int i = 0; i < list.size(); i++) {
                    UserDetailBean userDetailBean = list.get(i);
                    if (userDetailBean.getId().equals(roomOwnerUserId)) {
                        bookName = userDetailBean.getName();
                        isShadow = userDetailBean.getIs_shadow();
                        break;
                    }
                }
                // The local gift is built with the owner's name, id and shadow flag, a count of 1
                // and false.
                if (!TextUtils.isEmpty(bookName))
                    giftImpl.showGift(null, giftsHandle.buildSendGiftBean(giftBean.getId(), giftBean.getUrl(), giftBean.getIcon(), giftBean.getName(), giftBean.is_avg_view, bookName, roomOwnerUserId, isShadow, 1, false));
            }
        }
    }

    private void initGiftPanel() {
        // GiftViewModel comes from the activity, so its data is shared with other fragments of the
        // same activity.
        giftsHandle = new GiftsHandle(requireActivity(), (ViewGroup) findView(R.id.fragment_live_gift_box_container_fl), this, ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), false);
        getLifecycle().addObserver(giftsHandle);
        doubleHitLayout = (DoubleHitLayout) findView(R.id.fragment_live_gift_double_hit_container);
        giftsHandle.setActionListener(giftEventListener);
        doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int hitCount, boolean refreshGift) {
                // With no network, each hit shows a toast and sends nothing.
                if (!NetworkStatus.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                // A refresh hit reloads the gift data; any other hit sends the selected gift to
                // the owner with the live id and "0".
                if (refreshGift) {
                    giftsHandle.refreshGiftData();
                } else {
                    giftsHandle.sendGiftToUser(roomOwnerUserId, liveId + "", "0");
                }
            }

            @Override
            public void onHitEnd() {
                // When the combo ends, the give button shows again and any local gift preview is
                // removed.
                giftsHandle.setGiveVisible(true);
                if (giftImpl != null) {
                    giftImpl.removeLocalGift(null);
                }
            }
        });
    }

    /**
     * Gift panel callbacks drive the double-hit layout and giftImpl's local display.
     */
    private final GiftViewCallback giftEventListener = new GiftViewCallback() {
        @Override
        public void onLoadingChanged(boolean refreshing) {
            // Loading state is mirrored as an animation of the gift list.
            if (giftImpl != null)
                giftImpl.animateGiftList(refreshing, true);

        }

        @Override
        public void onShowMessage(String msg, int isLuck) {
            // Opens the same activity page as onMessageTextReceived, with "?isLuck=" and the flag
            // appended to the message.
            new LiveActivitiesDialogFragment(msg + "?isLuck=" + isLuck, roomOwnerUserId, String.valueOf(liveId)).show(getChildFragmentManager(), "liveActivitiesDialogFragment");
        }


        @Override
        public void onGiftSelected(int userNobleId) {
            Logger.debug("onUserExperienceCardEvent ==" + userNobleId + "; mUserNobleId=" + VoiceRoomFragment.this.userNobleId);
            // The noble id only rises: going from 2 to 3 re-runs onLiveRoomSetup to push it to the
            // bars, while 3 to 2 is ignored.
            if (VoiceRoomFragment.this.userNobleId < userNobleId) {
                VoiceRoomFragment.this.userNobleId = userNobleId;
                onLiveRoomSetup();
            }
        }

        @Override
        public void onSendEnabledChanged(boolean enabled) {
            // The double-hit layout shows or hides with the send-enabled state.
            doubleHitLayout.show(enabled);
        }

        @Override
        public void onGiftPanelClosed() {
            doubleHitLayout.hide();
            // Closing the panel hides the combo and removes the layout from the view.
            doubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            doubleHitLayout.hide();
            // A refresh hides the combo and reattaches the gift display.
            if (giftImpl != null) giftImpl.onAttached();
        }

        @Override
        public void onGiftSent(SendGiftBean bean) {
            // Only in wish-list mode is a sent gift shown locally.
            if (bean != null && giftImpl != null && giftImpl.isWishListMode()) {
                giftImpl.showGift(null, bean);
            }
        }
    };

    private final VoiceRoomHostPanel.SeatEvent seatEventListener = new VoiceRoomHostPanel.SeatEvent() {
        @Override
        public void onHostSeatChanged(int seatNum, boolean isHost) {
            Logger.debug("onSelfLeaveSeat seatPosition=" + seatNum + "; isOwner=" + isHost);
            if (isHost) {
                showTipsDialog(getString(R.string.voice_room_network_error_host), true);
            } else {
                showTipsDialog(getString(R.string.voice_room_network_error_host), false);
            }
        }

        @Override
        public void onSeatListLoaded(boolean loaded) {
            Logger.debug("onSelfLeaveSeat onVoiceRoomFinished=");
            // The finished tip is shown with true, so closing it ends the live.
            showTipsDialog(getString(R.string.voice_room_network_error_host_finished), true);
        }

        @Override
        public void onSeatUserClick(String userId, boolean occupied, boolean microphoneEnabled, int seatNum, int userNobleId, int userLevel, int guardFlag) {
            // The shadow-style dialog is used when the level argument is 1, the seat is not
            // occupied, the user is not the owner and the viewer's isSuper is not "1". Any other
            // case gets the normal dialog with the mic flag inverted.
            if (userLevel == 1 && !occupied && !TextUtils.equals(userId, roomOwnerUserId) && !TextUtils.equals(isSuper, "1")) {
                seatController.showSeatDialog(userId, false, seatNum, userNobleId, new ShadowUserInfoDialog.ShadowOptionListener() {
                    @Override
                    public void onAudioSeatClick(String picSrc, boolean isClose, String userName, boolean manager, boolean vip, boolean room, int shadowFlag) {
                        // The listener's last int argument is used as the seat number, and "mine"
                        // is false.
                        updateSeatMicState(isClose, shadowFlag, false);
                    }

                    @Override
                    public void onHangUp(String userUniqueId, boolean isClose, String userName, int shadowFlag) {
                        updateSeatState(shadowFlag, userUniqueId, false, guardFlag);
                    }
                });
            } else {
                seatController.showUserDialog(userId, occupied, !microphoneEnabled, seatNum, userNobleId, new OtherUserInfoDialog.ActionListener() {

                    @Override
                    public void onAudioStateClick(String picSrc, boolean isClose, String userName, boolean manager, boolean vip, boolean room, int shadowFlag) {
                        // As above, the last int argument is the seat number, and occupied is
                        // passed as "mine".
                        updateSeatMicState(isClose, shadowFlag, occupied);
                    }

                    @Override
                    public void onHangUp(String userUniqueId, boolean isClose, String userName, int shadowFlag) {
                        updateSeatState(shadowFlag, userUniqueId, occupied, guardFlag);
                    }
                });
            }
            // Records an analytics event chosen by the user's noble id.
            playSeatSoundEffect(userNobleId);
        }

        @Override
        public void requestSeat(int seatNum) {
            // The seat is requested only after RECORD_AUDIO is granted; a denial shows a toast.
            RxPermissions permissions = new RxPermissions(requireActivity());
            getDisposables().add(permissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    handlePermission(permission);
                }

                public void handlePermission(Permission permission) {
                    if (permission.granted) {
                        // The request sends the seat number and aid. On success,
                        // NimChatRoomManager is paused and seat info is reloaded for this user's
                        // Agora uid.
                        liveViewModel.inviteToSeat(seatNum, String.valueOf(aid))
                                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                                    @Override
                                    public void onChanged(Boolean handResult) {
                                        handleResult(handResult);
                                    }

                                    public void handleResult(Boolean handResult) {
                                        if (handResult) {
                                            NimChatRoomManager.getInstance().setPaused(true);
                                            liveViewModel.requestSeatInfo(UserSession.getInstance().getAgoraUid());
                                            AnalyticsUtils.trackEvent(MobEventIds.mobEvent86);
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.show(getString(R.string.permission_denied));
                    }
                }
            }));
        }

        @Override
        public void onSeatStateAction(int seatNum, int userLevel, int noblePrivilege) {
            VoiceSeatDialog voiceSeatDialog = new VoiceSeatDialog(requireContext(), userLevel, noblePrivilege);
            voiceSeatDialog.setListener(new VoiceSeatDialog.VoiceSeatListener() {
                @Override
                public void onSealToggled(boolean isSealed) {
                    // Sealing sends status 2 and unsealing sends 1; on success the seat's blocked
                    // state is set to the opposite of isSealed.
                    liveViewModel.updateSeatStatus(seatNum, isSealed ? 2 : 1)
                            .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean handResult) {
                                    handleResult(handResult);
                                }

                                public void handleResult(Boolean status) {
                                    if (status) {
                                        hostPanel.blockSeat(seatNum, !isSealed);
                                    }
                                }
                            });
                    // The dialog closes at once, without waiting for the server.
                    voiceSeatDialog.dismiss();
                }

                @Override
                public void onAudioToggled(boolean isOpen) {
                    // Opening audio sends 3 and closing it sends 4. The seat view changes only on
                    // success, with "mine" false.
                    liveViewModel.updateSeatStatus(seatNum, isOpen ? 3 : 4)
                            .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean handResult) {
                                    handleResult(handResult);
                                }

                                public void handleResult(Boolean status) {
                                    if (status) {
                                        hostPanel.updateSeatAudioState(seatNum, isOpen, false);
                                    }
                                }
                            });
                    voiceSeatDialog.dismiss();
                }
            });
            voiceSeatDialog.show();
        }

        @Override
        public void onBroadcastStateChanged(boolean hasAudience) {
            if (floatingImpl != null) {
                // The floating view shows only while hasAudience is true.
                floatingImpl.setFloatingVisible(hasAudience);
            }
        }
    };

    private void playSeatSoundEffect(int type) {
        // Noble ids 0 to 8 each record their own analytics event; any other value records nothing.
        switch (type) {
            case 0:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent185);
                break;
            case 1:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent186);
                break;
            case 2:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent187);
                break;
            case 3:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent188);
                break;
            case 4:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent189);
                break;
            case 5:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent190);
                break;
            case 6:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent191);
                break;
            case 7:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent192);
                break;
            case 8:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent193);
                break;
            default:
                break;
        }
    }

    private void updateSeatState(int seatNum, String userId, boolean mine, int guardFlag) {
        // Asks to clear the seat. On true, the panel hangs the user up with the given flags and
        // NimChatRoomManager resumes.
        liveViewModel.leaveSeat(seatNum)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean handResult) {
                        handleResult(handResult);
                    }

                    public void handleResult(Boolean handResult) {
                        if (handResult) {
                            hostPanel.hangUp(seatNum, userId, mine, guardFlag);
                            NimChatRoomManager.getInstance().setPaused(false);
                        }
                    }
                });
    }

    private void updateSeatMicState(boolean microphoneEnabled, int seatNum, boolean mine) {
        // true maps to status 3 and false to 4. For example, updateSeatMicState(true, 2, false)
        // sends 3 for seat 2 and, on success, shows seat 2's mic as open.
        liveViewModel.updateSeatStatus(seatNum, microphoneEnabled ? 3 : 4)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean handResult) {
                        handleResult(handResult);
                    }

                    public void handleResult(Boolean status) {
                        if (status) {
                            hostPanel.updateSeatAudioState(seatNum, microphoneEnabled, mine);
                        }
                    }
                });
    }

    private void showTipsDialog(String tips, boolean isHost) {
        TipsDialogFragment dialog = TipsDialogFragment.newInstance(false);
        // The tip cannot be dismissed by back or an outside touch. Either button closes it and,
        // when isHost is true, ends the live.
        dialog.setCancelable(false);
        dialog.setTipsText(tips);
        dialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (isHost) {
                    rejoinRtmClient();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                if (isHost) {
                    rejoinRtmClient();
                }
            }

        });
        dialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }
}
