/*
 * Shows a blind-date room user's card for another user and lets the viewer act on that user. The
 * constructor binds the views and then starts two independent asynchronous lookups: a chat-room
 * member query through the NIM SDK that can set the mute flag, and a profile request whose success
 * fills the card. The profile success then requests the fans rank to show a top guardian. State
 * written by these callbacks (isMuted, isManager, isCurManager, nobleLevel, userDetail) is read
 * later by the click handlers. Clicks either post MsgEvent objects on EventBus (types 13, 18 and
 * 15), open other screens, or send invite, follow and kick requests that carry the stored
 * access_token.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.activity.GuardianListActivity;
import com.calvevik.date.main.bean.GuardianListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息-其他人 对话框
 */
public class BlindDateUserInfoDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the loaded profile and is what the gift event carries. loadUserInfo is only called
     * once, from the constructor, so the list holds at most one entry, and it stays empty until
     * that request succeeds.
     */
    private ArrayList<UserDetailBean> userDetailList = new ArrayList<>();
    /**
     * Stays null until the profile request succeeds. The avatar, @ and follow handlers check it,
     * and the kick success reads it only when it is set.
     */
    private UserDetailBean userDetail;
    private Context context;
    private ImageView closeIcon;
    private TextView managerText;
    private ImageView avatarImage;
    private TextView nameText;
    private LinearLayout detailLayout;
    private TextView ageText;
    private LinearLayout locationLayout;
    private TextView locationText;
    private TextView heightText;
    private TextView aitText, attentionText;
    private ImageView sexIcon;
    private LinearLayout sexAgeLayout;
    private ConstraintLayout cardLayout;
    private TextView levelText, anchorLevelText;
    private RelativeLayout levelLayout, anchorLevelLayout;
    private ImageView nobleLevelIcon, guardIcon, nobleAvatar;
    private RelativeLayout guardLayout;
    private CircleImageView guardAvatar;
    private ConstraintLayout avatarLayout;
    private LinearLayout bottomLayout;
    private Button sendGiftButton, inviteButton;
    private String targetUserId;//用户id
    private String roomId;//房间id
    private int roomRid;//房间rid
    private boolean isViewerManager;//当前查看人是否为管家

    /**
     * In simple mode, loadUserInfo leaves the manage/report label and bottom bar untouched and
     * does not shrink a non-noble card. In onClick it lets the manage branch be entered, but the
     * audience dialog still opens only for a manager or current manager.
     */
    private boolean isSimpleMode;

    /**
     * Forwarded as booleanResult in the gift event. For a housekeeper viewer outside simple mode,
     * it keeps the bottom bar but hides the invite button.
     */
    private boolean hideInvite;
    /**
     * Checked only for shadow users who are not the viewer. "0" shows the mysterious placeholder
     * avatar instead of the real one, and "1" is the only value that lets the avatar tap open the
     * profile.
     */
    private String viewerFlag;
    /**
     * 当前登录用户id
     */
    private String viewerUserId;

    /**
     * Order matters here: the content view must be set before initViews can find the widgets. The
     * widgets must be bound before initData, because its callbacks write into them. Listeners are
     * attached last, and the network callbacks can arrive after the dialog is shown.
     */
    public BlindDateUserInfoDialog(Context context, String userId, String roomId, int roomRid, boolean isViewerManager, boolean simpleMode, boolean hideInvite, String viewerFlag, String viewerUserId) {
        super(context, R.style.dialog);

        setContentView(R.layout.dialog_other_user_info_blind_date);

        this.context = context;
        this.targetUserId = userId;
        this.roomId = roomId;
        this.roomRid = roomRid;
        this.isViewerManager = isViewerManager;
        this.isSimpleMode = simpleMode;
        this.hideInvite = hideInvite;
        this.viewerFlag = viewerFlag;
        this.viewerUserId = viewerUserId;
        initViews();
        initData();
        initListener();
    }

    /**
     * Each lookup depends on the id existing in dialog_other_user_info_blind_date. A missing id
     * leaves the field null, and the listener or profile code that uses it would then throw a
     * NullPointerException.
     */
    private void initViews() {
        managerText = findViewById(R.id.tv_other_user_info_manager);
        closeIcon = findViewById(R.id.tv_other_user_info_close);
        avatarImage = findViewById(R.id.iv_other_user_info_avatar);
        nameText = findViewById(R.id.tv_other_user_info_name);
        detailLayout = findViewById(R.id.ll_other_user_info_detail);
        ageText = findViewById(R.id.tv_other_user_info_age);
        locationLayout = findViewById(R.id.ll_other_user_info_location);
        locationText = findViewById(R.id.tv_other_user_info_location);
        heightText = findViewById(R.id.tv_other_user_info_height);
        aitText = findViewById(R.id.tv_other_user_info_ait_ta);
        attentionText = findViewById(R.id.tv_other_user_info_attention);
        sexIcon = findViewById(R.id.iv_other_user_info_sex);
        sexAgeLayout = findViewById(R.id.ll_other_user_info_sex_age);
        cardLayout = findViewById(R.id.constra_user_card);
        levelText = findViewById(R.id.tv_user_card_level);
        levelLayout = findViewById(R.id.rl_other_user_info_level);
        anchorLevelText = findViewById(R.id.tv_user_card_anchor_level);
        anchorLevelLayout = findViewById(R.id.rl_other_user_info_anchor_level);
        nobleLevelIcon = findViewById(R.id.iv_other_user_info_noble_level);
        guardIcon = findViewById(R.id.iv_other_user_info_guard);
        nobleAvatar = findViewById(R.id.iv_other_user_info_noble_avatar);
        guardLayout = findViewById(R.id.rl_other_user_info_guard);
        guardAvatar = findViewById(R.id.iv_other_user_info_guard_avatar);
        avatarLayout = findViewById(R.id.rl_other_user_info_avatar);
        bottomLayout = findViewById(R.id.ll_other_user_info_bottom);
        inviteButton = findViewById(R.id.btn_other_user_info_invite);
        sendGiftButton = findViewById(R.id.btn_other_user_info_send_gift);
    }

    private void initData() {
        // The NIM query takes a list of accounts, so the single target id is wrapped in a list of
        // one.
        List<String> accounts = new ArrayList<>(1);
        accounts.add(targetUserId);
        Logger.log(targetUserId);
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(roomId, accounts)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {

                    @Override
                    public void onResult(int i, List<ChatRoomMember> members, Throwable throwable) {
                        // Only the first member is read, since only one account was requested.
                        // This callback can only set isMuted to true, so a failed or empty result
                        // leaves the default false.
                        if (members != null && members.size() > 0) {
                            boolean tempMuted = members.get(0).isTempMuted();
                            if (tempMuted) {
                                isMuted = true;
                            }
                        }
                    }
                });

        // The profile request runs alongside the mute lookup, with no order between them, so
        // either callback may finish first.
        loadUserInfo(targetUserId);

    }

    private void initListener() {
        closeIcon.setOnClickListener(this);
        managerText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        aitText.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        guardIcon.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        guardAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_other_user_info_invite:
                //邀请
                if (!invited) {
                    inviteUser();
                } else {
                    String msg = context.getText(R.string.already_invite).toString();
                    ToastUtils.show((Object) msg);
                }
                break;
            case R.id.btn_other_user_info_send_gift:
                //送礼物
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setUserDetailDatas(userDetailList);
                msgEvent.setType(13);
                msgEvent.setBooleanResult(hideInvite);
                msgEvent.setAnchor(TextUtils.equals(targetUserId, viewerUserId));
                EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.iv_other_user_info_avatar:
                if (userDetail == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                //点击进入个人资料页
                if (userDetail.getIs_shadow() == 1 && !TextUtils.equals(viewerUserId, userDetail.getId())) {
                    //神秘人
                    if (TextUtils.equals(viewerFlag, "1")) {
                        UserDetailActivity.startFromLive(context, targetUserId, true);
                    }
                } else {
                    UserDetailActivity.startFromLive(context, targetUserId, true);
                }
                dismiss();
                break;
            case R.id.iv_other_user_info_guard:
                //守护列表
                GuardianListActivity.start(context, targetUserId, true);
                break;
            case R.id.iv_other_user_info_guard_avatar:
                if (!TextUtils.isEmpty(guardianUserId)) {
                }
                break;
            case R.id.tv_other_user_info_ait_ta:
                //@
                if (userDetail == null) {
                    // Breaking out instead of returning still lets the click reach the analytics
                    // call below.
                    break;
                }
                MsgEvent msgEvent1 = new MsgEvent();
                msgEvent1.setType(18);
                msgEvent1.setName(userDetail.getName());
                EventBus.getDefault().post(msgEvent1);
                dismiss();
                break;
            case R.id.tv_other_user_info_attention:
                //关注、私信
                if (userDetail == null) {
                    break;
                }
                // is_follow 1 opens a private chat. Otherwise it sends a follow request, whose
                // success sets is_follow to 1 so that the next tap opens the chat instead.
                if (userDetail.getIs_follow() == 1) {//私信
                    P2PMessageActivity.start(context, targetUserId, null, true);
                } else {//关注
                    followUser();
                }
                break;
            case R.id.tv_other_user_info_close:
                dismiss();
                break;
            case R.id.tv_other_user_info_manager:
                // The branch is entered only when the viewer is not the target and is a
                // housekeeper, is in simple mode, or is a current manager. With simple mode alone,
                // the inner check fails and nothing opens. Every other case, including viewing
                // oneself, opens the report list with type "1".
                if ((isViewerManager || isSimpleMode || isCurManager) && !TextUtils.equals(viewerUserId, targetUserId)) {
                    if (isViewerManager || isCurManager) {
                        // Passes the values the asynchronous callbacks have gathered so far. If it
                        // is tapped before they arrive, isMuted, isManager and isCurManager are
                        // false and nobleLevel is 0.
                        AudienceManagementDialog audienceManagementDialog = new AudienceManagementDialog(context, targetUserId, isMuted, nobleLevel, false, isViewerManager, isManager, isCurManager, roomRid, 1);
                        audienceManagementDialog.setListener(new AudienceManagementDialog.AudienceActionListener() {
                            @Override
                            public void onMute() {
                                // Flips the local mute flag to mirror the action taken in the
                                // management dialog, then closes this card.
                                isMuted = !isMuted;
                                dismiss();
                            }

                            @Override
                            public void onKickOut() {
                                // Kicking goes through the server first and then the NIM chat
                                // room; see kickMember2.
                                kickMember2();
                            }

                            @Override
                            public void onManagerChanged(int isManager) {
                                // A value of 0 clears the manager flag, and any other value sets
                                // it. A later management dialog opened from this card receives the
                                // updated flag.
                                if (isManager == 0) {
                                    BlindDateUserInfoDialog.this.isManager = false;
                                } else {
                                    BlindDateUserInfoDialog.this.isManager = true;
                                }
                            }

                            @Override
                            public void onBlacklist() {

                            }
                        });
                        audienceManagementDialog.show();
                    }
                } else {
                    CommActivity.startReportList(context, "1", targetUserId, null);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //是否已经邀请过了
    private boolean invited;

    /**
     * 邀请
     */
    private void inviteUser() {
        // Supplies a LoadingDialog to ResponseCallback for the duration of the request.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        // The room rid is sent as a decimal string, together with the target's uid.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomInviteWheatPath)
                .param("access_token", token)
                .param("rid", roomRid + "")
                .param("uid", targetUserId)
                .execute(new ResponseCallback<CommonBean>(dialogProvider,
                        true, true) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        invited = true;
                        // Marks the user as invited before the toast, so a repeated tap is blocked
                        // from this point on.
                        ToastUtils.show((Object) context.getText(R.string.invite_success).toString());
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 关注
     */
    private void followUser() {

        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        // Sends a follow request for the target with a fixed status of "1".
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .param("access_token", token)
                .param("user_id", targetUserId)
                .param("status", "1")
                .execute(new ResponseCallback<CommonBean>(dialogProvider,
                        true, true) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        // Updates the local profile and button text so the card now acts as "send
                        // message". It then posts a type 15 event carrying the target id and name,
                        // with booleanResult and sendCustomMessage both true.
                        userDetail.setIs_follow(1);
                        attentionText.setText(context.getText(R.string.send_message).toString());

                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(15);
                        msgEvent.setBooleanResult(true);
                        msgEvent.setUserId(targetUserId);
                        msgEvent.setSendCustomMessage(true);
                        msgEvent.setName(userDetail.getName());
                        EventBus.getDefault().post(msgEvent);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Copied from the profile's noble_id. It picks the card style (above 2 uses the noble card)
     * and is passed to the management dialog.
     */
    int nobleLevel;
    /**
     * isMuted comes from the NIM lookup and onMute. isManager starts from is_manager and changes
     * through onManagerChanged. isCurManager comes from cur_is_manager and gives manage rights to
     * viewers who are not housekeepers.
     */
    boolean isMuted, isManager, isCurManager;

    //加载用户信息
    private void loadUserInfo(String toUserId) {

        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .param("access_token", token)
                .param("user_id", toUserId)
                .param("rid", roomRid + "")
                .execute(new ResponseCallback<UserDetailBean>(dialogProvider,
                        true, true) {
                    @Override
                    public void onSuccess(UserDetailBean data) {
                        // The profile is kept both as the single object and in the list that the
                        // gift event needs.
                        userDetail = data;
                        userDetailList.add(userDetail);
                        isManager = data.isIs_manager();
                        isCurManager = data.isCur_is_manager();

                        // For a shadow user seen by someone else, flag "0" shows the mysterious
                        // placeholder and any other flag loads the real avatar. A non-shadow user,
                        // or the viewer themselves, always gets the real avatar with the default
                        // fallback.
                        if (!TextUtils.equals(viewerUserId, data.getId()) && data.getIs_shadow() == 1) {
                            //神秘人非本人
                            if (TextUtils.equals(viewerFlag, "0")) {
                                avatarImage.setImageResource(R.drawable.mysterious_person_white);
                            } else {
                                ImageLoader.load(context, data.getAvatar(), avatarImage, R.drawable.icon_user_default_avatar);
                            }
                        } else {
                            //非神秘人 or 本人
                            ImageLoader.load(context, data.getAvatar(), avatarImage, R.drawable.icon_user_default_avatar);
                        }

                        nameText.setText(data.getName());
                        nobleLevel = data.getNoble_id();
                        // A badge row is hidden when its level is 0 or below; a positive level
                        // shows it.
                        levelLayout.setVisibility(data.getLevel() > 0? View.VISIBLE : View.GONE);
                        anchorLevelLayout.setVisibility(data.getLive_level() > 0? View.VISIBLE : View.GONE);
                        nobleLevelIcon.setVisibility(nobleLevel > 0 ? View.VISIBLE : View.GONE);

                        // Nobles above level 2 get a themed card: a noble frame and background, a
                        // different close icon and manager color, larger top margins (38 and 36
                        // dimens), and a card height of the 270 dimen.
                        if (nobleLevel > 2) {//爵位大于2时，使用爵位卡片背景并调整边距
                            closeIcon.setBackgroundResource(R.drawable.ic_user_card_close);
                            managerText.setTextColor(context.getResources().getColor(R.color.color_33));
                            nobleAvatar.setImageResource(NobleIcons.getNobleFrameIcon(nobleLevel));
                            cardLayout.setBackgroundResource(NobleIcons.getUserCardIcon(nobleLevel));
                            ConstraintLayout.LayoutParams managerLp = (ConstraintLayout.LayoutParams) managerText.getLayoutParams();
                            managerLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_38);
                            managerText.setLayoutParams(managerLp);
                            ConstraintLayout.LayoutParams closeLp =  (ConstraintLayout.LayoutParams) closeIcon.getLayoutParams();
                            closeLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_36);
                            closeIcon.setLayoutParams(closeLp);
                            ConstraintLayout.LayoutParams cardLp =  (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
                            cardLp.height = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_270);
                            cardLayout.setLayoutParams(cardLp);
                        } else {
                            // Noble levels 1 and 2 get a noble frame, and non-nobles at user level
                            // 16 or higher get the level-16 frame. For example, noble 0 with level
                            // 20 gets the level frame, while level 15 keeps the layout default.
                            // The card shrinks to the 220 dimen only outside simple mode.
                            if (nobleLevel > 0) {//爵位
                                nobleAvatar.setImageResource(NobleIcons.getNobleFrameIcon(nobleLevel));
                            } else if (data.getLevel() >= 16){//等级
                                nobleAvatar.setImageResource(R.drawable.user_level_16_frame);
                            }
                            if (!isSimpleMode) {//非简洁模式时，缩小卡片高度
                                ConstraintLayout.LayoutParams cardLp =  (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
                                cardLp.height = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_220);
                                cardLayout.setLayoutParams(cardLp);
                            }
                            ConstraintLayout.LayoutParams avatarLp =  (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                            avatarLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_30);
                            avatarLayout.setLayoutParams(avatarLp);
                            ConstraintLayout.LayoutParams nameLp =  (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                            nameLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_1);
                            nameLp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_6);
                            nameText.setLayoutParams(nameLp);
                            cardLayout.setBackgroundResource(R.drawable.personal_live_anchor_info_shape);
                        }

                        // Single-digit levels get a 5 dimen right margin on the level text. For
                        // example, level 7 gets the margin, while level 12 keeps the layout
                        // default. The anchor level below follows the same rule.
                        if (data.getLevel() < 10) {//个位数等级
                            RelativeLayout.LayoutParams levelParams = (RelativeLayout.LayoutParams) levelText.getLayoutParams();
                            levelParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                            levelText.setLayoutParams(levelParams);
                        }

                        if (data.getLive_level() < 10) {//个位数等级
                            RelativeLayout.LayoutParams levelParams = (RelativeLayout.LayoutParams) anchorLevelText.getLayoutParams();
                            levelParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                            anchorLevelText.setLayoutParams(levelParams);
                        }

                        // The small noble icon is set even for level 0, but the icon was already
                        // hidden above whenever nobleLevel is not positive.
                        nobleLevelIcon.setImageResource(NobleIcons.getNobleSmallIcon(nobleLevel));

                        LevelBadgeHelper.setUserLevelBadge(levelLayout, levelText, data.getLevel());
                        LevelBadgeHelper.setAnchorLevelBadge(anchorLevelLayout, anchorLevelText, data.getLive_level());

                        // Sex 1 gets the blue background and male icon, and sex 2 the pink
                        // background and female icon. Any other value keeps the layout's default
                        // styling.
                        if (data.getSex() == 1) {//男
                            sexAgeLayout.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                            sexIcon.setImageResource(R.drawable.sex_male_without_background);
                            ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        } else if (data.getSex() == 2){//女
                            ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                            sexIcon.setImageResource(R.drawable.sex_female_without_background);
                            sexAgeLayout.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                        }

                        // The age text is written even when hidden, so an age of 0 sets the text
                        // to "0" but keeps it invisible.
                        ageText.setVisibility(data.getAge() > 0 ? View.VISIBLE : View.GONE);
                        ageText.setText(data.getAge() + "");

                        // Only the province is shown; a null place hides the whole location row.
                        if (data.getPlace() != null) {
                            locationText.setText(data.getPlace().getProvince());
                            locationLayout.setVisibility(View.VISIBLE);
                        } else {
                            locationLayout.setVisibility(View.GONE);
                        }

                        if (data.getHeight() > 0) {
                            heightText.setVisibility(View.VISIBLE);
                            heightText.setText(data.getHeight() + "cm");
                        } else {
                            heightText.setVisibility(View.GONE);
                        }

                        if (isViewerManager) {//当前查看人是管家
                            // For a housekeeper viewer: outside simple mode with hideInvite, the
                            // bottom bar shows without the invite button. Without hideInvite, the
                            // bar shows with the button, in either mode. In simple mode with
                            // hideInvite, the bar keeps the layout's default visibility.
                            if (!isSimpleMode && hideInvite) {//隐藏邀请入口
                                bottomLayout.setVisibility(View.VISIBLE);
                                inviteButton.setVisibility(View.GONE);
                            } else if (!hideInvite) {
                                bottomLayout.setVisibility(View.VISIBLE);
                            }

                            //管理
                            if (!isSimpleMode) {
                                managerText.setVisibility(View.VISIBLE);
                                managerText.setText(context.getText(R.string.manage).toString());
                            }
                        } else {
                            // For other viewers outside simple mode, the label reads manage if
                            // they are a current manager viewing someone else, and report
                            // otherwise; both cases show the bottom bar without invite. In simple
                            // mode nothing here changes.
                            if (!isSimpleMode) {
                                if (isCurManager && !TextUtils.equals(viewerUserId, data.getId())) {//显示管理；本人查看不显示
                                    managerText.setVisibility(View.VISIBLE);
                                    managerText.setText(context.getText(R.string.manage).toString());
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    inviteButton.setVisibility(View.GONE);
                                } else {//显示举报
                                    managerText.setVisibility(View.VISIBLE);
                                    managerText.setText(context.getText(R.string.report).toString());
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    inviteButton.setVisibility(View.GONE);
                                }
                            }
                        }

                        if (data.getIs_follow() == 1) {
                            attentionText.setText(context.getText(R.string.send_message).toString());
                        }

                        // The guardian is requested only after the profile succeeds, and the card
                        // is made visible last, so it appears already filled in.
                        loadGuardian();
                        cardLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 守护团成员id
     */
    String guardianUserId;
    /**
     * Requests the target's fans rank without a loading dialog, and any error is ignored, so the
     * guardian area simply keeps its layout default.
     */
    private void loadGuardian() {
        String token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.fansRankPath)
                .param("access_token", token)
                .param("user_id", targetUserId)
                .execute(new HttpCallback2<GuardianListBean>() {
                    @Override
                    public void onSuccess(GuardianListBean bean) {
                        // The response can arrive after the dialog is dismissed; in that case it
                        // returns without touching the views.
                        if (!isShowing()) {
                            return;
                        }

                        // Only the first rank entry is considered, and only when its is_honor is
                        // 1; an empty list or any other value hides both guardian views.
                        // guardianUserId is recorded only in the honored case.
                        if (bean.getList().size() > 0) {
                            if (bean.getList().get(0).getIs_honor() == 1) {
                                guardianUserId = bean.getList().get(0).getUser_id();

                                // The avatar is loaded as a bitmap into a CustomTarget rather than
                                // straight into the view. The guardian layout is shown only once
                                // the image is ready, and again only if the dialog is still
                                // showing.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(bean.getList().get(0).getAvatar())
                                        .placeholder(R.drawable.icon_user_default_avatar)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                if (isShowing()) {
                                                    guardAvatar.setImageBitmap(resource);
                                                    guardLayout.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }
                                        });

                            } else {
                                guardAvatar.setVisibility(View.GONE);
                                guardLayout.setVisibility(View.GONE);
                            }
                        } else {
                            guardAvatar.setVisibility(View.GONE);
                            guardLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {

                    }
                });
    }

    /**
     * First asks the server to remove the target from room rid, then on success kicks them from
     * the NIM chat room with extra data. Every NIM outcome dismisses the dialog, and only success
     * shows the kicked-out toast. A server error leaves the dialog open and goes to the callback's
     * default handling.
     */
    private void kickMember2() {

        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomKickPath)
                .param("access_token", token)
                .param("uid", targetUserId)
                .param("rid", roomRid + "")
                .execute(new ResponseCallback<UserDetailBean>(dialogProvider,
                        true, true) {
                    @Override
                    public void onSuccess(UserDetailBean data) {
                        Map<String, Object> extra = new HashMap<>();
                        // The extras always carry an empty reason. The user level and noble id are
                        // added only when the profile has loaded, so a kick issued before that
                        // carries the reason alone.
                        extra.put("reason", "");
                        if (userDetail != null) {//用户信息已加载时附带等级与爵位
                            extra.put("userLevel", userDetail.getLevel());//等级
                            extra.put("nobleId", userDetail.getNoble_id());//爵位
                        }
                        NIMClient.getService(ChatRoomService.class).kickMember(roomId, targetUserId, extra).setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                Logger.log("onSuccess");
                                String msg = context.getText(R.string.already_kick_out).toString();
                                ToastUtils.show((Object) msg);
                                dismiss();
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger.log("onFailed" + code);
                                dismiss();
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Logger.log("onException" + exception.toString());
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                });
    }

}
