/*
 * Runs the bottom control bar of a live room. It finds the bar's views under the given root, shows
 * either the anchor or the audience controls, and sends every click through onClick to chat input,
 * flowers, gifts, sharing, the tool box or the one-to-one call flow. Typed text passes the local
 * anti-spam check in buildTextMessage and then goes to sendChatMessage, which tags it with the
 * sender fields from the setters and sends it through the chat room service. The one-to-one flow
 * chains LiveRoomApi requests with confirmation dialogs, where a dialog's type number picks the
 * next request, and ends in requestCall or startCall opening CallActivity. onDestroy releases the
 * API object and stops the flower countdown.
 */
package com.calvevik.date.main.live.view;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.dialog.ApplyOneToOneAgreeDialog;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.ChooseCallTypeDialogFragment;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;
import com.calvevik.date.dialog.LiveShareDialog;
import com.calvevik.date.dialog.LiveToolBoxDialog2;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.dialog.OneToOneSureDialog;
import com.calvevik.date.dialog.ParticipateDialog;
import com.calvevik.date.dialog.PersonalLiveOneToOneApplyListDialog;
import com.calvevik.date.dialog.VoiceRoomGuestListDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.UserActivitiesBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.api.LiveRoomApi;
import com.calvevik.date.main.live.api.ResultCallback2;
import com.calvevik.date.main.live.bean.ApplyOneToOneResultBean;
import com.calvevik.date.main.live.bean.AudienceApplyOneToOneBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.LiveEditCommentDialog;
import com.calvevik.date.main.live.dialog.RoomManagerListDialog;
import com.calvevik.date.main.live.fragment.room.base.LiveRoomStatusProvider;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AnimationCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 描述:
 *  直播间底部控制栏控制器
 */
public class LiveBottomBarController implements View.OnClickListener {

    /**
     * Host activity, used for resources, dialogs, the fragment manager and the permission
     * requests.
     */
    private FragmentActivity activity;
    /**
     * Root view that findView searches for each bottom-bar view, so it must contain every id
     * looked up in initViews.
     */
    private View rootView;
    /**
     * Receives the option row, input row, chat list and apply banner in initViews through
     * addClearViews.
     */
    private ClearScreenLayout clearScreenLayout;
    /**
     * Chat room id used as the target of every built message and written into each message's user
     * extension.
     */
    private String chatRoomId;
    /**
     * Chooses the visible control group, the say-hint width, which share button shows the flower
     * hint, and which one-to-one paths run. updateRoomInfo only reassigns it, so the visibility
     * set in initState stays as it was.
     */
    private boolean isAnchor;
    /**
     * The value "1" shows the end-live button and lets any user comment, as checked in canComment.
     */
    private String liveType;
    /**
     * Room id sent with invites, every one-to-one request and call creation.
     */
    private int liveId;
    private int roomType;
    private String anchorUid;
    private long sceneId;
    /**
     * Receives sent chat messages, gift and invite events, refresh requests and mic state. Most
     * uses are null-checked, but the success path of requestCall and startCall call it directly,
     * so it must be non-null when a call starts.
     */
    private LiveRoomCallback liveMessageManager;
    /**
     * Asked whether the room is still active before the waiting dialog is shown after an
     * application.
     */
    private LiveRoomStatusProvider liveRoomStatusProvider;
    /**
     * Seat panel. onOneCall reads its anchor list size, and updateMuteState returns early when it
     * is null.
     */
    private VoiceRoomHostPanel hostPanel;

    //房间发送信息相关参数
    private int userLevel, chatRoomRole, sourceType, popupType, vipLevel, extraTwo;
    /**
     * Copied with the level fields into ChatRoomExtHelper.putUserExtension on each sent message.
     */
    private String extra;
    /**
     * 是否用点击直接弹出dialog输入文字
     */
    private boolean useCommentDialog;
    /**
     * 发送消息后是否隐藏输入框
     */
    private boolean hideInputOnSend;

    /**
     * Of the audience and anchor control groups, initState shows exactly one, based on isAnchor.
     */
    private ConstraintLayout audienceControlLayout, anchorControlLayout, bottomOptionLayout;
    private TextView sayHintText, sendButton;
    private EditText inputEdit;
    private LinearLayout inputLayout;
    private ImageView moreButton, giftButton, flowerButton;
    private RelativeLayout shareLayout;
    private ImageView audienceGiftButton;
    private RelativeLayout audienceShareLayout;
    private TextView audienceShareFlowerText, shareFlowerText;
    private ImageView audienceMoreButton;
    private FrameLayout superEndLiveLayout;

    /**
     * Anchor-side banner of pending one-to-one applicants, shown or hidden by
     * refreshOneToOneApplyList.
     */
    private LinearLayout applyOneToOneLayout;
    private ImageView applyAvatar;
    private TextView applyHintText;
    /**
     * Flowers left in the current activity. It stays 0 unless the activities request reports the
     * flag on and a positive count, and it is passed to LiveShareDialog.
     */
    private int surplusFlowerNum;
    /**
     * Subscription of the flower countdown. Disposing it in onDestroy stops the completion action,
     * so the participate dialog is not shown after teardown.
     */
    private Disposable countdownDisposable;

