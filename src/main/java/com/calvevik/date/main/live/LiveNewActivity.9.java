package com.calvevik.date.main.live;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.meldetro.thirdplatform.wechat.WechatApi;
import com.meldetro.thirdplatform.wechat.WechatApiFactory;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.chatroom.format.CustomNotificationSender;
import com.calvevik.date.dialog.AudienceOperateDialog;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.InviteManageDialogFragment;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;
import com.calvevik.date.dialog.RewardListDialog;
import com.calvevik.date.dialog.SendGiftDialog;
import com.calvevik.date.dialog.ShareDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.gife.view.RewardLayout;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.LiveOnlineUserAdapter;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.toast.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.vellarex.live.agora.capture.config.AgoraConfig;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Deprecated live room screen. It reacts to MsgEvent codes posted on the event bus, and it is its
 * own listener for the enter-banner animation, so onAnimationEnd below belongs to that banner.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {
    // 礼物动画
    private RewardLayout rewardLayout;
    // 发评论、礼物等操作布局
    private LinearLayout normalBottomLayout;
    private TextView titleText;
    // 输入框所有内容
    private LinearLayout inputBarLayout;
    // 输入框
    private EditText inputEditText;
    private TextView countText;
    private RelativeLayout maleSeatLayout;
    private TextView applyStatusText;
    private TextView femaleNameText;
    private TextView femaleFollowText;
    private ImageView femaleLiveIcon;
    // 在线用户列表
    private RecyclerView onlineUserList;
    // 用户进聊天室提示
    private LinearLayout applyAnimLayout;
    // 进房提示头像
    private ImageView applyAnimAvatar;
    private FrameLayout giftContainer;
    // 右边连麦等待布局
    private LinearLayout applyLayout2;
    private ImageView applyAvatar;
    private TextView applyCountText;
    private ImageView anchorAvatarIcon;
    private ImageView anchorRewardCrownIcon;
    private TextView anchorFollowText;
    private ImageView anchorMicIcon;
    private LinearLayout anchorInfoContainer;
    private RelativeLayout femaleSeatLayout;
    private ImageView anchorAvatar2;
    private CircleImageView anchorAvatar3;
    private TextView maleFollowIcon;
    // 房客麦图标
    private ImageView mHostMaleMicIcon;
    private int roomId2;
    // 房主信息
    private UserDetailBean anchorDetail;
    private UserDetailBean creatorDetail;
    private UserDetailBean femaleUser;
    private boolean applyApproved;
    private LiveOnlineUserAdapter onlineUserAdapter;
    private AnimatorSet animatorSet;
    private WechatApi thirdPlatformCallback;
    private boolean exclusive;
    private int blindDateMode = 0;
    private ImageView beautyIcon;
    private ImageView audienceManageIcon;
    private ImageView bottomGiftIcon;
    // 聊天室id
    private String chatRoomId;
    // 聊天室整体信息
    private ChatRoomInfo chatRoomInfo;
    private LiveVideoController mHostMaleSeat;
    private long lastActionTime;
    private InvitationLayout invitationLayout;
    // 聊天室成员刷新
    private ChatRoomUserRefreshTimer chatRoomMemberHelper;
    private List<UserDetailBean> audienceList = new ArrayList<>();
    private boolean hasApplied = false;
    private boolean isFirstCreate;

    /**
     * 直播间在线用户
     *
     */
    private void loadOnlineUsers(boolean isOpenTimer) {
        //暂停聊天室用户刷新
        chatRoomMemberHelper.stop(false);
        // The refresh timer was already stopped above. In exclusive mode it stays stopped, because
        // this early return skips the request and its restart.
        if (exclusive) return;
        String access_token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomChatRoomUserPath)
                .param("access_token", access_token)
                .param("room_id", chatRoomId)
                .param("sex", "0")
                .param("rid", "" + roomId2)
                .param("with_filter", "0")
                .param("order", "0")
                .param("page", "1")
                .param("limit", "100")
                .execute(new ResponseCallback<LiveOnlineUserBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveOnlineUserBean data) {
                        handleOnlineUsers(data);
                    }

                    @Override
                    public void onError(ApiException apiException) {

                    }

                    // Only the first three users are shown, e.g. a 100-user page leaves three
                    // avatars. INVISIBLE rather than GONE keeps the list's space in the layout
                    // when it is empty.
                    public void handleOnlineUsers(LiveOnlineUserBean liveOnlineUserBean) {
                        List<LiveOnlineUserBean.ListBean> listBeans = new ArrayList<>();
                        if (liveOnlineUserBean.getList().size() > 0) {
                            for (int i = 0; i < liveOnlineUserBean.getList().size(); i++) {
                                if (i < 3) {
                                    listBeans.add(liveOnlineUserBean.getList().get(i));
                                }
                            }

                            onlineUserList.setVisibility(View.VISIBLE);
                            onlineUserAdapter.setData(listBeans);
                        } else {
                            onlineUserList.setVisibility(View.INVISIBLE);
                        }

                        // The timer restarts only after a successful load when the caller asked
                        // for it. onError is empty, so a failed request leaves member refresh
                        // stopped.
                        if (isOpenTimer){
                            chatRoomMemberHelper.start();
                        }
                    }
                });
    }

    @Override
    protected void readIntentExtras() {
        loadAudienceApplyList();
    }

    /**
     * 连麦用户列表
     */
    private void loadAudienceApplyList() {
        String access_token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.baseUrl + ApiUrls.wheatListPath)
                .param("access_token", access_token)
                .param("rid", roomId2 + "")
                .param("page", "1")
                .param("limit", "1000")
                .execute(new ResponseCallback<AudienceApplyBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(AudienceApplyBean data) {
                        handleAudienceApplies(data);
                    }

                    @Override
                    public void onError(ApiException apiException) {

                    }

                    // The avatar shown is the last entry of the list. The count text is the list
                    // size followed by the "people wait" string. An empty list swaps the waiting
                    // panel back to the audience-manage icon.
                    public void handleAudienceApplies(AudienceApplyBean beanList) {
                        if (beanList.getList().size() > 0) {
                            applyLayout2.setVisibility(View.VISIBLE);
                            audienceManageIcon.setVisibility(View.GONE);
                            ImageLoader.load(LiveNewActivity.this, beanList.getList().get(beanList.getList().size() - 1).getAvatar(), applyAvatar, R.drawable.icon_user_default_avatar);
                            applyCountText.setText(beanList.getList().size() + getText(R.string.people_wait).toString());
                        } else {
                            applyLayout2.setVisibility(View.GONE);
                            audienceManageIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /**
     * 删除连麦用户申请
     */
    private void removeAudienceApply(int aid) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomV1UpperWheatPath)
                .param("access_token", accessToken)
                .param("aid", aid + "")
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                    }

                    @Override
                    public void onSuccess(CommonBean data) {
                        handleSuccess(data);
                    }

                    // Reloading the apply list after a removal keeps the waiting count and avatar
                    // in step with the server.
                    public void handleSuccess(CommonBean object) {
                        loadAudienceApplyList();
                    }
                });
    }

    /**
     * 邀请用户
     *
     * @param userIds
     * @param ivitationType 1-用户 2-群组
     */
    private void inviteMembers(String userIds, int ivitationType) {
        String access_token = PreferenceStore.getString2("access_token");

        // Type 1 sends the ids as user_ids and type 2 as team_ids, with the other field empty. Any
        // other type adds neither field.
        HttpParams httpParams = new HttpParams();
        if (ivitationType == 1) {
            httpParams.put("user_ids", userIds);
            httpParams.put("team_ids", "");
        } else if (ivitationType == 2) {
            httpParams.put("user_ids", "");
            httpParams.put("team_ids", userIds);
        }

        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomBatchDeliverPath)
                .param("access_token", access_token)
                .param("rid", roomId2 + "")
                .params(httpParams)
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                    }

                    public void handleSuccess(CommonBean object) {
                        ToastUtils.show((Object) getText(R.string.send_success).toString());
                    }
                });
    }

    /**
     * 设置禁言
     *
     * @param userId 用户NIM id
     * @param isMute 0-取消，其他-禁言
     */
    private void setUserMute(String userId, int isMute) {

        String access_token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomMutePath)
                .param("access_token", access_token)
                .param("uid", userId)
                .param("status", isMute == 0 ? "0" : "1")
                .param("rid", "" + roomId2)
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                    }

                    public void handleSuccess(CommonBean commonBean) {
                        if (isMute == 0) {
                            ToastUtils.show((Object) getText(R.string.already_remove_mute).toString());
                        } else {
                            ToastUtils.show((Object) getText(R.string.already_mute_ten_min).toString());
                        }
                    }
                });
    }

    /**
     * 进房提示横幅
     *
     */
    private void showEnterBanner(String avatar) {
        int screenwidth = ScreenUtils.getScreenWidth(this);
        ImageLoader.load(this, avatar, applyAnimAvatar, R.drawable.icon_user_default_avatar);

        // A banner that is still running is cancelled first. Cancelling an AnimatorSet also calls
        // onAnimationEnd, which hides the layout and clears animatorSet before the new set
        // replaces it.
        if (applyAnimLayout.getVisibility() == View.VISIBLE) {
            animatorSet.cancel();
            applyAnimLayout.setVisibility(View.GONE);
            animatorSet = null;
        }

        applyAnimLayout.setVisibility(View.VISIBLE);
        // The banner slides right by the screen width minus sw_dp_74 and back. For example, 1080
        // px minus 222 px moves it 858 px.
        ObjectAnimator animator = ObjectAnimator.ofFloat(applyAnimLayout, "translationX", 0, screenwidth - getResources().getDimension(R.dimen.sw_dp_74));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(applyAnimLayout, "translationX", screenwidth - getResources().getDimension(R.dimen.sw_dp_74), 0);
        animatorSet = new AnimatorSet();

        animatorSet.playSequentially(animator, animator2);
        // AnimatorSet.setDuration applies to each child. The two sequential moves therefore take
        // 2000 ms each, 4000 ms in all.
        animatorSet.setDuration(2000);
        animatorSet.addListener(this);
        animatorSet.start();

    }

    private void sendAttentionMessage(String userId, String name) {
        UserInfo userInfo = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        AttentionAttachment mAttentionAttachment = new AttentionAttachment();
        mAttentionAttachment.setIcon(userInfo.getAvatar());
        mAttentionAttachment.setName(userInfo.getName());
        mAttentionAttachment.setId(AppCore.getAccountId());
        mAttentionAttachment.setSessionId(chatRoomId);
        mAttentionAttachment.setSessionType(10002);
        mAttentionAttachment.setToId(userId);
        mAttentionAttachment.setToName(name);

        // The attention notice goes into the current chat room as a custom message built from the
        // signed-in user's avatar, name and id.
        IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, mAttentionAttachment);
        sendMessage(message);
    }

    /**
     * 用户管理
     */
    private void showInviteManageDialog(int tab) {
        // The dialog opens on the tab index given by the caller.
        LogHelper.log(TrackConstants.CATEGORY, TrackConstants.ACTION);
        InviteManageDialogFragment dialog = new InviteManageDialogFragment(roomId2, chatRoomId, tab);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void showBottomDialog() {
        // lastActionTime is passed to the dialog unchanged.
        AudienceOperateDialog dialog = new AudienceOperateDialog(this, lastActionTime);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showLiveRoomBanDialog() {
        LiveRoomBanNewDialogFragment dialog = new LiveRoomBanNewDialogFragment(roomId2);
        dialog.show(getSupportFragmentManager(), "LiveRoomBanNewDialogFragment");
    }

    private void showUserInfoDialog() {
        // There is nothing to share until the anchor's details have loaded.
        if (anchorDetail == null)
            return;

        ShareDialog dialog = new ShareDialog(this, anchorDetail.getAvatar(), anchorDetail.getName(), chatRoomId, "" + roomId2);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * @param id    用户id
     * @param name  用户昵称
     */
    private void showUserActionDialog(String id, String name) {
        RewardListDialog dialog = null;
        dialog = new RewardListDialog(this, id, roomId2, name);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();

    }

    private void showMemberListDialog(String id, List<UserDetailBean> userList, int type) {
        SendGiftDialog dialog = null;

        dialog = new SendGiftDialog(this, id, userList, roomId2, type, false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so every case here may touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent message) {
        FileLogger.log("onMsgEvent ===" + message);

        switch (message.getType()) {
            case 2: {
                removeAudienceApply(message.getAid());
                break;
            }
            case 5: {
                // applyApproved is set before either path runs. It also makes later type-12 events
                // return without taking a seat.
                applyApproved = true;
                if (isRoomOwner) {
                    finishLiveRoom(0);
                } else if (hasActiveRenderer() || hasApplied) {
                    handleApplyResult(true, 0);
                }
                break;
            }
            case 7: { //同步麦克风图标
                // A true result hides the mic icon and is passed negated to updateMuteState. Mode
                // 1 updates the male host seat icon, mode 2 the female live icon, and other modes
                // change no icon.
                updateMuteState(!message.isBooleanResult());
                if (blindDateMode == 1) {
                    mHostMaleMicIcon.setVisibility(message.isBooleanResult() ? View.GONE : View.VISIBLE);
                } else if (blindDateMode == 2) {
                    femaleLiveIcon.setVisibility(message.isBooleanResult() ? View.GONE : View.VISIBLE);
                }
                break;
            }
            case 8: {
                // The disconnect notice is sent only for a user found in audienceList. The inner
                // break limits it to one notice even if the id appears twice.
                for (int i = 0; i < audienceList.size(); i++) {
                    if (TextUtils.equals(audienceList.get(i).getId(), message.getUserId())) {
                        CustomNotificationSender.getInstance().sendDisconnectMic(chatRoomId, message.getUserId());
                        break;
                    }
                }
                break;
            }
            case 9: {

                // For the anchor the mic icon and local mute state change directly. For anyone
                // else only a push-mic notification is sent, naming that user.
                if (message.isAnchor()) {
                    if (message.isBooleanResult()) {
                        anchorMicIcon.setVisibility(View.GONE);
                    } else {
                        anchorMicIcon.setVisibility(View.VISIBLE);
                    }

                    updateMuteState(!message.isBooleanResult());
                } else {
                    if (message.isBooleanResult()) {
                        CustomNotificationSender.getInstance().sendPushMicNotification(chatRoomId, message.getUserId()
                                , 0, PushMicNotificationType.ANCHOR_NOTICE_USER_CANCEL_MUTE.getCode());
                    } else {
                        CustomNotificationSender.getInstance().sendPushMicNotification(chatRoomId, message.getUserId()
                                , 0, PushMicNotificationType.ANCHOR_NOTICE_USER_SET_MUTE.getCode());
                    }
                }
                break;
            }
            case 10: {

                // getTime() is the mute flag here: 0 lifts the mute and any other value mutes.
                setUserMute(message.getUserId(), message.getTime());

                break;
            }
            case 11: {
                break;
            }
            case 13: {
                showMemberListDialog("", message.getUserDetailDatas(), 1);
                break;
            }
            case 14: {
                handleStateUpdate(message.getUserId(), TextUtils.equals(message.getUserId(), AppFacade.getAccountId()), message.isBooleanResult());
                break;
            }
            case 100: {
                // Only a false result restores the normal bottom bar. A true result leaves the
                // input bar as it is.
                if (!message.isBooleanResult()) {
                    normalBottomLayout.setVisibility(View.VISIBLE);
                    inputBarLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 16: {
                resetState();
                break;
            }
            // A user not in audienceList only gets the optional attention message. The return ends
            // the handler, which has no code after the switch.
            case 15: {//关注状态变化
                boolean isFollow = false;
                for (int i = 0; i < audienceList.size(); i++) {
                    if (TextUtils.equals(audienceList.get(i).getId(), message.getUserId())) {
                        isFollow = true;
                    }
                }
                if (!isFollow) {
                    if (message.isSendCustomMessage()) {
                        sendAttentionMessage(message.getUserId(), message.getName());
                    }
                    return;
                }
                // Seated users are matched by sex. Sex 1 updates creatorDetail and the male follow
                // icon, and sex 2 updates femaleUser. Anchor entries update anchorDetail. The
                // attention message names the stored detail's id, not the event's id.
                for (int j = 0; j < audienceList.size(); j++) {
                    if (!audienceList.get(j).isAnchor()) {
                        if (TextUtils.equals(audienceList.get(j).getId(), message.getUserId())) {
                            if (audienceList.get(j).getSex() == 1) {
                                if (creatorDetail != null) {
                                    if (message.isBooleanResult()) {
                                        setFollowButton(true, maleFollowIcon);
                                        creatorDetail.setIs_follow(1);
                                        if (message.isSendCustomMessage()) {
                                            sendAttentionMessage(creatorDetail.getId(), creatorDetail.getName());
                                        }
                                    } else {
                                        setFollowButton(false, maleFollowIcon);
                                        creatorDetail.setIs_follow(0);
                                    }
                                }
                            } else if (audienceList.get(j).getSex() == 2) {
                                if (femaleUser != null) {
                                    if (message.isBooleanResult()) {
                                        setFollowButton(true, femaleFollowText);
                                        femaleUser.setIs_follow(1);
                                        if (message.isSendCustomMessage()) {
                                            sendAttentionMessage(femaleUser.getId(), femaleUser.getName());
                                        }
                                    } else {
                                        setFollowButton(false, femaleFollowText);
                                        femaleUser.setIs_follow(0);
                                    }
                                }
                            }
                        }
                    } else {
                        if (anchorDetail != null) {
                            if (TextUtils.equals(audienceList.get(j).getId(), message.getUserId())) {
                                if (message.isBooleanResult()) {
                                    setFollowButton(true, anchorFollowText);
                                    anchorDetail.setIs_follow(1);
                                    if (message.isSendCustomMessage()) {
                                        sendAttentionMessage(anchorDetail.getId(), anchorDetail.getName());
                                    }
                                } else {
                                    setFollowButton(false, anchorFollowText);
                                    anchorDetail.setIs_follow(0);
                                }
                            }
                        }
                    }
                }

                break;
            }
            case 17: {
                // Rapid repeats are dropped. isAnchor is true when the event's user is the
                // signed-in account, and followed means that user is in audienceList.
                if (AppUtils.isFastDoubleClick()) return;
                boolean isAnchor = TextUtils.equals(message.getUserId(), AppFacade.getAccountId());
                boolean followed = false;
                for (int i = 0; i < audienceList.size(); i++) {
                    if (TextUtils.equals(message.getUserId(), audienceList.get(i).getId())) {
                        followed = true;
                    }
                }
                handleStateUpdate(message.getUserId(), isAnchor, followed);
                break;
            }
            case 18: {//@群成员
                normalBottomLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                inputEditText.setText("@" + message.getName() + " ");
                // The cursor goes after "@", the name and the trailing space. For example "Amy"
                // gives "@Amy " and selection 5.
                inputEditText.setSelection(message.getName().length() + 2);
                KeyboardUtils.showKeyboard(this, inputEditText);
                break;
            }
            case 23: {
                UserSession.getInstance().refreshUser(false);
                break;
            }
            case 36: {
                inviteMembers(message.getUserId(), 1);
                break;
            }
            case 37: {
                inviteMembers(message.getUserId(), 2);
                break;
            }

            case 35: {
                giftContainer.setVisibility(View.GONE);
                break;
            }
            case 38: {
                giftContainer.setVisibility(message.isBooleanResult() ? View.VISIBLE : View.GONE);
                break;
            }
            case 6: {
                handleApplyResult(false, 1);
                break;
            }
            case 12: {
                // Only events from the current room's creator take a seat, and none once the apply
                // has been approved.
                if (TextUtils.equals(message.getAnchorAccount(), chatRoomInfo.getCreator())) {
                    if (applyApproved) {
                        return;
                    }
                    audienceTakeSeat();
                }

                break;
            }
            case 47: {//主持人切换房间，进入最新直播间
                // Events naming the current creator are ignored. For any other anchor this screen
                // finishes before the new room is opened.
                if (!TextUtils.equals(message.getAnchorAccount(), chatRoomInfo.getCreator())) {
                    FileLogger.log("onMsgEvent EventType.FORTY_SEVEN finish()== ");
                    finish();

                    // Owners reopen with their roomId as the mode. Everyone else passes 0.
                    int mode = isRoomOwner ? roomId : 0;
                    ActivityNavigator.startLiveRoom(this, message.getLiveData(), message.liveType, isRoomOwner, mode, false);
                }
                break;
            }
        }
    }

    /**
     * The order decides the exit path: owner, then a user on mic, then a pending applicant, then a
     * plain viewer. Only owners and on-mic users get a confirm dialog.
     */
    private void handleExit() {
        if (isRoomOwner) {
            new ExitLiveDialog(this, getText(R.string.anchor_exit_live_hint).toString()).show();
        } else if (hasActiveRenderer()) {
            new ExitLiveDialog(this, getText(R.string.audience_exit_live_hint).toString()).show();
        } else if (hasApplied) {
            handleApplyResult(true, 0);
        } else {
            // Setting applyApproved before leaving stops a late type-12 event from seating this
            // user.
            applyApproved = true;
            FileLogger.log("closeLiveRoom onExitedChatRoom ===>");
            finishLiveRoom(0);
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // This runs both when the banner ends and when showEnterBanner cancels it. In both cases
        // the layout is hidden and the set released.
        applyAnimLayout.setVisibility(View.GONE);
        animatorSet = null;
    }

    private void registerWeChat() {
        // The same app id is given to the factory and to register.
        thirdPlatformCallback = WechatApiFactory.create(this, "YOUR_WECHAT_APP_ID", true);
        thirdPlatformCallback.register("YOUR_WECHAT_APP_ID");
    }

    /**
     * This prefers a female non-anchor other than the signed-in user and otherwise falls back to
     * an anchor. When several match, the last in the list wins. It returns "" when audienceList
     * holds neither.
     */
    private String findChatPartnerId() {
        boolean isFemaleUp = false;
        String targetId = "";

        for (int i = 0; i < audienceList.size(); i++) {
            if (!TextUtils.equals(audienceList.get(i).getId(), AppFacade.getAccountId()) && !audienceList.get(i).isAnchor()) {
                if (audienceList.get(i).getSex() == 2) {
                    targetId = audienceList.get(i).getId();
                    isFemaleUp = true;
                }
            }
        }

        if (!isFemaleUp) {
            for (int j = 0; j < audienceList.size(); j++) {
                if (audienceList.get(j).isAnchor()) {
                    targetId = audienceList.get(j).getId();
                }
            }
        }

        return targetId;
    }

    @Override
    public void onResume() {
        super.onResume();

        // These layouts may not exist yet when onResume runs, hence the null checks here and in
        // onPause.
        if (invitationLayout != null) {
            invitationLayout.onResume();
        }

        if (rewardLayout != null) {
            rewardLayout.resume();
        }

        // The first onResume only enables local video once. Later resumes undo what a pause may
        // have muted.
        if (!isFirstCreate) {
            if (hasActiveRenderer()) {//连麦用户

                // The isStarted flag keeps capture from being restarted on every resume. With
                // camera capture the preview restarts and the video stream is unmuted. Otherwise
                // the engine's own local video is re-enabled.
                if (!getLiveSession().isStarted()) {
                    getLiveSession().setStarted(true);
                    if (AgoraConfig.useCameraCapture) {
                        getCameraManager().startPreview();
                        getRtcEngine().muteLocalVideoStream(false);
                    } else {
                        getRtcEngine().enableLocalVideo(true);
                    }
                    if (!getLiveSession().isAudioOn()) {
                        getRtcEngine().muteLocalAudioStream(false);
                    }
                    getRtcEngine().muteAllRemoteAudioStreams(false);
                    getRtcEngine().muteAllRemoteVideoStreams(false);
                }
            } else {
                // Users who are not on mic only need remote audio and video unmuted again.
                getRtcEngine().muteAllRemoteAudioStreams(false);
                getRtcEngine().muteAllRemoteVideoStreams(false);
            }
        } else {
            // 首次进入时开启本地视频
            isFirstCreate = false;
            if (!getLiveSession().isStarted()) {
                getLiveSession().setStarted(true);
                getRtcEngine().enableLocalVideo(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardLayout != null) {
            rewardLayout.pause();
        }
        if (invitationLayout != null) {
            invitationLayout.onPause();
        }
    }
}
