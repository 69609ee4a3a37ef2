package com.calvevik.date.main.live;

import android.animation.Animator;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.RoomSettlementDialog;
import com.calvevik.date.gife.animation.GiftAnimations;
import com.calvevik.date.gife.animation.GiftScaleAnimator;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.gife.view.RewardLayout;
import com.calvevik.date.main.adapter.LiveOnlineUserAdapter;
import com.calvevik.date.main.adapter.diff.DiffLiveOnlineUserCallback;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.room2.MultiCountdownTimer;
import com.calvevik.date.main.live.room2.RoomCountdownTimer;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.live.viewmodel.LiveViewModel;
import com.calvevik.date.main.b.ChatRoomMessageQueue;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.view.CircleImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 直播房
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {
    private LinearLayout manGuestInfoContainer;
    private LiveOnlineUserAdapter onlineUserAdapter;
    private CircleImageView avatarView;

    private TextView maleFollowText;
    private CircleImageView femaleSeatAvatar1;
    private CircleImageView femaleSeatAvatar2;
    private TextView applyStatusText;
    private TextView groupStatusText;
    private CircleImageView anchorRewardSecondAvatar;
    private CircleImageView anchorRewardFirstAvatar;
    private CircleImageView anchorAvatar3;
    private ImageView coverImage;
    private ImageView anchorAvatarIcon;
    private TextView anchorFollowText;
    private ImageView anchorRewardCrownIcon;
    private TextView femaleApplyText;
    private LinearLayout applyLayout;
    private LinearLayout applyLayout2;
    private TextView manageTv;
    private TextView femaleFollowText;
    private ImageView giftIconThree;
    private TextView giftLabel;

    private ImageView beautyIv;
    private LinearLayout beautyLayout;
    private ImageView beautyCloseIcon;
    private SeekBar beautyDipStrengthSeekBar;
    private SeekBar beautyContrastSeekBar;
    private LinearLayout beautyNaturalLayout;
    private ImageView beautyIcon;

    private RecyclerView onlineUserList; //在线用户列表
    private TextView countText;
    private LinearLayout micLayoutTwo;

    private ImageView bottomShareIcon;
    private ImageView anchorMaskIcon;
    private ImageView backgroundImage;
    private ImageView bottomGiftFlowerIcon;
    private ImageView femaleChatIcon;
    private ImageView anchorGiftFlowerIcon;
    private LinearLayout anchorInfoContainer;
    private RelativeLayout anchorLayout;
    private TextView titleText;
    private ImageView femaleRewardCrown1;
    private TextView refreshText;
    private RelativeLayout liveTopLayout;
    private LinearLayout anchorTopBar;
    private ImageView bottomInviteIcon;
    private LinearLayout inputBarLayout; //底部输入布局
    private EditText inputEditText; //输入框
    private ImageView bottomMoreIcon;
    private ImageView audienceManageIcon;
    private ImageView closeIv;
    private ImageView bottomGiftIcon;

    private SVGAImageView giftEffectView; //礼物特效视图
    private RewardLayout rewardLayout;
    private String chatRoomId;
    private int activityId;
    private int roomId2;
    private String teamId;
    private String blindDateState;
    private boolean freeBlindDate;
    private boolean exclusive;
    private Typeface giftTypeface;
    private List<UserDetailBean> mUserList = new ArrayList<>();
    private boolean isSeatAnimating = false;
    private boolean hasApplied = false;
    private Rect screenRect;
    private int keyboardHeight;
    private ObjectQueue giftSvgaLoader;
    private float naturalSmoothValue, brightnessValue; //设置美颜的值
    private boolean isFloatShown; // 是否正在拖动美颜进度条
    private LruCache<Long, RtmUserInfoAttr> userInfoCache = new LruCache<>(50);
    private ChatRoomMessageQueue giftPlayerHelper;

    private MultiCountdownTimer chatMessageDispatcher;
    private ChatRoomUserRefreshTimer chatRoomMemberHelper;
    private RoomCountdownTimer chatRoomConnectHelper;

    private LiveViewModel liveViewModel;

    /**
     * Updates the cached user attributes for a seat, then brings the seat in line with the server:
     * it clears a seat held by someone else, seats the local user, or reloads the guest.
     */
    private void contrastSeatInfo(LiveVideoController seatView, long uid, int sex, LiveSeatInfo data) {
        // The cache is keyed by RTC uid and holds 50 entries; an entry is reused and overwritten,
        // so the attributes always come from the latest seat data.
        RtmUserInfoAttr info = userInfoCache.get(uid);
        if (info == null) {
            info = new RtmUserInfoAttr();
            userInfoCache.put(uid, info);
        }
        info.sex = sex;
        info.name = data.name;
        info.avatar = data.avatar;
        info.unique_id = data.unique_id;
        info.user_id = data.uid;
        Logger.debug("contrastSeatInfo uid==" + uid + ": sex=" + sex);

        long localUid = getLiveSession().getLocalUser().getAgoraUid();

        // The seat shows a different RTC uid from the one the server reports for it.
        if (seatView.rtcUid != uid) {
            FileLogger.debug("contrastSeatInfo 当前麦上的嘉宾不是服务端返回的嘉宾");
            FileLogger.debug("contrastSeatInfo = seatUIManager.isVideoMuted()=" + seatView.isVideoMuted() + ": seatUIManager.rtcUid=" + seatView.rtcUid + "; uid=" + uid);
            // Video is not muted, so the seat still shows its old guest, who is cleared before the
            // server's guest is loaded.
            if (!seatView.isVideoMuted()) {
                FileLogger.debug("contrastSeatInfo 当前麦上有人,移除当前麦上的嘉宾 =");
                if (seatView.rtcUid == localUid) {
                    FileLogger.debug("contrastSeatInfo 当前麦上用户是自己,将自己切换成观众角色 =" + ownerFlag);
                    // The local user is switched to audience only when ownerFlag is set;
                    // hasApplied is cleared so a new apply can be made.
                    if (ownerFlag) {
                        hasApplied = false;
                        refreshModeControls(false);
                        bottomMoreIcon.setVisibility(View.GONE);
                        switchToAudience();
                    }
                }
                // The reset uses the old occupant's uid and must run before handleAnchorJoined
                // loads the new one.
                resetSeatByUid(seatView.rtcUid);
            } else {
                // The seat is empty and the server places the local user on it, so the user takes
                // the seat and no remote guest is loaded.
                if (uid == localUid) {
                    FileLogger.debug("contrastSeatInfo 当前用户是自己uid==" + uid + " ; seatUIManager.rtcUid=" + seatView.rtcUid);
                    audienceTakeSeat();
                    return;
                }
            }
            handleAnchorJoined(uid);
        } else {
            //如果直接返回,会卡头像在显示状态
            if (seatView.isVideoMuted()) {
                Logger.debug("contrastSeatInfo 当前麦上用户是同一个用户，并已下麦,重新加载数据= seatUIManager.isVideoMuted()=" + seatView.isVideoMuted());
                // Same uid, but the seat was left; it is filled again in the same way as a new
                // guest.
                if (uid == localUid) {
                    FileLogger.debug("contrastSeatInfo 上一个用户是同一个用户，并已下麦,重新加载数据 当前用户是自己uid==" + uid);
                    audienceTakeSeat();
                    return;
                }
                handleAnchorJoined(uid);
            } else {
                FileLogger.debug("contrastSeatInfo 当前麦上用户是同一个用户，没有下麦，不用处理 ");
            }
        }
    }

    @Override
    protected void initDialogProvider() {
        // Seat info is requested with the owner's RTC uid as a string.
        final String cid = String.valueOf(ownerRtcUid);
        Logger.debug("onReloadSeatInfoFromService===>");
        liveViewModel.requestSeatInfo(cid);
    }

    private void loginRtmClient() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (screenRect == null) {
            screenRect = r;
        }
        // The first measured frame is kept as the baseline, so heightDiff is how much the visible
        // area has shrunk since then; for example, 2000 minus 1200 gives 800.
        int heightDiff = screenRect.height() - r.height();

        //软键盘的状态发生变化，过滤掉多余的通知
        if (heightDiff == keyboardHeight) {
            return;
        }

        // A shrink of 200 or less is not treated as a keyboard, and a new keyboard is only handled
        // when none is recorded, so the margin is never raised twice.
        if (heightDiff > 200 && keyboardHeight == 0) {
            //软键盘显示,未处理过
            keyboardHeight = heightDiff;
            adjustInputBarMargin(true, keyboardHeight);
        } else if (keyboardHeight > 0) {
            //软键盘隐藏,已处理过
            adjustInputBarMargin(false, keyboardHeight);
            keyboardHeight = 0;
        }
    }

    /**
     * 根据软键盘的变化，调整输入栏的位置
     *
     * @param isShow true or false
     * @param height 软键盘的高度
     */
    protected void adjustInputBarMargin(boolean isShow, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputBarLayout.getLayoutParams();
        if (isShow) {
            // The margin is shifted from its current value rather than set, so every show must be
            // followed by one hide with the same height.
            layoutParams.bottomMargin += height;
        } else {
            layoutParams.bottomMargin += (-height);
        }
        inputBarLayout.setLayoutParams(layoutParams);

        if (isShow) {
            inputEditText.requestFocus();
        } else {
            inputBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the timers and the online user adapter; setClickListeners dereferences all of them,
     * so this must run before it.
     */
    private void getRtmLoginResult() {
        chatRoomConnectHelper = new RoomCountdownTimer();
        chatRoomMemberHelper = new ChatRoomUserRefreshTimer();
        chatMessageDispatcher = new MultiCountdownTimer();
        PreferenceStore.setBoolean("in_live_room", true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        onlineUserList.setLayoutManager(linearLayoutManager);
        onlineUserAdapter = new LiveOnlineUserAdapter(this);
        onlineUserList.setAdapter(onlineUserAdapter);
        onlineUserAdapter.setDiffCallback(new DiffLiveOnlineUserCallback());
        giftSvgaLoader = new ObjectQueue();
        giftPlayerHelper = new ChatRoomMessageQueue();
        EventBus.getDefault().register(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveTopLayout.getLayoutParams();
        // The top bar is pushed down by the status bar height so it sits below the status bar.
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        liveTopLayout.setLayoutParams(layoutParams);

        Bundle extras = getIntent().getExtras();
        // Without extras the room fields keep their defaults and refreshModeControls(true) is not
        // called.
        if (extras != null) {
            chatRoomId = extras.getString("chat_room_id");
            activityId = extras.getInt("aid");
            roomId2 = extras.getInt("id");
            teamId = extras.getString("team_id");
            blindDateState = extras.getString("is_super");
            freeBlindDate = extras.getBoolean("free_blind_date", false);
            // 设置常用控件的显示隐藏
            refreshModeControls(true);
            FileLogger.debug("mChatRoomId =" + chatRoomId + "* mAid*" + activityId + "* mId*" + roomId2 + "* mTeamId*" + teamId + "* mIsSuper*" + blindDateState + "* mIsFreeBlindData*" + freeBlindDate + "* mIsExclusive*" + exclusive + "* mPreRid*" + lastPersonalLiveId);
        }
        setupGiftAdapter();
        restartRtcIfReady();
        onRtcConnectionLost(0);
        Window window = getWindow();
        if (window != null) {
            // Keeps the screen on while the room is open.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        registerWeChat();
        reloginRtmClient();
    }

    private void reloginRtmClient() {
        // The settlement dialog is shown only for a positive earlier live id.
        if (lastPersonalLiveId > 0) {
            new RoomSettlementDialog(this, lastPersonalLiveId).show();
        }
    }

    private void setupGiftAdapter() {
        // Consecutive gifts with the same gift, sender and receiver are merged into one row, and
        // the count on that row grows.
        rewardLayout.setGiftAdapter(new RewardLayout.GiftAdapter2<SendGiftBean>() {
            @Override
            public View bindItem(View view, SendGiftBean data) {
                CircleImageView sendAvatarIv = view.findViewById(R.id.iv_live_flower_content_avatar);//头像
                TextView sendNameTv = view.findViewById(R.id.tv_live_flower_content_send_name);//昵称
                TextView receiveNameTv = view.findViewById(R.id.tv_live_flower_content_to_name);//送了谁
                ImageView giftIconIv = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物图标
                TextView sendCountTv = view.findViewById(R.id.tv_live_flower_content_num);//多少个礼物
                sendCountTv.setTypeface(giftTypeface);

                //渲染数据
                ImageLoader.load(LiveNewActivity.this, data.getSendAvatar(), sendAvatarIv, R.drawable.icon_user_default_avatar);
                sendNameTv.setText(data.getSendName());
                receiveNameTv.setText(data.getReceiveName());
                // Gift id 0 is the flower and uses the local drawable instead of loading an icon.
                if (data.getTheGiftId() == 0) {
                    giftIconIv.setImageResource(R.drawable.live_send_flower);
                } else {
                    Logger.info(data.getGiftIcon());
                    ImageLoader.load(LiveNewActivity.this, data.getGiftIcon(), giftIconIv, R.drawable.icon_user_default_avatar);
                }
                sendCountTv.setText("x " + data.getTheSendGiftSize());
                // The shown count is stored so the merge binding can add to it.
                data.setTheGiftCount(data.getTheSendGiftSize());
                return view;
            }

            @Override
            public View bindItem(View itemView, SendGiftBean data, SendGiftBean another) {
                ImageView giftPhoto = itemView.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物图标
                TextView giftCount = itemView.findViewById(R.id.tv_live_flower_content_num);
                // The count grows by the item's own send size; for example, a stored 3 and a send
                // size of 2 show "x 5", and 5 is stored.
                int c = Integer.valueOf(data.getTheGiftCount()).intValue() + data.getTheSendGiftSize();
                giftCount.setText("x " + c);
                if (data.getTheGiftId() == 0) {
                    giftPhoto.setImageResource(R.drawable.live_send_flower);
                } else {
                    ImageLoader.load(LiveNewActivity.this, data.getGiftIcon(), giftPhoto);
                }
                //放大动画
                new GiftScaleAnimator().playScaleBounce(giftCount);
                data.setTheGiftCount(c);
                return itemView;
            }

            @Override
            public void playGiftAnimation(View view) {
                ImageView giftPhoto = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物图标
                TextView giftCount = view.findViewById(R.id.tv_live_flower_content_num);//礼物数量
                Animation numAnimation = GiftAnimations.loadEnterAnimation(LiveNewActivity.this);
                Animation giftAnimation = GiftAnimations.loadEnterAnimation(LiveNewActivity.this);
                final GiftScaleAnimator scaleAnimator = new GiftScaleAnimator();

                giftAnimation.setStartTime(500);
                giftAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The count stays hidden while the icon enters, then reappears with a
                        // bounce when the icon's animation ends.
                        giftCount.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        giftCount.setVisibility(View.VISIBLE);
                        scaleAnimator.playScaleBounce(giftCount);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(numAnimation);
                giftPhoto.startAnimation(giftAnimation);
            }

            @Override
            public AnimationSet getAnimationSet() {
                return GiftAnimations.loadExitAnimation(LiveNewActivity.this);
            }

            @Override
            public boolean isSameGift(SendGiftBean g, SendGiftBean giftItem) {
                //礼物编号、送礼人和收礼人都相同
                return g.getTheGiftId() == giftItem.getTheGiftId()
                        && g.getTheUserId().equals(giftItem.getTheUserId())
                        && g.getTheReceiveUserId().equals(giftItem.getTheReceiveUserId());
            }

            @Override
            public SendGiftBean copyItem(SendGiftBean giftItem) {
                // Returns null when the clone fails.
                try {
                    return (SendGiftBean) giftItem.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onItemAdded(SendGiftBean item) {
            }

            @Override
            public void onItemRemoved(SendGiftBean item) {
            }
        });
    }

    private void setClickListeners() {
        refreshText.setOnClickListener(this);
        countText.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        applyLayout2.setOnClickListener(this);
        anchorTopBar.setOnClickListener(this);
        manGuestInfoContainer.setOnClickListener(this);
        micLayoutTwo.setOnClickListener(this);
        anchorInfoContainer.setOnClickListener(this);
        maleFollowText.setOnClickListener(this);
        femaleFollowText.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        femaleChatIcon.setOnClickListener(this);
        anchorRewardCrownIcon.setOnClickListener(this);
        anchorRewardFirstAvatar.setOnClickListener(this);
        anchorRewardSecondAvatar.setOnClickListener(this);
        anchorAvatarIcon.setOnClickListener(this);
        anchorAvatar3.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        femaleRewardCrown1.setOnClickListener(this);
        femaleSeatAvatar2.setOnClickListener(this);
        femaleSeatAvatar1.setOnClickListener(this);
        bottomShareIcon.setOnClickListener(this);
        bottomInviteIcon.setOnClickListener(this);
        beautyIv.setOnClickListener(this);
        giftLabel.setOnClickListener(this);
        femaleApplyText.setOnClickListener(this);
        manageTv.setOnClickListener(this);
        anchorMaskIcon.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        giftIconThree.setOnClickListener(this);
        groupStatusText.setOnClickListener(this);
        beautyCloseIcon.setOnClickListener(this);
        beautyIcon.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        beautyNaturalLayout.setOnClickListener(this);
        audienceManageIcon.setOnClickListener(this);
        bottomMoreIcon.setOnClickListener(this);
        applyStatusText.setOnClickListener(this);
        anchorGiftFlowerIcon.setOnClickListener(this);
        anchorFollowText.setOnClickListener(this);
        bottomGiftFlowerIcon.setOnClickListener(this);
        bottomGiftIcon.setOnClickListener(this);
        giftEffectView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                onGiftEffectFinished();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        });
        onlineUserAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LiveOnlineUserBean.ListBean listBean = (LiveOnlineUserBean.ListBean) adapter.getData().get(position);
                // The flag is set when the clicked user is in mUserList, and it is cleared after
                // the call, so it only applies to this click.
                for (int i = 0; i < mUserList.size(); i++) {
                    if (TextUtils.equals(mUserList.get(i).getId(), listBean.getUser_id())) {
                        isSeatAnimating = true;
                    }
                }
                boolean meBol = TextUtils.equals(listBean.getUser_id(), AppFacade.getAccountId());
                handleStateUpdate(listBean.getUser_id(), meBol, isSeatAnimating);
                isSeatAnimating = false;
            }
        });
        // The session level is a fraction shown as a percentage, so 0.5 shows as 50.
        beautyDipStrengthSeekBar.setProgress((int) (getLiveSession().getBrightnessLevel() * 100.0F));
        beautyDipStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the value, so setProgress above does not apply beauty
                // settings.
                if (isFloatShown) {
                    // Progress 75 becomes 0.75; both values are sent together, and each holds the
                    // last value dragged on its own bar, 0 before that.
                    brightnessValue = (progress * 1.0f) / 100f;
                    applyBeautyOptions(naturalSmoothValue, brightnessValue);
                }
            }

            // Both bars share isFloatShown, so dragging either one enables its own listener.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFloatShown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFloatShown = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        beautyContrastSeekBar.setProgress((int) (getLiveSession().getSmoothnessLevel() * 100.0F));
        beautyContrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isFloatShown) {
                    naturalSmoothValue = (progress * 1.0f) / 100f;
                    applyBeautyOptions(naturalSmoothValue, brightnessValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFloatShown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFloatShown = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        // Each countdown stage loads the rewards of one seat, from the first to the third.
        chatMessageDispatcher.setCallback(new MultiCountdownTimer.CountdownCallback() {
            @Override
            public void onStageOne(String remainTime) {
                loadFirstSeatRewards(remainTime);
            }

            @Override
            public void onStageTwo(String remainTime) {
                loadSecondSeatRewards(remainTime);
            }

            @Override
            public void onStageThree(String remainTime) {
                loadThirdSeatRewards(remainTime);
            }
        });
        chatRoomConnectHelper.setListener(new RoomCountdownTimer.OnCompleteListener() {
            @Override
            public void onComplete() {
                Logger.info("connectReady");
                FileLogger.debug("connectReady ==");
                // Without a network the timer is started again, so the check repeats until the
                // network returns.
                if (NetworkUtils.isNetworkAvailable(LiveNewActivity.this)) {
                    onRtcConnectionLost(1);
                } else {
                    chatRoomConnectHelper.start();
                }
            }
        });
        chatRoomMemberHelper.setListener(new ChatRoomUserRefreshTimer.RefreshListener() {
            @Override
            public void refreshChatRoomUser() {
                Logger.info("refreshChatRoomUser");
                // Called on each timer tick to reload the online user list.
                loadOnlineUsers(false);
            }
        });
    }

    private void onGiftEffectFinished() {
        // The next queued SVGA effect plays as soon as one finishes; when the queue is empty the
        // view is hidden.
        if (giftSvgaLoader.size() > 0) {
            loadSvgaGift();
        } else {
            giftSvgaLoader.clear();
            giftEffectView.setVisibility(View.GONE);
        }
    }

}