    /**
     * The most recent one-to-one dialog. Each showOneToOneDialog call replaces this reference, so
     * dismissDialogs only closes the newest one.
     */
    private ApplyOneToOneAgreeDialog oneToOneDialog;
    /**
     * Text sent with each one-to-one application. setApplyContent stores it before the first
     * request goes out.
     */
    private String applyContent;
    /**
     * Call type chosen in the chooser, 2 for video and 1 for voice, sent as "type" by requestCall.
     * It stays 0 until a choice is made.
     */
    private int callType;
    /**
     * Counts per-permission results in requestPermissions. It is reset on each request, and the
     * tips are shown when it reaches 2.
     */
    private int permissionResultCount;
    /**
     * Grant flags collected across the two permission results. Both are cleared once both are
     * true, just before the application is sent.
     */
    private boolean recordGranted, cameraGranted;
    /**
     * Created in initState, used for invites and every one-to-one request, and released in
     * onDestroy.
     */
    private LiveRoomApi oneToOneRepository;
    /**
     * Optional listener; every use checks it for null first.
     */
    private LiveRoomActionListener actionListener;

    /**
     * Stores the room state, then runs initViews before initState and bindClickListeners, because
     * both of those touch the views that initViews finds. initState also starts the asynchronous
     * activities request.
     */
    public LiveBottomBarController(FragmentActivity activity, View rootView,
                                   ClearScreenLayout clearScreenLayout, String chatRoomId, boolean isAnchor,
                                   VoiceRoomHostPanel hostPanel, String liveType, int liveId, int roomType,
                                   String anchorUid, long sceneId, LiveRoomCallback liveMessageManager,
                                   LiveRoomStatusProvider liveRoomStatusProvider) {
        this.activity = activity;
        this.rootView = rootView;
        this.clearScreenLayout = clearScreenLayout;
        this.chatRoomId = chatRoomId;
        this.isAnchor = isAnchor;
        this.hostPanel = hostPanel;
        this.liveType = liveType;
        this.liveId = liveId;
        this.roomType = roomType;
        this.anchorUid = anchorUid;
        this.sceneId = sceneId;
        this.liveMessageManager = liveMessageManager;
        this.liveRoomStatusProvider = liveRoomStatusProvider;

        initViews();
        initState();
        bindClickListeners();
    }

    /**
     * Looks up each control by id under rootView through findView. A missing id gives null, and
     * the later visibility and listener calls would then fail.
     */
    private void initViews() {
        audienceControlLayout = findView(R.id.constra_live_audience_contorl);
        anchorControlLayout = findView(R.id.constra_live_anchor_contorl);
        bottomOptionLayout = findView(R.id.constra_live_bottom_option);
        sayHintText = findView(R.id.tv_live_bottom_say_something);
        inputLayout = findView(R.id.ll_live_bottom_input);
        inputEdit = findView(R.id.et_live_bottom_input);
        sendButton = findView(R.id.tv_live_bottom_msg_send);
        moreButton = findView(R.id.iv_live_bottom_more);
        shareLayout = findView(R.id.rl_live_bottom_share);
        giftButton = findView(R.id.iv_live_bottom_gift);
        flowerButton = findView(R.id.iv_live_bottom_flower);
        audienceShareLayout = findView(R.id.rl_live_bottom_audience_share);
        audienceGiftButton = findView(R.id.iv_live_bottom_audience_gift);
        audienceShareFlowerText = findView(R.id.tv_live_bottom_audience_share_send_flower);
        shareFlowerText = findView(R.id.tv_live_bottom_share_send_flower);
        audienceMoreButton = findView(R.id.iv_live_bottom_audience_more);
        superEndLiveLayout = findView(R.id.fl_live_super_end_live);
        applyOneToOneLayout = findView(R.id.ll_live_audience_apply_one_to_one);
        applyAvatar = findView(R.id.iv_audience_apply_one_to_one_avatar);
        applyHintText = findView(R.id.tv_audience_apply_one_to_one_hint);

        // The chat list is looked up here only to be registered and is not kept in a field.
        clearScreenLayout.addClearViews(bottomOptionLayout, inputLayout,
                findView(R.id.rv_live_chat_room), applyOneToOneLayout);
    }

    /**
     * Sets visibility from isAnchor and liveType, creates the API object that later one-to-one
     * calls need, and starts the activities request, whose result arrives later in its callback.
     */
    private void initState() {
        anchorControlLayout.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        audienceControlLayout.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
        superEndLiveLayout.setVisibility(TextUtils.equals(liveType, "1") ? View.VISIBLE : View.GONE);
        oneToOneRepository = new LiveRoomApi();
        requestActivities();
        updateSayHintWidth();
    }

