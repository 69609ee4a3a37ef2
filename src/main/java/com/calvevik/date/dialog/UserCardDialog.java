/*
 * Shows one chat-room user's profile card as a dialog and lets the viewer follow, chat with,
 * mention, report or manage that user. The constructor stores the room and viewer context, binds
 * views, then starts two independent async loads: a chat-room member lookup that may set the mute
 * flag, and an HTTP profile request whose success fills the card, records manager and blacklist
 * state and then chains the guardian request. Clicks do nothing until the profile arrives, because
 * userDetail stays null until then. Management actions open AudienceManagementDialog, whose
 * listener flips the shared muted and isManager flags or starts kick and blacklist requests that
 * reuse the stored access token, user id and room id.
 */
package com.calvevik.date.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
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
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.activity.GuardianListActivity;
import com.calvevik.date.main.bean.GuardianListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ChatEntryHelper;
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

//个人信息弹窗
public class UserCardDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CircleImageView guardAvatarView;
    private ConstraintLayout cardLayout, avatarLayout;
    private ImageView closeView, avatarView, sexIcon, nobleLevelIcon, guardIcon, nobleAvatarView;
    private RelativeLayout levelLayout, anchorLevelLayout, guardLayout;
    private TextView managerText, nameText, ageText, locationText, heightText, aitTaText, attentionText;
    private TextView levelText, anchorLevelText;
    private String userId;
    private String chatRoomId;
    private int roomId;
    private boolean isHost;
    private boolean isSelfView;
    private boolean anchorFlag;
    private boolean isManager;
    private int nobleId;
    /**
     * Becomes true only when the chat-room lookup reports a temporary mute, and is inverted by the
     * management dialog's mute callback. Its value at click time is what AudienceManagementDialog
     * receives.
     */
    private boolean muted;
    private boolean inBlacklist;
    /**
     * Stays null until the profile request succeeds. onClick refuses to act while it is null, and
     * the follow and mention actions read it.
     */
    private UserDetailBean userDetail;
    private String currentUserId;
    /**
     * Set only when the first guardian entry has is_honor equal to 1.
     */
    private String guardUserId;
    private boolean isMysterious;
    private LinearLayout detailLayout, sexAgeLayout, locationLayout;
    /**
     * Compared with the literal "0" when deciding whether to mask the profile.
     */
    private String mysteriousFlag;
    /**
     * Comes from the profile response. It decides whether a non-host viewer sees a manage or a
     * report button, and which dialog that button opens.
     */
    private boolean curIsManager;

    public UserCardDialog(@NonNull Context context, String userId, String chatRoomId, int roomId, boolean isHost, boolean isSelfView,
                          boolean anchorFlag, String currentUserId, String mysteriousFlag, boolean isMysterious) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_other_user_info2);
        this.context = context;
        this.userId = userId;
        this.chatRoomId = chatRoomId;
        this.roomId = roomId;
        this.isHost = isHost;
        this.isSelfView = isSelfView;
        this.anchorFlag = anchorFlag;
        this.currentUserId = currentUserId;
        this.mysteriousFlag = mysteriousFlag;
        this.isMysterious = isMysterious;
        // setContentView must run first so that findViewById in initViews resolves. Listeners are
        // bound after the loads start, which is harmless because onClick ignores input until
        // userDetail is set.
        initViews();
        initData();
        bindListeners();

    }

    private void initViews() {
        cardLayout = findViewById(R.id.constra_user_card);
        managerText = findViewById(R.id.tv_other_user_info_manager);
        closeView = findViewById(R.id.tv_other_user_info_close);
        avatarView = findViewById(R.id.iv_other_user_info_avatar);
        nameText = findViewById(R.id.tv_other_user_info_name);

        detailLayout = findViewById(R.id.ll_other_user_info_detail);
        ageText = findViewById(R.id.tv_other_user_info_age);
        locationLayout = findViewById(R.id.ll_other_user_info_location);
        locationText = findViewById(R.id.tv_other_user_info_location);
        heightText = findViewById(R.id.tv_other_user_info_height);

        aitTaText = findViewById(R.id.tv_other_user_info_ait_ta);
        attentionText = findViewById(R.id.tv_other_user_info_attention);

        sexIcon = findViewById(R.id.iv_other_user_info_sex);
        sexAgeLayout = findViewById(R.id.ll_other_user_info_sex_age);
        levelText = findViewById(R.id.tv_user_card_level);
        levelLayout = findViewById(R.id.rl_other_user_info_level);
        anchorLevelText = findViewById(R.id.tv_user_card_anchor_level);
        anchorLevelLayout = findViewById(R.id.rl_other_user_info_anchor_level);
        nobleLevelIcon = findViewById(R.id.iv_other_user_info_noble_level);

        guardIcon = findViewById(R.id.iv_other_user_info_guard);
        nobleAvatarView = findViewById(R.id.iv_other_user_info_noble_avatar);
        guardLayout = findViewById(R.id.rl_other_user_info_guard);
        guardAvatarView = findViewById(R.id.iv_other_user_info_guard_avatar);
        avatarLayout = findViewById(R.id.rl_other_user_info_avatar);
        // Both branches hide the follow and mention buttons only when isSelfView is set, so the
        // host flag has no effect here.
        if (isHost) {
            if (isSelfView) {
                attentionText.setVisibility(View.GONE);
                aitTaText.setVisibility(View.GONE);
            }

        } else {
            if (isSelfView) {
                attentionText.setVisibility(View.GONE);
                aitTaText.setVisibility(View.GONE);
            }
        }
    }


    private void initData() {
        // fetchRoomMembersByIds takes a list, so the single target id is wrapped in a one-element
        // list.
        final List<String> uids = new ArrayList<>(1);
        uids.add(userId);
        Logger.log(userId);
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(chatRoomId, uids)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int i, List<ChatRoomMember> members, Throwable throwable) {
                        // The result code and throwable are ignored. muted stays false on an
                        // error, an empty list or a member who is not temporarily muted. This
                        // callback can arrive before or after the profile load.
                        if (members != null && members.size() > 0 && members.get(0).isTempMuted()) {
                            muted = true;
                        }
                    }
                });

        loadUserDetail(userId);
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        managerText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        aitTaText.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        guardIcon.setOnClickListener(this);
        guardAvatarView.setOnClickListener(this);
    }

    private List<UserDetailBean> userDetailHistory = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Before the profile loads, every click returns here, including the close button. The
        // click is still passed to the tracking helper.
        if (userDetail == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_other_user_info_close:
                dismiss();
                break;
            case R.id.tv_other_user_info_manager:
                Logger.log("PersonalLiveAudienceManagementDialog show");
                // && binds tighter than ||. The report list opens when the viewer is neither host,
                // self view nor current manager, or whenever the target id equals the viewer's id.
                // Example: a non-host viewer with curIsManager true looking at someone else gets
                // the management dialog.
                if (!isHost
                        && !isSelfView
                        && !curIsManager
                        || TextUtils.equals(currentUserId, userId)) {
                    CommActivity.startReportList(context, "1", userId, null);
                } else {
                    // Receives snapshots of muted, nobleId and inBlacklist as they are at click
                    // time, plus the host and manager flags from this card.
                    AudienceManagementDialog dialog = new AudienceManagementDialog(context, userId, muted,
                            nobleId, inBlacklist, isHost, isManager, curIsManager, roomId, 3);
                    dialog.setListener(new AudienceManagementDialog.AudienceActionListener() {
                        @Override
                        public void onMute() {
                            // Only the local flag is inverted here before the card closes. No
                            // request is made from this class for muting.
                            muted = !muted;
                            dismiss();
                        }

                        @Override
                        public void onKickOut() {
                            kickOut();
                        }

                        @Override
                        public void onBlacklist() {
                            toggleBlacklist();
                        }

                        @Override
                        public void onManagerChanged(int type) {
                            // A type of 0 clears manager status, and any other value sets it.
                            if (type == 0) {
                                isManager = false;
                            } else {
                                isManager = true;
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.iv_other_user_info_avatar:
                if (userDetail == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (userDetail.getIs_shadow() == 1
                        && !TextUtils.equals(currentUserId, userDetail.getId())) {
                    TextUtils.equals(mysteriousFlag, "1");
                }
                // The avatar click always ends by dismissing the card.
                dismiss();
                break;
            case R.id.iv_other_user_info_guard_avatar:
                TextUtils.isEmpty(guardUserId);
                break;
            case R.id.iv_other_user_info_guard:
                // Opens the guardian list for the card's user rather than for the viewer.
                GuardianListActivity.start(context, userId, true);
                break;
            case R.id.tv_other_user_info_ait_ta:
                // Posts an event of type 18 carrying the target's name, then closes the card.
                // Subscribers elsewhere act on it.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(18);
                msgEvent.setName(userDetail.getName());
                EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.tv_other_user_info_attention:
                // Once the user is followed, this button has been relabelled send_message and
                // opens a chat instead. Otherwise it sends a follow request.
                boolean is_follow = userDetail.getIs_follow() == 1;
                if (is_follow) {
                    ChatEntryHelper.openChatIfNotInGroup(context, userId);
                    break;
                }
                followUser();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends the stored access token, the target user id and status "1" to the follow endpoint. A
     * DialogProvider that builds a LoadingDialog on this context is handed to the callback.
     */
    private void followUser() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public android.app.Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String cookie = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .param("access_token", cookie)
                .param("user_id", userId)
                .param("status", "1");
        ResponseCallback<CommonBean> responseCallback = new ResponseCallback<CommonBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(CommonBean data) {
                CommonBean commonBean = (CommonBean) data;
                onFollowSuccess(commonBean);
            }

            public void onFollowSuccess(CommonBean bean) {
                // Updating the cached bean makes the next tap on the same button take the chat
                // branch in onClick instead of following again.
                userDetail.setIs_follow(1);
                attentionText.setText(context.getText(R.string.send_message).toString());
                MsgEvent msgEvent = new MsgEvent();
                // Posts a type 15 event carrying the user id, name, a true result and the
                // custom-message flag, so other screens learn of the follow.
                msgEvent.setType(15);
                msgEvent.setBooleanResult(true);
                msgEvent.setUserId(userId);
                msgEvent.setSendCustomMessage(true);
                msgEvent.setName(userDetail.getName());
                EventBus.getDefault().post(msgEvent);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        };
        request.execute(responseCallback);
    }

    /**
     * Requests the profile for the given user in this room, with the room id sent as a decimal
     * string. Everything else on the card, including the guardian request, depends on this call
     * succeeding.
     */
    private void loadUserDetail(String userId) {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public android.app.Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String cookie = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                        .param("access_token", cookie)
                        .param("user_id", userId)
                        .param("rid", roomId + "");
        ResponseCallback<UserDetailBean> responseCallback = new ResponseCallback<UserDetailBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(UserDetailBean data) {
                UserDetailBean bean = (UserDetailBean) data;
                onDetailLoaded(bean);
            }

            @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables", "ResourceType"})
            public void onDetailLoaded(UserDetailBean bean) {
                // Shared state is stored before any view work, so onClick and the management flags
                // become valid as soon as this callback runs.
                userDetail = bean;
                userDetailHistory.add(bean);
                isManager = bean.isIs_manager();
                curIsManager = bean.isCur_is_manager();
                // The card is masked only when all five hold: another user, is_shadow equal to 1,
                // mysteriousFlag equal to "0", isMysterious false and viewer not host. Example: a
                // host opening a shadow user's card still sees the real avatar and name.
                if (!TextUtils.equals(currentUserId, bean.getId())
                        && bean.getIs_shadow() == 1
                        && TextUtils.equals(mysteriousFlag, "0")
                        && !isMysterious
                        && !isHost) {
                    avatarView.setImageResource(R.drawable.mysterious_person_white);
                    nameText.setText(context.getText(R.string.mysterious_person).toString());
                } else {
                    ImageLoader.loadImage(context, bean.getAvatar(), avatarView, R.drawable.icon_user_default_avatar);
                    nameText.setText(bean.getName());
                }
                nobleId = bean.getNoble_id();
                // The user and anchor level badges are hidden when their level is zero or below.
                // The noble icon is hidden when nobleId is zero or below.
                levelLayout.setVisibility(bean.getLevel() > 0 ? View.VISIBLE : View.GONE);
                anchorLevelLayout.setVisibility(bean.getLive_level() > 0 ? View.VISIBLE : View.GONE);
                nobleLevelIcon.setVisibility(nobleId > 0 ? View.VISIBLE : View.GONE);


                // This branch covers nobleId up to 2, including 0 for no noble. It uses a shorter
                // card and pushes the avatar down by the sw_dp_40 margin.
                if (nobleId<=2){
                    final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                            cardLayout.getLayoutParams();
                    layoutParams.height = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_220);
                    cardLayout.setLayoutParams(layoutParams);
                    final ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams)
                            avatarLayout.getLayoutParams();
                    layoutParams2.topMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_40);
                    avatarLayout.setLayoutParams(layoutParams2);
                }
                // nobleId above 2 switches to the noble-themed background and close icon, dark
                // manager text, shifted top margins and a taller card.
                if (nobleId > 2) {
                    closeView.setBackgroundResource(R.drawable.ic_user_card_close);
                    managerText.setTextColor(context.getResources().getColor(R.color.color_33));
                    nobleAvatarView.setImageResource(NobleIcons.getNobleFrameIcon(nobleId));
                    cardLayout.setBackgroundResource(NobleIcons.getUserCardIcon(nobleId));
                    final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                            managerText.getLayoutParams();
                    layoutParams.topMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_38);
                    managerText.setLayoutParams(layoutParams);
                    final ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams)
                            closeView.getLayoutParams();
                    layoutParams3.topMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_36);
                    closeView.setLayoutParams(layoutParams3);
                    final ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams)
                            cardLayout.getLayoutParams();
                    layoutParams2.height = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_270);
                    cardLayout.setLayoutParams(layoutParams2);
                } else {
                    // nobleId 1 or 2 gets the noble frame. Without noble, level 16 or higher gets
                    // the level-16 frame. Otherwise the frame keeps its layout default.
                    if (nobleId > 0) {
                        nobleAvatarView.setImageResource(NobleIcons.getNobleFrameIcon(nobleId));
                    } else if (bean.getLevel() >= 16) {
                        nobleAvatarView.setImageResource(R.drawable.user_level_16_frame);
                    }
                    cardLayout.setBackgroundResource(R.drawable.personal_live_anchor_info_shape);
                }

                // Single-digit levels get an extra 5-unit right margin, for example level 7 but
                // not level 12. The anchor level on the next check works the same way.
                if (bean.getLevel() < 10) {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            levelText.getLayoutParams();
                    layoutParams.rightMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_5);
                    levelText.setLayoutParams(layoutParams);
                }
                if (bean.getLive_level() < 10) {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            anchorLevelText.getLayoutParams();
                    layoutParams.rightMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.sw_dp_5);
                    anchorLevelText.setLayoutParams(layoutParams);
                }
                // This is set even when nobleId is 0. In that case the icon was already hidden
                // above.
                nobleLevelIcon.setImageResource(NobleIcons.getNobleSmallIcon(nobleId));
                LevelBadgeHelper.setUserLevelBadge(levelLayout, levelText, bean.getLevel());
                LevelBadgeHelper.setAnchorLevelBadge(anchorLevelLayout, anchorLevelText, bean.getLive_level());
                // Sex 1 gets the blue male style and sex 2 the pink female style. Any other value
                // keeps the layout's default look.
                if (bean.getSex() == 1) {
                    sexAgeLayout.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                    sexIcon.setImageResource(R.drawable.sex_male_without_background);
                    ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else if (bean.getSex() == 2) {
                    ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    sexIcon.setImageResource(R.drawable.sex_female_without_background);
                    sexAgeLayout.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                }
                // The text is always set, but it only shows when the age is positive.
                ageText.setVisibility(bean.getAge() > 0 ? View.VISIBLE : View.GONE);
                ageText.setText(bean.getAge() + "");
                // Only the province of the place is shown. A null place hides the whole location
                // row.
                if (bean.getPlace() != null) {
                    locationText.setText(bean.getPlace().getProvince());
                    locationLayout.setVisibility(View.VISIBLE);
                } else {
                    locationLayout.setVisibility(View.GONE);
                }
                if (bean.getHeight() > 0) {
                    heightText.setVisibility(View.VISIBLE);
                    // Example: a height of 175 is shown as "175cm". Zero or below hides the field.
                    heightText.setText(bean.getHeight() + "cm");
                } else {
                    heightText.setVisibility(View.GONE);
                }
                if (bean.getIs_follow() == 1) {
                    attentionText.setText(context.getText(R.string.send_message).toString());
                }

                // The guardian request starts only after a successful profile load, so guardian UI
                // never appears when the profile fails.
                loadGuardianList();
                // A host always sees manage on other users' cards. A non-host sees manage only as
                // a current manager looking at someone else, and report otherwise. These labels
                // match the branch chosen in onClick.
                if (isHost) {
                    if (!isSelfView) {
                        managerText.setVisibility(View.VISIBLE);
                        managerText.setText(context.getString(R.string.manage));
                    }
                } else {
                    if (!isSelfView) {
                        managerText.setVisibility(View.VISIBLE);
                        managerText.setText(curIsManager && !TextUtils.equals(currentUserId, bean.getId()) ? context.getString(R.string.manage) : context.getString(R.string.report));
                    }
                }
                // toggleBlacklist reads this seeded value to choose which status to send.
                inBlacklist = bean.getIn_blacklist() == 1;
                // The card becomes visible only after every field above has been filled.
                cardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        };
        request.execute(responseCallback);
    }

    /**
     * Fetches the fans ranking for the target user without a loading dialog. Errors are ignored,
     * so the guard area keeps its layout state.
     */
    private void loadGuardianList() {
        String cookie = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.fansRankPath)
                        .param("access_token", cookie)
                        .param("user_id", userId);
        HttpCallback2<GuardianListBean> httpCallback = new HttpCallback2<GuardianListBean>() {
            @Override
            public void onSuccess(GuardianListBean data) {
                GuardianListBean bean = (GuardianListBean) data;
                onGuardianLoaded(bean);
            }

            @Override
            public void onError(ApiException e) {

            }

            @SuppressLint("SetTextI18n")
            public void onGuardianLoaded(GuardianListBean bean) {
                // The response may arrive after the card is dismissed. Views are only touched
                // while it is still showing.
                if (isShowing()) {
                    if (bean.getList().size() > 0) {
                        // Only the first ranked entry is considered. It is shown only if is_honor
                        // is 1, and otherwise both guard views are hidden.
                        if (bean.getList().get(0).getIs_honor() == 1) {
                            guardUserId = bean.getList().get(0).getUser_id();
                            // The avatar is loaded as a Bitmap into a CustomTarget so the guard
                            // layout is revealed only once the image is ready. That callback
                            // re-checks isShowing because the image loads asynchronously.
                            Glide.with(context)
                                    .asBitmap()
                                    .load(bean.getList().get(0).getAvatar())
                                    .placeholder(R.drawable.icon_user_default_avatar)
                                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource,
                                                      @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                            if (isShowing()) {
                                                guardAvatarView.setImageBitmap(resource);
                                                guardLayout.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        } else {
                            guardAvatarView.setVisibility(View.GONE);
                            guardLayout.setVisibility(View.GONE);
                        }
                    } else {
                        guardAvatarView.setVisibility(View.GONE);
                        guardLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        request.execute(httpCallback);
    }

    /**
     * Kicking takes two steps: the server kick with uid and rid, then, only on its success,
     * removal from the chat room through the chat SDK. If the HTTP step fails, the card stays
     * open.
     */
    private void kickOut() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public android.app.Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String cookie = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomKickPath)
                .param("access_token", cookie)
                .param("uid", userId)
                .param("rid", roomId + "");
        ResponseCallback<UserDetailBean> responseCallback = new ResponseCallback<UserDetailBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(UserDetailBean data) {
                UserDetailBean bean = (UserDetailBean) data;
                onKickRequestSuccess(bean);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void onKickRequestSuccess(UserDetailBean bean) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("reason", "");
                NIMClient.getService(ChatRoomService.class)
                        .kickMember(chatRoomId, userId, extra)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                // The card is dismissed in all three outcomes of the chat-room
                                // kick. Only success shows the kicked-out toast.
                                Logger.log("onSuccess");
                                ToastUtils.show((Object) context.getText(R.string.already_kick_out).toString());
                                UserCardDialog.this.dismiss();
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger.log("onFailed" + code);
                                UserCardDialog.this.dismiss();
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Logger.log("onException" + exception.toString());
                                UserCardDialog.this.dismiss();
                            }
                        });
            }
        };
        request.execute(responseCallback);
    }

    /**
     * Sends status "0" when the user is currently blacklisted and "1" otherwise, so each call
     * requests the opposite of the stored state.
     */
    private void toggleBlacklist() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public android.app.Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String cookie = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userSetBlacklistPath)
                .param("access_token", cookie)
                .param("status", inBlacklist ? "0" : "1")
                .param("user_id", userId)
                .param("rid", roomId + "");
        ResponseCallback<CommonBean> responseCallback = new ResponseCallback<CommonBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(CommonBean data) {
                CommonBean bean = (CommonBean) data;
                onBlacklistSuccess(bean);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void onBlacklistSuccess(CommonBean bean) {
                // The flag flips only after the server confirms, and the toast reports which
                // direction was applied. A failed request leaves inBlacklist unchanged for the
                // next toggle.
                if (!inBlacklist) {
                    inBlacklist = true;
                    ToastUtils.show(R.string.has_blacklist);
                } else {
                    inBlacklist = false;
                    ToastUtils.show(R.string.cancel_blacklist_success);
                }
            }
        };
        request.execute(responseCallback);
    }
}
