package com.calvevik.date.main.live;

import android.animation.Animator;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.calvevik.common.util.log.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.gife.view.RewardLayout;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.live.viewmodel.LiveViewModel;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Live room screen for one host seat (role 3), a male guest seat (role 1) and a female guest seat
 * (role 2). It draws each seat from the server's seat list and reconciles the local video
 * controllers with it.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {

    private RelativeLayout liveTopLayout;
    private RewardLayout rewardLayout;
    private TextView titleText;
    private RelativeLayout anchorLayout;
    private LinearLayout normalBottomLayout;
    private TextView bottomSayText;
    private ImageView bottomShareIcon;
    private ImageView bottomInviteIcon;
    private LinearLayout inputBarLayout;
    private EditText inputEditText;
    private TextView countText;
    private RelativeLayout contentLayout;
    private CircleImageView femaleSeatAvatar2;
    private CircleImageView femaleSeatAvatar1;
    private ImageView femaleChatIcon;
    private LinearLayout micLayoutTwo;
    private ImageView femaleAvatar;
    private TextView femaleNameText;
    private TextView femalePlaceText;
    private TextView femaleFollowText;
    private ImageView femaleLiveIcon;
    private TextView giftLabel;
    private TextView femaleApplyText;
    private ImageView anchorAvatar;
    private TextView anchorNameText;
    private LinearLayout anchorTopBar;
    private ImageView closeIv;
    private TextView manageTv;
    private RecyclerView onlineUserList;        //在线联系人
    private SVGAImageView giftEffectView;
    private ImageView anchorMaskIcon;
    private ImageView coverImage;
    private ImageView giftIconThree;
    private LinearLayout applyAnimLayout;
    private ImageView applyAnimAvatar;
    private FrameLayout giftContainer;
    private TextView groupStatusText;
    private LinearLayout applyLayout2;
    private ImageView applyAvatar;
    private TextView applyCountText;
    private RelativeLayout anchorInfoLayout;
    private ImageView anchorRewardCrownIcon;
    private CircleImageView anchorRewardFirstAvatar;
    private CircleImageView anchorRewardSecondAvatar;
    private ImageView anchorGiftFlowerIcon;
    private ImageView anchorAvatar2;//主播info头像
    private TextView anchorNameText2;//主播info名字
    private TextView anchorFollowText;//主播info状态 status
    private ImageView anchorMicIcon;//主持人静音
    private LinearLayout anchorInfoContainer;
    private RelativeLayout maleSeatLayout;
    private ImageView anchorAvatarIcon;
    private CircleImageView anchorAvatar3;
    private CircleImageView avatarView;
    private ImageView backgroundImage;
    private LinearLayout manGuestInfoContainer;
    private ImageView maleAvatar;
    private TextView maleNameText;
    private TextView malePlaceText;
    private TextView maleFollowIcon;
    private ImageView mHostMaleMicIcon;
    private RelativeLayout femaleSeatLayout;
    private ImageView femaleRewardCrown1;
    private Typeface giftTypeface;
    private int blindDateMode;
    private LiveVideoController anchorRenderer;//主持人
    private ImageView beautyIv;
    private LinearLayout beautyBottomLayout;
    private ImageView beautyCloseIcon;
    private ImageView beautyIcon;
    private LinearLayout beautyLayout;
    private View beautyDividerView;
    private LinearLayout beautyNaturalLayout;
    private View beautyNaturalView;
    private LinearLayout beautyDipStrengthLayout;
    private SeekBar beautyDipStrengthSeekBar;
    private LinearLayout beautyContrastLayout;
    private SeekBar beautyContrastSeekBar;
    private TextView beautyLabelText;
    private TextView disableWomanGuestMaskText;
    private ImageView bottomMoreIcon;
    private ImageView bottomRechargeIcon;
    private ImageView audienceManageIcon;
    private ImageView backgroundView;
    private ImageView closeIcon;
    private ImageView bottomGiftFlowerIcon;
    private ImageView bottomGiftIcon;
    private View chatContainerView;
    private LiveVideoController mHostFemaleSeat;//女嘉宾
    private LiveVideoController mHostMaleSeat;//男嘉宾
    private float naturalSmoothValue;
    private float brightnessValue;
    private FrameLayout floatContainer;
    private TextView floatCountText;
    private LiveViewModel liveViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatContainerView = findViewById(android.R.id.content);
        // Marks this as a non-personal live room in preferences whenever the screen is created.
        PreferenceStore.setBoolean("is_personal_live", false);
    }

    @Override
    protected void onStepReady(int step) {
        // The beauty values are read from the session before initView, so they are already set
        // when the beauty controls are built.
        naturalSmoothValue = getLiveSession().getSmoothValue();
        brightnessValue = getLiveSession().getBrightnessValue();
        initView();
    }

    @Override
    protected void initView() {
        // The layout is inflated here rather than in onCreate. Every view field below stays null
        // until onStepReady has run.
        setContentView(R.layout.activity_live_new);
        setStatusBarDark(false);
        this.rewardLayout = (RewardLayout) findViewById(R.id.rewardLayout_live);
        this.titleText = (TextView) findViewById(R.id.tv_live_myself_network_bad_hint);
        this.liveTopLayout = (RelativeLayout) findViewById(R.id.rl_live_top);
        this.anchorLayout = (RelativeLayout) findViewById(R.id.rl_live_anchor);
        this.normalBottomLayout = (LinearLayout) findViewById(R.id.ll_live_bottom_option);
        this.bottomSayText = (TextView) findViewById(R.id.tv_live_bottom_say_something);
        this.bottomShareIcon = (ImageView) findViewById(R.id.iv_live_bottom_share);
        this.bottomGiftFlowerIcon = (ImageView) findViewById(R.id.iv_live_bottom_gift_flower);
        this.bottomGiftIcon = (ImageView) findViewById(R.id.iv_live_bottom_gift);
        this.bottomInviteIcon = (ImageView) findViewById(R.id.iv_live_bottom_invite);
        this.inputBarLayout = (LinearLayout) findViewById(R.id.ll_live_bottom_input);
        this.inputEditText = (EditText) findViewById(R.id.et_live_bottom_input);
        this.beautyIv = (ImageView) findViewById(R.id.iv_live_bottom_beauty);
        this.countText = (TextView) findViewById(R.id.tv_live_bottom_msg_send);
        this.applyLayout2 = (LinearLayout) findViewById(R.id.ll_live_audience_manage);
        this.applyAvatar = (ImageView) findViewById(R.id.iv_live_audience_manage_icon);
        this.applyCountText = (TextView) findViewById(R.id.tv_live_audience_manage_status);
        this.floatContainer = (FrameLayout) findViewById(R.id.fl_live_top_network_delay_hint);
        this.floatCountText = (TextView) findViewById(R.id.tv_live_top_network_delay_kbps);
        this.anchorInfoLayout = (RelativeLayout) findViewById(R.id.rl_live_anchor_info);
        this.anchorRewardCrownIcon = (ImageView) findViewById(R.id.iv_live_anchor_info_reward_crown);
        this.anchorRewardFirstAvatar = (CircleImageView) findViewById(R.id.iv_live_anchor_info_reward_list_one);
        this.anchorRewardSecondAvatar = (CircleImageView) findViewById(R.id.iv_live_anchor_info_reward_list_two);
        this.anchorGiftFlowerIcon = (ImageView) findViewById(R.id.iv_live_anchor_info_gift_flower);
        this.anchorAvatar2 = (ImageView) findViewById(R.id.iv_live_anchor_info_avatar);
        this.anchorNameText2 = (TextView) findViewById(R.id.tv_live_anchor_info_name);
        this.anchorFollowText = (TextView) findViewById(R.id.tv_live_anchor_info_status);
        this.anchorMicIcon = (ImageView) findViewById(R.id.iv_live_anchor_info_mute);
        this.anchorInfoContainer = (LinearLayout) findViewById(R.id.ll_live_anchor_info);
        this.maleSeatLayout = (RelativeLayout) findViewById(R.id.rl_live_guests_man_info);
        this.anchorAvatarIcon = (ImageView) findViewById(R.id.iv_live_guests_man_info_reward_crown);
        this.anchorAvatar3 = (CircleImageView) findViewById(R.id.iv_live_guests_man_info_reward_list_one);
        this.avatarView = (CircleImageView) findViewById(R.id.iv_live_guests_man_info_reward_list_two);
        this.backgroundImage = (ImageView) findViewById(R.id.iv_live_guests_man_info_gift_flower);
        this.manGuestInfoContainer = (LinearLayout) findViewById(R.id.ll_live_guests_man_info);
        this.maleAvatar = (ImageView) findViewById(R.id.iv_live_guests_man_info_avatar);
        this.maleNameText = (TextView) findViewById(R.id.tv_live_guests_man_info_name);
        this.malePlaceText = (TextView) findViewById(R.id.tv_live_guests_man_info_location_age);
        this.maleFollowIcon = (TextView) findViewById(R.id.tv_live_guests_man_info_status);
        this.mHostMaleMicIcon = (ImageView) findViewById(R.id.iv_live_guests_man_info_mute);
        this.giftLabel = (TextView) findViewById(R.id.tv_live_guests_man_invite);
        this.femaleSeatLayout = (RelativeLayout) findViewById(R.id.rl_live_guests_woman_info);
        this.femaleRewardCrown1 = (ImageView) findViewById(R.id.iv_live_guests_woman_info_reward_crown);
        this.femaleSeatAvatar2 = (CircleImageView) findViewById(R.id.iv_live_guests_woman_info_reward_list_one);
        this.femaleSeatAvatar1 = (CircleImageView) findViewById(R.id.iv_live_guests_woman_info_reward_list_two);
        this.femaleChatIcon = (ImageView) findViewById(R.id.iv_live_guests_woman_info_gift_flower);
        this.micLayoutTwo = (LinearLayout) findViewById(R.id.ll_live_guests_woman_info);
        this.femaleAvatar = (ImageView) findViewById(R.id.iv_live_guests_woman_info_avatar);
        this.femaleNameText = (TextView) findViewById(R.id.tv_live_guests_woman_info_name);
        this.femalePlaceText = (TextView) findViewById(R.id.tv_live_guests_woman_info_location_age);
        this.femaleFollowText = (TextView) findViewById(R.id.tv_live_guests_woman_info_status);
        this.femaleLiveIcon = (ImageView) findViewById(R.id.iv_live_guests_woman_info_mute);
        this.femaleApplyText = (TextView) findViewById(R.id.tv_live_guests_woman_invite);
        this.anchorMaskIcon = (ImageView) findViewById(R.id.iv_live_anchor_mask);
        this.coverImage = (ImageView) findViewById(R.id.iv_live_guests_man_mask);
        this.giftIconThree = (ImageView) findViewById(R.id.iv_live_guests_woman_mask);
        this.anchorAvatar = (ImageView) findViewById(R.id.iv_live_top_anchor_avatar);
        this.anchorNameText = (TextView) findViewById(R.id.tv_live_top_anchor_name);
        this.anchorTopBar = (LinearLayout) findViewById(R.id.ll_live_top_anchor_info);
        this.closeIv = (ImageView) findViewById(R.id.iv_live_top_close);
        this.manageTv = (TextView) findViewById(R.id.tv_live_top_more);
        this.onlineUserList = (RecyclerView) findViewById(R.id.rv_live_top_online);
        this.giftContainer = (FrameLayout) findViewById(R.id.fl_live_top_group);
        this.groupStatusText = (TextView) findViewById(R.id.tv_live_top_group_status);
        this.giftEffectView = (SVGAImageView) findViewById(R.id.svgaimg_live);
        this.applyAnimLayout = (LinearLayout) findViewById(R.id.ll_live_apply_anim);
        this.applyAnimAvatar = (ImageView) findViewById(R.id.iv_live_apply_anim_avatar);
        this.beautyBottomLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_root);
        this.beautyCloseIcon = (ImageView) findViewById(R.id.iv_beauty_bottom_close);
        this.beautyIcon = (ImageView) findViewById(R.id.iv_beauty_bottom_sure);
        this.beautyLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_original);
        this.beautyDividerView = findViewById(R.id.view_beauty_bottom_original);
        this.beautyNaturalLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_natural);
        this.beautyNaturalView = findViewById(R.id.view_beauty_bottom_natural);
        this.beautyDipStrengthLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_dip_strength);
        this.beautyDipStrengthSeekBar = (SeekBar) findViewById(R.id.sb_beauty_bottom_dip_strength_control);
        this.beautyContrastLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_contrast_dstrength);
        this.beautyContrastSeekBar = (SeekBar) findViewById(R.id.sb_beauty_bottom_contrast_dstrength_control);
        this.beautyLabelText = (TextView) findViewById(R.id.tv_live_disable_guests_man_mask);
        this.disableWomanGuestMaskText = (TextView) findViewById(R.id.tv_live_disable_guests_woman_mask);
        this.bottomMoreIcon = (ImageView) findViewById(R.id.iv_live_bottom_more);
        this.bottomRechargeIcon = (ImageView) findViewById(R.id.iv_live_bottom_recharge);
        this.audienceManageIcon = (ImageView) findViewById(R.id.iv_live_audience_manage);
        this.backgroundView = (ImageView) findViewById(R.id.iv_live_bg);
        this.closeIcon = (ImageView) findViewById(R.id.iv_live_more_live);
        // "login_sex" picks which seat offers the apply-to-mic label: 1 shows it on the male seat,
        // 2 on the female seat. Any other value shows neither.
        blindDateMode = PreferenceStore.getInt("login_sex");
        // The room owner never gets an apply label.
        if (!isRoomOwner) {
            if (blindDateMode == 1) {
                giftLabel.setVisibility(View.VISIBLE);
                giftLabel.setText(getText(R.string.apply_linkmic).toString());
            } else if (blindDateMode == 2) {
                femaleApplyText.setVisibility(View.VISIBLE);
                femaleApplyText.setText(getText(R.string.apply_linkmic).toString());
            }
        }
        giftTypeface = Typeface.createFromAsset(getAssets(), "fonts/MarkerFelt.ttc");
        // Outline clipping needs API 21. On older versions the anchor area keeps square corners.
        if (Build.VERSION.SDK_INT >= 21) {
            final int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            anchorLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline uses the view's current size each time it is queried, so the
                    // rounded corners follow later size changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            anchorLayout.setClipToOutline(true);
        }
        initInvitationLayout();

        // This listener is never removed. loginRtmClient therefore runs on every global layout
        // pass of the window, not once.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> loginRtmClient());

        // The ViewModel is scoped to this activity. roomId is passed to it as a string.
        liveViewModel = ViewModelProviders.of(this).get(LiveViewModel.class);
        liveViewModel.setRoomInfo(String.valueOf(roomId), liveTab);
        // The observer is tied to this activity's lifecycle, so seat updates stop once it is
        // destroyed.
        liveViewModel.getSeatListLiveData().observe(this, new Observer<LiveSeatList>() {
            @Override
            public void onChanged(LiveSeatList liveSeatList) {
                handleSeatList(liveSeatList);
            }

            // Seat updates are ignored until anchorRenderer exists, so lists that arrive before
            // the host controller is set up are only logged and dropped.
            public void handleSeatList(LiveSeatList liveSeatInfos) {
                if (anchorRenderer == null) {
                    FileLogger.log("服务器端返回的麦上信息 mOwnerUIManager= null =  liveSeatInfos=" + liveSeatInfos);
                    return;
                }
                FileLogger.log("服务器端返回的麦上信息==" + liveSeatInfos);
                // The kick flag is checked before anything else. When it is set, the activity
                // finishes and no seat is redrawn. A null list skips this check and falls through,
                // so every seat is treated as empty.
                if (liveSeatInfos != null && liveSeatInfos.is_kick == 1) {
                    kickOutByAnchor();
                    return;
                }
                // Each role starts as an empty placeholder with isSeatEnabled false. Any role the
                // server omits is handled as "nobody on this seat". The host placeholder carries
                // ownerRtcUid, so an empty host seat still parses to the owner's uid.
                LiveSeatInfo hostInfo = new LiveSeatInfo();
                hostInfo.unique_id = String.valueOf(ownerRtcUid);
                hostInfo.role = 3;
                hostInfo.isSeatEnabled = false;

                LiveSeatInfo guest1Info = new LiveSeatInfo();
                guest1Info.isSeatEnabled = false;
                guest1Info.role = 1;

                LiveSeatInfo guest2Info = new LiveSeatInfo();
                guest2Info.isSeatEnabled = false;
                guest2Info.role = 2;
                if (liveSeatInfos != null && liveSeatInfos.list != null) {
                    // Server entries are marked enabled in place. Roles other than 1, 2 and 3 are
                    // ignored. If a role appears twice, the later entry wins.
                    for (LiveSeatInfo liveSeatInfo : liveSeatInfos.list) {
                        if (liveSeatInfo.role == 3) {
                            liveSeatInfo.isSeatEnabled = true;
                            hostInfo = liveSeatInfo;
                        } else if (liveSeatInfo.role == 1) {
                            liveSeatInfo.isSeatEnabled = true;
                            guest1Info = liveSeatInfo;
                        } else if (liveSeatInfo.role == 2) {
                            liveSeatInfo.isSeatEnabled = true;
                            guest2Info = liveSeatInfo;
                        }
                    }
                }
                // All three seats are pushed on every update, in the order host, male, female.
                // Empty seats therefore get reconciled too, not just the occupied ones.
                displaySeatInfo(hostInfo);
                displaySeatInfo(guest1Info);
                displaySeatInfo(guest2Info);
            }
        });

        // Registered after the seat observer and before the click listeners are attached.
        getRtmLoginResult();
        setClickListeners();
        //setup UI elements
        setupUI(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    private void kickOutByAnchor() {
        FileLogger.log("kickOutByAnchor ======>");
        // Leaving on a kick goes through the normal finish path with code 0.
        finishLiveRoom(0);
    }

    /**
     * The seat's unique_id must be a decimal number string; Long.parseLong throws
     * NumberFormatException otherwise.
     */
    private void displaySeatInfo(LiveSeatInfo seatListInfo) {
        long unique_id = Long.parseLong(seatListInfo.unique_id);
        int seatType = seatListInfo.role;
        // The local user's Agora uid is what an empty guest seat is compared against, to decide
        // whether the local user was the one dropped.
        long uid = getLiveSession().getCurrentUser().getAgoraUid();
        // Host seat: if it is occupied, the host is shown as joined. If it is empty, only the room
        // owner reacts, and only while the owner's own video is not muted. Viewers see no change.
        if (seatType == 3) {
            //红娘 主持人
            if (seatListInfo.isSeatEnabled) {
                handleAnchorJoined(unique_id);
            } else {
                //红娘
                if (isRoomOwner) {
                    // The muted state is logged before the check, so the log shows why the dialog
                    // did or did not appear.
                    FileLogger.log("displaySeatInfo 提示红娘 没有在服务器端上麦，点击结束直播 isVideoMuted=" + anchorRenderer.isVideoMuted());
                    if (!anchorRenderer.isVideoMuted()) {
                        showTipsDialog(getString(R.string.live_network_error_anchor), false);
                    }
                }
            }
        } else if (seatType == 1) {
            FileLogger.log("displaySeatInfo 男嘉宾 info.isSeatEnabled==" + seatListInfo.isSeatEnabled);
            // Male guest: an occupied seat is rendered with role 1. An empty one is reconciled
            // against mHostMaleSeat.
            if (seatListInfo.isSeatEnabled) {
                showSeatUser(mHostMaleSeat, unique_id, 1, seatListInfo);
            } else {
                syncServiceSeatInfo(mHostMaleSeat, uid);
            }
        } else if (seatType == 2) {
            //嘉宾
            FileLogger.log("displaySeatInfo 女嘉宾 info.isSeatEnabled==" + seatListInfo.isSeatEnabled);
            // Female guest: same rule as the male seat, using role 2 and mHostFemaleSeat.
            if (seatListInfo.isSeatEnabled) {
                showSeatUser(mHostFemaleSeat, unique_id, 2, seatListInfo);
            } else {
                syncServiceSeatInfo(mHostFemaleSeat, uid);
            }
        }
    }

    /**
     * Reconciles a seat the server reports as empty with the local controller. A controller whose
     * video is muted is left alone. Otherwise the seat counts as still live locally and has to be
     * cleared.
     */
    private void syncServiceSeatInfo(LiveVideoController ownerUIManager, long uid) {
        if (!ownerUIManager.isVideoMuted()) {
            // If the controller's roomId equals the local uid, the local user is the one dropped.
            // leaveSeat runs before the dialog, so the role switch happens even if the dialog is
            // never acknowledged.
            if (ownerUIManager.roomId == uid) {
                //当前位置是自己，切换成观众角色
                FileLogger.log("syncServiceSeatInfo  当前位置是自己 切换成观众角色 提示自动下麦信息");
                leaveSeat();
                showTipsDialog(getString(R.string.live_network_error_host), false);
            } else {
                //如果其他角色触发下麦，则直接调用自动下麦事件
                FileLogger.log("syncServiceSeatInfo  当前位置是别人 调用 onRtcUserOffline 下麦");
                // For another user, the normal offline path is reused with reason 0, so the seat
                // is torn down the same way as a real disconnect.
                onUserOffline(ownerUIManager.roomId, 0);
            }
        }
    }

}