    /**
     * Audience members get the sw_dp_110 dimension as the say-hint width, and anchors get
     * sw_dp_140. The cast assumes the hint's parent is a ConstraintLayout.
     */
    private void updateSayHintWidth() {
        if (!isAnchor) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sayHintText.getLayoutParams();
            params.width = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_110);
            sayHintText.setLayoutParams(params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sayHintText.getLayoutParams();
            params.width = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_140);
            sayHintText.setLayoutParams(params);
        }
    }

    /**
     * Every button registers this controller, so all taps arrive in onClick. The input edit field
     * is not registered and is handled only through the send button.
     */
    private void bindClickListeners() {
        sayHintText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        flowerButton.setOnClickListener(this);
        audienceShareLayout.setOnClickListener(this);
        audienceGiftButton.setOnClickListener(this);
        audienceMoreButton.setOnClickListener(this);
        superEndLiveLayout.setOnClickListener(this);
        applyOneToOneLayout.setOnClickListener(this);
    }

    /**
     * Generic lookup. T is inferred from the assignment at the call site, so assigning to the
     * wrong view type throws ClassCastException when the value is used.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Gift, more and share each have an anchor id and an audience id that map to the same
        // action.
        switch (v.getId()) {
            case R.id.tv_live_bottom_say_something:
                showCommentInput(null);
                break;
            case R.id.iv_live_bottom_flower:
                // Sends to the anchor with shareFlower true, so a successful send notifies
                // onFlowerSent.
                sendFlower(anchorUid, true);
                break;
            case R.id.iv_live_bottom_audience_gift:
            case R.id.iv_live_bottom_gift:
                // The room id is passed as sendGift's coinId argument, which sendGift turns into
                // the first string given to onInviteSent.
                sendGift(liveId);
                break;
            case R.id.iv_live_bottom_audience_more:
            case R.id.iv_live_bottom_more:
                showMoreDialog();
                break;
            case R.id.tv_live_bottom_msg_send:
                // When the comment dialog is in use, this button does nothing. Otherwise it is
                // made unclickable to block double sends until sendInputText or buildTextMessage
                // makes it clickable again.
                if (!useCommentDialog) {
                    sendButton.setClickable(false);
                    sendInputText();
                }
                break;
            case R.id.rl_live_bottom_audience_share:
            case R.id.rl_live_bottom_share:
                showShareDialog();
                break;
            case R.id.fl_live_super_end_live:
                showEndLiveDialog();
                break;
            case R.id.ll_live_audience_apply_one_to_one:
                showOneToOneApplyList();
                break;
            default:
                break;
        }
        // Analytics tracking runs after every click, including ids that no case matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showEndLiveDialog() {
        new LiveRoomBanNewDialogFragment(liveId).show(activity.getSupportFragmentManager(),
                "LiveRoomBanNewDialogFragment");
    }

    /**
     * Scans the link-mic list for entries marked as anchor; if several match, the last one wins.
     * Its avatar is kept in userType, and its name in userName. If either is empty, no dialog is
     * shown and no event is tracked.
     */
    public void showShareDialog() {

        String userType = "";
        String userName = "";
        if (LiveLinkMicData.getInstance().getLinkMicData().size() > 0) {
            for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                if (LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor()) {
                    userType = LiveLinkMicData.getInstance().getLinkMicData().get(i).getAvatar();
                    userName = LiveLinkMicData.getInstance().getLinkMicData().get(i).getName();
                }
            }
        }

        if (!TextUtils.isEmpty(userType) && !TextUtils.isEmpty(userName)) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent199);
            new LiveShareDialog(activity, "" + liveId, userType, userName, anchorUid, isAnchor,
                    surplusFlowerNum).show();
        }
    }

    /**
     * Sends a room invite to uid. On success, only calls with shareFlower true notify the
     * listener. Error code 600100 calls onResume, and other errors are ignored.
     */
    public void sendFlower(String uid, boolean shareFlower) {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent198);
        oneToOneRepository.sendRoomInvite(uid, liveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (shareFlower && actionListener != null) {
                    actionListener.onFlowerSent();
                }
            }

            @Override
            public void onError(ApiException error) {
                if (error.getCode() == 600100) {
                    onResume();
                }
            }
        });
    }

    /**
     * Builds the tool box for the current role. Each callback tracks its own analytics event
     * before acting.
     */
    private void showMoreDialog() {
        LiveToolBoxDialog2 dialog = new LiveToolBoxDialog2(activity, isAnchor);
        dialog.setListener(new LiveToolBoxDialog2.ToolBoxListener() {
            @Override
            public void onSing() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent200);
                showTipDialog(activity.getString(R.string.sing_tips));
            }

            @Override
            public void onWishList() {
                if (actionListener != null) {
                    actionListener.onRoomRefresh();
                }
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent201);
            }

            @Override
            public void onManager() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent202);
                RoomManagerListDialog dialog1 = new RoomManagerListDialog(activity, liveId);
                Window window = dialog1.getWindow();
                // Full width and bottom gravity are set on the window before show, so the manager
                // list opens as a bottom sheet.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                dialog1.show();
            }

            @Override
            public void onOneCall() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent203);
                // An anchor with fewer than two entries in the host panel's anchor list gets a
                // toast instead of the guest list. An audience member is asked for camera and
                // microphone, and when both are granted, requestPermissions starts the application
                // through setApplyContent("").
                if (isAnchor) {
                    if (hostPanel.getAnchorList().size() < 2) {
                        ToastUtils.show(R.string.no_audience_in_seat_can_not_change_to_one_to_one);
                        return;
                    }
                    showGuestList();
                } else {
                    requestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                }
            }

            @Override
            public void onVent() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent204);
                showTipDialog(activity.getString(R.string.vent_tips));
            }
        });
        dialog.show();
    }

    /**
     * Single-button alert used for the sing and vent tips.
     */
    private void showTipDialog(String tips) {
        BaseAlertDialog dialog = new BaseAlertDialog(activity, tips);
        dialog.hideNegativeButton();
        dialog.show();
    }

    /**
     * Reports a gift through onInviteSent with type 2 and isGiving false, addressed to anchorUid
     * with no link info.
     */
    public void sendGift(int coinId) {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent170);
        if (liveMessageManager != null) {
            liveMessageManager.onInviteSent(String.valueOf(coinId), anchorUid, true, null,
                    2, false);
        }
    }

    /**
     * Same callback as sendGift, but the room id is sent as a string and the caller supplies the
     * target, link info, type and giving flag.
     */
    public void sendInviteMessage(String uid, ArrayList<UserDetailBean> linkInfos,
                                  int type, boolean isGiving) {
        if (liveMessageManager != null) {
            liveMessageManager.onInviteSent(String.valueOf(liveId), uid, true,
                    linkInfos, type, isGiving);
        }

    }

    /**
     * Gated by canComment. The dialog path pre-fills defaultText, and the inline path opens the
     * input row with the keyboard; defaultText is used only by the dialog. Users who cannot
     * comment get the restriction popup instead.
     */
    private void showCommentInput(String defaultText) {
        if (canComment()) {
            if (useCommentDialog) {
                LiveEditCommentDialog dialog = LiveEditCommentDialog.newInstance(chatRoomId, defaultText);
                // Messages sent from the dialog go through sendChatMessage, just like inline
                // sends.
                dialog.setMessageSendListener((LiveEditCommentDialog.OnMessageSendListener) this::sendChatMessage);
                dialog.show(activity.getSupportFragmentManager(), "EditCommentDialog");
            } else {
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                KeyboardUtils.showKeyboard(activity, inputEdit);
            }
        } else {
            showSayHintPopup();
        }
    }

    /**
     * The value from setPopupType picks the popup's content, and the popup is anchored at the
     * say-hint text.
     */
    private void showSayHintPopup() {
        CommentRestrictPopup popup = new CommentRestrictPopup(activity, popupType);
        popup.showAt(sayHintText);
    }

    /**
     * Allowed for chatRoomRole 1, for anchors, or in rooms whose liveType is "1". chatRoomRole is
     * 0 until setChatRoomRole runs, so before that an audience member in any other room cannot
     * comment.
     */
    private boolean canComment() {
        return chatRoomRole == 1 || isAnchor || TextUtils.equals(liveType, "1");
    }

    /**
     * Hands the message to the chat room service and always returns true; the real outcome arrives
     * later in the callback. The argument must be a ChatRoomMessage because it is cast below.
     */
    public boolean sendChatMessage(IMMessage chatRoomMessage) {
        // Only a text message comes from the input box; other messages leave the draft alone.
        if (inputLayout.getVisibility() == View.VISIBLE
                && chatRoomMessage.getMsgType() == MsgTypeEnum.text) {
            if (hideInputOnSend) {
                //如果输入框是打开的情况下，替换掉底部其他按钮，则发送后要立即关闭
                bottomOptionLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);

                KeyboardUtils.hideKeyboard(activity, inputEdit);
            }
        }

        ChatRoomMessage msg = (ChatRoomMessage) chatRoomMessage;
        // Reads the sender fields at send time, so a setter called later affects only later
        // messages.
        ChatRoomExtHelper.putUserExtension(msg, chatRoomId, liveType,
                userLevel, vipLevel, extra, sourceType, extraTwo);
        NIMClient.getService(ChatRoomService.class).sendMessage(msg, false)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (liveMessageManager != null) {
                            // A successful send is handed to liveMessageManager. The input text is
                            // then cleared only for text messages, so a custom gift message leaves
                            // any draft in place.
                            liveMessageManager.onChatRoomMessage(msg);
                        }

                        clearInput(msg.getMsgType() == MsgTypeEnum.text);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 13004 shows the personal mute toast, 13006 shows the all-mute
                        // toast, and any other code shows the network toast.
                        if (code == 13004) {
                            // 被禁言
                            ToastUtils.show((Object) activity.getText(R.string.you_already_mute).toString());
                        } else if (code == 13006) {
                            // 全员禁言
                            ToastUtils.show((Object) activity.getText(R.string.all_mute).toString());
                        } else {
                            ToastUtils.show((Object) activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ToastUtils.show((Object) activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                    }
                });


        return true;
    }

    /**
     * Runs the local anti-spam check. Operator 2 makes the send button clickable again, shows a
     * violation toast and returns null, which stops sendInputText. Any other operator builds a
     * message: 1 uses the filtered content, and any other value, such as 0, uses the raw text.
     */
    protected IMMessage buildTextMessage(String text) {
        LocalAntiSpamResult antiSpam = NIMClient
                .getService(MsgService.class)
                .checkLocalAntiSpam(text, "");
        int opt = antiSpam.getOperator();
        switch (opt) {
            case 2:
                sendButton.setClickable(true);
                ToastUtils.show((Object) activity.getText(R.string.content_violation_pls_input_again).toString());
                break;
            default:
                // Operator 1 sends the text with the filtered words replaced.
                return ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, opt == 1 ? antiSpam.getContent() : text);
        }

        return null;
    }

    /**
     * The flag only decides whether the text is cleared; the keyboard is not touched here.
     */
    private void clearInput(boolean hideKeyboard) {
        if (hideKeyboard) {
            inputEdit.setText("");
        }
    }

    /**
     * Trims the input, and empty text makes the button clickable again and stops. When
     * buildTextMessage returns null, it has already made the button clickable. Because
     * sendChatMessage returns true, the button becomes clickable again right after the hand-off,
     * before the network result, and event 205 is tracked for each message handed off.
     */
    private void sendInputText() {
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            sendButton.setClickable(true);
            return;
        }
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            sendButton.setClickable(true);
            return;
        }

        IMMessage message = buildTextMessage(text);
        if (message == null) {
            return;
        }

        if (sendChatMessage(message)) {
            sendButton.setClickable(true);
        }
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent205);
    }

    /**
     * 设置键盘状态
     *
     * @param show   键盘是否弹出
     * @param height 键盘高度
     */
    public void setInputKeyboardState(boolean show, int height) {
        // Lifts the input row by the keyboard height, so a height of 800 gives a translationY of
        // -800. Closing the keyboard resets it to 0 and hides the row.
        inputLayout.setTranslationY(show ? -height : 0);
        if (show) {
            // Focus is requested 50 ms later through a runnable posted to the edit view.
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.requestFocus();
                }
            }, 50);
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    public void mentionUser(String username) {
        // 评论弹窗输入
        if (useCommentDialog) {
            showCommentInput("@" + username + " ");
            return;
        }

        if (canComment()) {
            inputLayout.setVisibility(View.VISIBLE);
            inputEdit.setText("@" + username + " ");
            // For "amy" the text "@amy " has 5 characters, and 3 + 2 = 5 puts the cursor after the
            // trailing space.
            inputEdit.setSelection(username.length() + 2);

            // The focus and keyboard call is posted 50 ms later rather than made at once.
            inputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.requestFocus();
                    KeyboardUtils.showKeyboard(activity, inputEdit);
                }
            }, 50);
        } else {
            showSayHintPopup();
        }
    }

    /**
     * Posts the access token to the activities endpoint. If the flag is on and the count is
     * positive, it stores the count and shows the flower hint on the current role's share button.
     * Audience members also get the countdown unless the popup already appeared the same day.
     * Errors are ignored, which leaves the hint hidden.
     */
    private void requestActivities() {
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL
                + ApiUrls.USER_ACTIVITIES)
                .params("access_token", accessToken))
                .requestResult(new HttpCallback2<UserActivitiesBean>() {
                    @Override
                    public void onSuccess(UserActivitiesBean result) {
                        if (result.isActivity_flag() && result.getSurplus_num() > 0) {
                            surplusFlowerNum = result.getSurplus_num();
                            if (isAnchor) {
                                shareFlowerText.setVisibility(View.VISIBLE);
                            } else {
                                audienceShareFlowerText.setVisibility(View.VISIBLE);
                            }

                            if (!isAnchor) {
                                // This stored time is written when the countdown completes, which
                                // limits the popup to once per day as judged by
                                // TimeUtils.isSameDay.
                                long time = PreferenceStore.getLong2("live_share_activities_frame_hint_time",
                                        0L);
                                if (!TimeUtils.isSameDay(System.currentTimeMillis(), time)) {
                                    startFlowerCountdown(result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException error) {

                    }
                });
    }

    /**
     * intervalRange emits the 61 values 0 to 60, the first with no delay and then one per second,
     * so completion comes about 60 seconds after start. observeOn puts the completion action,
     * which builds the dialog, on the main thread.
     */
    private void startFlowerCountdown(UserActivitiesBean bean) {
        // 61 秒后弹出活动参与弹窗
        countdownDisposable = Flowable.intervalRange(0L, 61L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long l) throws Exception {

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The time is saved before the dialog is shown, so closing the dialog
                        // still uses up that day's popup.
                        PreferenceStore.setLong("live_share_activities_frame_hint_time",
                                System.currentTimeMillis());
                        ParticipateDialog dialog = new ParticipateDialog(activity, bean.getStart_time(),
                                bean.getEnd_time(), bean.getSum_flower());
                        dialog.setListener(new ParticipateDialog.ParticipateListener() {
                            @Override
                            public void onParticipate() {
                                if (liveMessageManager != null) {
                                    // Joining the activity asks liveMessageManager to refresh.
                                    liveMessageManager.onRefresh();
                                }
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }).subscribe();
    }

    /**
     * Stores the listener; passing null turns off every listener notification.
     */
    public void setOnActionListener(LiveRoomActionListener listener) {
        actionListener = listener;
    }

    /**
     * userLevel, vipLevel, extra, sourceType and extraTwo are set through their setters and copied
     * into each sent message's extension.
     */
    public void setUserLevel(int level) {
        this.userLevel = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Read by canComment; only the value 1 grants commenting on its own.
     */
    public void setChatRoomRole(int chatRoomRole) {
        this.chatRoomRole = chatRoomRole;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Picks the content of the restriction popup shown by showSayHintPopup.
     */
    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public void setExtraTwo(int extraTwo) {
        this.extraTwo = extraTwo;
    }

    /**
     * Only reassigns fields. Views, click handling, visibility and the API object stay as they
     * were.
     */
    public void updateRoomInfo(String chatRoomId, boolean isAnchor, String liveType,
                               int liveId, int roomType, String anchorUid, long sceneId) {
        this.chatRoomId = chatRoomId;
        this.isAnchor = isAnchor;
        this.liveType = liveType;
        this.liveId = liveId;
        this.roomType = roomType;
        this.anchorUid = anchorUid;
        this.sceneId = sceneId;
    }

    /**
     * Voice sends return at once, and a null attachment from NimChatRoomManager sends nothing. The
     * custom message goes through sendChatMessage and leaves the text draft alone. The listener
     * hears about it when rewardCoin > 1, accid >= 11 or accompanyId is "1": for example,
     * rewardCoin 1, accid 5 and accompanyId "0" sends the message without notifying the listener.
     */
    public void sendMemberAttachment(int accid, int rewardCoin, String giftIcon,
                                     String accompanyId, int accompanyUserId, boolean isVoice,
                                     int noviceGuideStep, String giftName, String svgaUrl) {
        if (isVoice) {
            return;
        }

        ChatRoomMemberInAttachment attachment =
                NimChatRoomManager.getInstance().createLiveAttachment(accid, rewardCoin, giftIcon,
                        accompanyId, accompanyUserId, chatRoomId, liveId, noviceGuideStep, giftName, svgaUrl);
        if (attachment == null) {
            return;
        }
        IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, attachment);
        sendChatMessage(message);

        if (actionListener != null && (rewardCoin > 1 || accid >= 11
                || TextUtils.equals("1", accompanyId))) {
            actionListener.onMemberMessageSent(attachment);
        }
    }

    /**
     * Stores the content and sends the non-first application, whose success opens the call type
     * chooser.
     */
    public void setApplyContent(String content) {
        applyContent = content;
        requestOneToOneApply(false);
    }

    /**
     * The first pass sends with first=false, and its success opens the chooser. The chooser's
     * confirm dialog, type 1, then sends with first=true, and that success shows the waiting
     * dialog if the room is still active. Error 9000215 opens a type-2 dialog that can cancel the
     * application, and 9000216 opens a type-4 notice with no follow-up.
     */
    private void requestOneToOneApply(boolean first) {
        oneToOneRepository.applyOneToOne(liveId, first, applyContent, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                if (!first) {
                    showCallTypeChooser();
                    return;
                }

                if (first) {
                    ApplyOneToOneResultBean result = (ApplyOneToOneResultBean) data;
                    if (liveRoomStatusProvider.isRoomActive()) {
                        // Anchors get dialog style 2 and audience members style 3; memberId is 0
                        // because this dialog answers the caller's own application. These
                        // waiting styles show no price.
                        int style = isAnchor ? 2 : 3;
                        showOneToOneDialog(style, 0, result.getAvatar(), result.getName(), result.getIs_shadow(), 0);
                    }
                }
            }

            @Override
            public void onError(ApiException error) {
                // Error codes other than these two are ignored.
                if (error.getCode() == 9000215) {
                    showConfirmDialog(activity.getString(R.string.has_applied_one_to_one_call),
                            activity.getString(R.string.cancel_application),
                            activity.getString(R.string.know), 1, 2, 0);
                } else if (error.getCode() == 9000216) {
                    showConfirmDialog(activity.getString(R.string.user_level_to_one_to_one_call),
                            "", activity.getString(R.string.i_know_l), 0, 4, 0);
                }
            }
        });
    }

    /**
     * Shows a toast on success and ignores errors.
     */
    private void cancelOneToOneApply() {
        oneToOneRepository.cancelOneToOne(liveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.show(R.string.application_has_been_canceled);
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    /**
     * A refusal that succeeds opens a type-3 confirm dialog, which can send agree=true for the
     * same applyId. An anchor's acceptance refreshes the applicant banner, and an audience
     * member's acceptance does nothing further here.
     */
    public void respondOneToOneApply(boolean agree, long applyId) {
        oneToOneRepository.respondOneToOne(liveId, agree, applyId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (!agree) {
                    showConfirmDialog(activity.getString(R.string.apply_one_to_one_call_tip),
                            activity.getString(R.string.cancel), activity.getString(R.string.confirm),
                            1, 3, applyId);
                } else if (isAnchor) {
                    refreshOneToOneApplyList();
                }
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    /**
     * Rejects the application with this id and shows a toast on success; errors are ignored.
     */
    private void refuseOneToOne(int applyId) {
        oneToOneRepository.rejectOneToOne(liveId, applyId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.show(R.string.has_refused);
                if (isAnchor) {

                }
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    /**
     * A non-empty list shows the banner with the last applicant's avatar, or the mysterious-person
     * image when is_shadow is non-zero, and the count in the hint. For 3 applicants the hint is
     * formatted with 3 and shows the third entry's avatar. An empty list hides the banner.
     */
    public void refreshOneToOneApplyList() {
        oneToOneRepository.getOneToOneApplyList(liveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                AudienceApplyOneToOneBean result = (AudienceApplyOneToOneBean) data;
                if (result.getList().size() > 0) {
                    applyOneToOneLayout.setVisibility(View.VISIBLE);

                    if (result.getList().get(result.getList().size() - 1).getIs_shadow() == 0) {
                        ImageLoader.loadImage(activity, result.getList().get(result.getList().size() - 1).getAvatar(),
                                applyAvatar, R.drawable.icon_user_default_avatar);
                    } else {
                        applyAvatar.setImageResource(R.drawable.mysterious_person_white);
                    }

                    applyHintText.setText(activity.getString(R.string.personal_live_people_apply_one_to_one,
                            result.getList().size()));
                } else {
                    applyOneToOneLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    /**
     * Only anchors open the applicant list; audience taps on the banner do nothing beyond the
     * click tracking.
     */
    private void showOneToOneApplyList() {
        if (isAnchor) {
            new PersonalLiveOneToOneApplyListDialog(liveId).show(activity.getSupportFragmentManager(),
                    "PersonalLiveOneToOneApplyListDialog");
        }
    }

    private void showGuestList() {
        if (isAnchor) {
            VoiceRoomGuestListDialog dialog = new VoiceRoomGuestListDialog(hostPanel.getAnchorList());
            dialog.show(activity.getSupportFragmentManager(), "VoiceRoomGuestListDialog");
        }
    }

    /**
     * Both choices set callType and then show the same rule dialog with type 1, whose confirmation
     * sends the first application.
     */
    private void showCallTypeChooser() {
        ChooseCallTypeDialogFragment dialog = ChooseCallTypeDialogFragment.setupBottomSheet();
        dialog.setListener(new ChooseCallTypeDialogFragment.CallTypeListener() {
            @Override
            public void onVideoCallSelected() {
                callType = 2;
                showConfirmDialog(activity.getString(R.string.apply_one_to_one_call_rule),
                        activity.getString(R.string.cancel), activity.getString(R.string.confirm),
                        1, 1, 0);
            }

            @Override
            public void onVoiceCallSelected() {
                callType = 1;
                showConfirmDialog(activity.getString(R.string.apply_one_to_one_call_rule),
                        activity.getString(R.string.cancel), activity.getString(R.string.confirm),
                        1, 1, 0);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "ChooseCallTypeDialogFragment");
    }

    /**
     * Mode 0 is the only caller here that passes a seat price.
     */
    public void showApplyDialog(int memberId, String innerImg, String innerName, String seatMessage, int seatPrice) {
        showOneToOneDialog(0, memberId, innerImg, innerName, seatMessage, seatPrice);
    }

    public void showAudienceApplyDialog(int memberId, String innerImg, String innerName, String seatMessage) {
        // Mode 1 shows no price.
        showOneToOneDialog(1, memberId, innerImg, innerName, seatMessage, 0);
    }

    /**
     * The type picks the dialog style. memberId goes to refuseOneToOne when the countdown ends or
     * the user refuses, and to respondOneToOneApply on agree. setCancelable(false) keeps the back
     * key from closing it.
     */
    private void showOneToOneDialog(int type, int memberId,
                                   String innerImg, String innerName, String seatMessage, int seatPrice) {
        oneToOneDialog = new ApplyOneToOneAgreeDialog(activity, type, innerImg, innerName, seatMessage, seatPrice);
        oneToOneDialog.setListener(new ApplyOneToOneAgreeDialog.AgreeListener() {
            @Override
            public void onCountdownEnd() {
                // Letting the countdown run out counts as a refusal.
                refuseOneToOne(memberId);
            }

            @Override
            public void onRefuse() {
                refuseOneToOne(memberId);
            }

            @Override
            public void onAgree() {
                respondOneToOneApply(true, memberId);
            }
        });
        oneToOneDialog.setCancelable(false);
        oneToOneDialog.show();
    }

    private void dismissOneToOneDialog() {
        if (oneToOneDialog != null) {
            oneToOneDialog.dismiss();
        }
    }

    /**
     * Called by requestCall so that no one-to-one dialog stays open behind the call screen.
     */
    public void dismissDialogs() {
        dismissOneToOneDialog();
    }

    /**
     * The type picks the follow-up: 1 sends the first application and 3 agrees with applyId, both
     * on onStop; 2 cancels the application on onStart; 4 and any other value do nothing.
     * oneBtnShow is passed through to the dialog.
     */
    private void showConfirmDialog(String content, String leftText, String rightText,
                                   int oneBtnShow, int type, long applyId) {
        OneToOneSureDialog dialog = new OneToOneSureDialog(activity, content, leftText,
                rightText, oneBtnShow);
        dialog.setCallback(new AnimationCallback() {
            @Override
            public void onStart() {
                if (type == 2) {
                    cancelOneToOneApply();
                }
            }

            @Override
            public void onStop() {
                if (type == 1) {
                    requestOneToOneApply(true);
                }else if(type == 3){
                    respondOneToOneApply(true, applyId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Closes the one-to-one dialog, then stops with a toast if a call is already running.
     * Otherwise it posts the create-call request with the target uid, callType, the room id as rid
     * and scene "2", showing a LoadingDialog from the provider. On success it opens CallActivity,
     * adds the room id for anchors, and reports the mic as on.
     */
    public void requestCall(String memberId) {
        dismissDialogs();
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show((Object) activity.getString(R.string.calling_state));
            return;
        }

        String accessToken = PreferenceStore.getString2("access_token");
        DialogProvider loadingProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(activity);
            }
        };
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL
                + ApiUrls.CREATE_CALL)
                .params("access_token", accessToken)
                .params("uid", memberId)
                .params("type", callType + "")
                .params("rid", liveId + "")
                .params("scene", "2"))
                .requestResult(new ResponseCallback<CreateCallBean>(loadingProvider, true, true) {
                    @Override
                    public void onSuccess(CreateCallBean result) {
                        Logger.log(UserSession.getInstance().getAgoraUid());
                        Bundle params = ActivityNavigator.buildCallBundleFromBean(result, true);
                        if (isAnchor) {
                            params.putString("last_personal_live_id", liveId + "");
                        }
                        CallActivity.start(activity, params);
                        liveMessageManager.onMicStateChanged(true);
                    }

                    @Override
                    public void onError(ApiException error) {
                        // Errors get ResponseCallback's default handling.
                        super.onError(error);
                    }
                });
    }

    /**
     * Opens a call from a JSON payload instead of a server request. The bundle is built with false
     * here and with true in requestCall. An anchor gets last_personal_live_id only when the
     * payload has a "rid" key.
     */
    public void startCall(JSONObject object) {
        Bundle params = ActivityNavigator.buildCallBundle(object, false);
        if (isAnchor && object.containsKey("rid")) {
            params.putString("last_personal_live_id", object.getString("rid"));
        }
        CallActivity.start(activity, params);
        liveMessageManager.onMicStateChanged(true);
    }

    /**
     * requestEach gives one result for each of the two names. Each grant sets its flag, and when
     * both flags are set the application starts with empty content. Each denial adds the
     * permission's display name to groups, whether or not a rationale applies. For example, camera
     * granted and microphone denied sends no application and passes the microphone's name to the
     * tips after the second result.
     */
    private void requestPermissions(String permission1, String permission2) {
        permissionResultCount = 0;
        ArrayList<String> groups = new ArrayList<>();
        new RxPermissions(activity)
                .requestEach(permission1, permission2)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionResultCount++;
                        if (permission.granted) {
                            if (permission.name.equals(permission1)) {
                                cameraGranted = true;
                            } else if (permission.name.equals(permission2)) {
                                recordGranted = true;
                            }

                            if (cameraGranted && recordGranted) {
                                cameraGranted = false;
                                recordGranted = false;
                                setApplyContent("");
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            groups.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            groups.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(activity, groups);
                        }
                    }
                });
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Disposing the countdown here keeps its completion action from opening the participate dialog
     * after the host is gone.
     */
    public void onDestroy() {
        if (oneToOneRepository != null) {
            oneToOneRepository.release();
        }

        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    /**
     * onRoomRefresh comes from the wish-list tool, onMemberMessageSent from sendMemberAttachment,
     * and onFlowerSent from a successful shared-flower send.
     */
    public interface LiveRoomActionListener {

        void onRoomRefresh();

        void onMemberMessageSent(ChatRoomMemberInAttachment attachment);

        void onFlowerSent();
    }

    /**
     * A seated user's microphone changed (rtc uid, unsigned): that seat shows or hides its mute icon.
     */
    public void updateMuteState(boolean muted, long rtcUid) {
        if (hostPanel == null) {
            return;
        }
        // Checks seat positions 0 to 8 and updates only the first one whose rtc uid matches. For a
        // uid sitting in seat 4, positions 0 to 3 are checked first, then seat 4 is updated and
        // the loop stops. No match leaves every seat unchanged.
        for (int position = 0; position < 9; position++) {
            if (hostPanel.isSeatOfRtcUid(position, rtcUid)) {
                hostPanel.updateSeatAudioState(position, muted, false);
                return;
            }
        }
    }
}
