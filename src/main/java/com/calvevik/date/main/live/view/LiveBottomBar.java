/*
 * Drives the bottom control bar of a live room. It finds its views under a root view and routes
 * each button click through onClick to chat input, sharing, beauty, invite, flower and gift
 * actions. Typed chat text passes a local anti-spam check in createMessage and is then sent by
 * sendChatMessage, which attaches the room and role fields set through the setters and reports the
 * result through LiveRoomCallback. Gift targets and share data come from the mic list held by the
 * LiveLinkMicData singleton. show4 reveals the buttons for the user's role and fetches activity
 * data, which can start a 60-second countdown that, for non-owners, opens a participation dialog
 * at most once per calendar day.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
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

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.InviteManageDialogFragment;
import com.calvevik.date.dialog.LiveShareDialog;
import com.calvevik.date.dialog.LiveToolBoxDialog3;
import com.calvevik.date.dialog.ParticipateDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.UserActivitiesBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.dialog.LiveEditCommentDialog;
import com.calvevik.date.main.live.dialog.RoomManagerListDialog;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.TimeUtils;
import com.faceunity.nama.FURenderer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LiveBottomBar implements View.OnClickListener {
    private FragmentActivity activity;

    private View rootView;

    private RelativeLayout bottomLayout;

    private LinearLayout optionLayout;

    private TextView saySomethingView;

    private ImageView moreButton;

    private ImageView shareButton;

    private ImageView beautyButton;

    private ImageView inviteButton;

    private ImageView giftFlowerButton;

    private ImageView giftButton;

    private ImageView rechargeButton;

    private LinearLayout inputLayout;

    private EditText inputEditText;

    private TextView sendText;

    private TextView shareFlowerText;

    /**
     * Style handed to TalkCheckHintPopup when canChat refuses chat; set through setTipStyle.
     */
    private int tipStyle;

    /**
     * Copied into the extension of every outgoing chat message by sendChatMessage, together with
     * roleType, liveSource, sourceTag and linkMicState.
     */
    private int sendFlag;

    private LiveShareDialog shareDialog;

    private String roomId;

    private int liveId;

    private String liveMode;

    private String sourceTag;

    private int liveSource;

    private int roleType;

    private int linkMicState;

    private boolean isOwner;

    private boolean isBlindRoom;

    /**
     * When true and the input row is visible, sendChatMessage hides the input row and keyboard and
     * shows the option row again before sending.
     */
    private boolean hideInputOnSend;

    private LiveRoomCallback liveCallback;

    private BottomBarListener bottomListener;

    /**
     * Remaining flower count, taken from the activity response or setSurplusNum and passed to
     * LiveShareDialog; a value of zero hides the share-flower label.
     */
    private int surplusNum;

    /**
     * A value of 1 lets any viewer chat, through canChat.
     */
    private int roomType;

    /**
     * Handle of the countdown started by showFlowerActivity; cancelTimer disposes it so an old
     * countdown cannot open its dialog after a new one starts or after teardown.
     */
    private Disposable timerDisposable;

    private FrameLayout shareLayout;

    /**
     * The context is cast to FragmentActivity, so any other context type throws here. Views are
     * looked up and listeners wired at once, so rootView must already contain every id used in
     * findViews.
     */
    public LiveBottomBar(Context context, View rootView, String roomId, boolean isOwner, String liveMode, int liveId, LiveRoomCallback callback) {
        activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.isOwner = isOwner;
        this.liveMode = liveMode;
        this.liveId = liveId;
        this.liveCallback = callback;
        findViews();
        setClickListeners();
    }

    /**
     * Only swaps the stored room identity; views and listeners are untouched. Sends, invites and
     * shares read these fields when they run, so they use the new values from then on.
     */
    public void updateLiveInfo(String roomId, boolean isOwner, String liveMode, int liveId) {
        this.roomId = roomId;
        this.isOwner = isOwner;
        this.liveMode = liveMode;
        this.liveId = liveId;
    }

    private void findViews() {
        bottomLayout = rootView.findViewById(R.id.rl_live_bottom);
        optionLayout = rootView.findViewById(R.id.ll_live_bottom_option);
        saySomethingView = rootView.findViewById(R.id.tv_live_bottom_say_something);
        moreButton = rootView.findViewById(R.id.iv_live_bottom_more);
        shareButton = rootView.findViewById(R.id.iv_live_bottom_share);
        beautyButton = rootView.findViewById(R.id.iv_live_bottom_beauty);
        inviteButton = rootView.findViewById(R.id.iv_live_bottom_invite);
        giftFlowerButton = rootView.findViewById(R.id.iv_live_bottom_gift_flower);
        giftButton = rootView.findViewById(R.id.iv_live_bottom_gift);
        rechargeButton = rootView.findViewById(R.id.iv_live_bottom_recharge);
        inputLayout = rootView.findViewById(R.id.ll_live_bottom_input);
        inputEditText = rootView.findViewById(R.id.et_live_bottom_input);
        sendText = rootView.findViewById(R.id.tv_live_bottom_msg_send);
        // 普通直播更多图标
        moreButton.setImageResource(R.drawable.live_bottom_more_general);
        // shareLayout, not shareButton, is the click target registered for sharing in
        // setClickListeners.
        shareLayout = rootView.findViewById(R.id.fl_live_bottom_share);
        shareFlowerText = rootView.findViewById(R.id.tv_live_blind_bottom_share_send_flower);
    }

    /**
     * Makes the bar visible and shows the share area and gift button for everyone, plus more and
     * invite for owners, or the flower button for viewers. Buttons shown by an earlier call are
     * not hidden again. It then requests activity data, which may reveal the flower label.
     */
    public void show4() {
        bottomLayout.setVisibility(View.VISIBLE);
        if (isOwner) {
            //房主
            shareLayout.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(View.VISIBLE);
        } else {
            //观众
            shareLayout.setVisibility(View.VISIBLE);
            giftFlowerButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(View.VISIBLE);
        }
        loadActivities();
    }

    private void setClickListeners() {
        saySomethingView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        giftFlowerButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        sendText.setOnClickListener(this);
    }

    /**
     * A fast double click is only tracked and otherwise ignored. The flower case sends nothing
     * when pickGiftTarget returns an empty id. The send case disables the send button before
     * calling sendMessage, which enables it again on each of its return paths; in a blind room the
     * send button does nothing, because blind rooms take text through LiveEditCommentDialog.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_live_bottom_say_something:
                showCommentInput(null);
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent73);
                break;
            case R.id.iv_live_bottom_more:
                showMoreMenu();
                break;
            case R.id.fl_live_bottom_share:
                showShareDialog();
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent72);
                break;
            case R.id.iv_live_bottom_beauty:
                showBeautyDialog();
                break;
            case R.id.iv_live_bottom_invite:
                showInviteDialog(0);
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent60);
                break;
            case R.id.iv_live_bottom_gift_flower:
                String target = pickGiftTarget();
                if (TextUtils.isEmpty(target)) {
                    break;
                }
                sendFlower(target, true);
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent71);
                break;
            case R.id.iv_live_bottom_gift:
                // The gift button passes an empty uid and the whole current mic list, so the
                // receiver of onInviteSent chooses the target.
                sendGiftToMics("", LiveLinkMicData.getInstance().getLinkMicData(), 0, false);
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent65);
                break;
            case R.id.tv_live_bottom_msg_send:
                if (isBlindRoom) {
                    break;
                }
                sendText.setClickable(false);
                sendMessage();
                break;
            default:
                break;
        }
        // Runs for every click that passes the double-click check, including a blind-room send
        // that did nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * When chat is allowed, a blind room opens LiveEditCommentDialog pre-filled with hint, whose
     * send goes back through sendChatMessage; other rooms show the inline input row with focus and
     * keyboard, and hint is not used there. When chat is refused, the speak tip is shown instead.
     */
    private void showCommentInput(String hint) {
        if (canChat()) {
            if (isBlindRoom) {
                LiveEditCommentDialog dialog = LiveEditCommentDialog.newInstance(roomId, hint);
                dialog.setMessageSendListener(this::sendChatMessage);
                dialog.show(activity.getSupportFragmentManager(), "EditCommentDialog");
            } else {
                inputLayout.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                KeyboardUtils.showKeyboard(activity, inputEditText);
            }
        } else {
            showSpeakTip();
        }
    }

    private void showSpeakTip() {
        TalkCheckHintPopup talkCheckHintPopup = new TalkCheckHintPopup(activity, tipStyle);
        talkCheckHintPopup.showAboveAnchor(saySomethingView);
    }

    /**
     * Chat is allowed when roomType is 1, the user owns the room, or liveMode is the string "1".
     * Example: roomType 0, a viewer and liveMode "2" gives false.
     */
    private boolean canChat() {
        return roomType == 1 || isOwner || TextUtils.equals(liveMode, "1");
    }

    /**
     * The wish-list entry only reaches bottomListener.onPrimaryAction when a listener has been set
     * with setBottomListener.
     */
    private void showMoreMenu() {
        LiveToolBoxDialog3 dialog = new LiveToolBoxDialog3(activity);
        dialog.setListener(new LiveToolBoxDialog3.ToolBoxListener() {
            @Override
            public void onBeautyClick() {
                showBeautyDialog();
            }

            @Override
            public void onWishListClick() {
                if (bottomListener != null) {
                    bottomListener.onPrimaryAction();
                }
            }

            @Override
            public void onManagerClick() {
                // The manager list is sized to full width and content height and pinned to the
                // bottom of the screen before it is shown.
                RoomManagerListDialog dialog = new RoomManagerListDialog(activity, liveId);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        });
        dialog.show();
    }

    public void setRoleType(int type) {
        this.roleType = type;
    }

    public void setLiveSource(int source) {
        this.liveSource = source;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setLinkMicState(int state) {
        this.linkMicState = state;
    }

    public void setRoomType(int type) {
        this.roomType = type;
    }

    public void setTipStyle(int style) {
        this.tipStyle = style;
    }

    public void setSendFlag(int flag) {
        this.sendFlag = flag;
    }

    public void setBeautyVisible(boolean visible) {
        beautyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void mentionUser(String username) {
        if (isBlindRoom) {
            showCommentInput("@" + username + " ");
        } else if (canChat()) {
            inputLayout.setVisibility(View.VISIBLE);
            inputEditText.setText("@" + username + " ");
            inputEditText.setSelection(username.length() + 2);
            inputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    KeyboardUtils.showKeyboard(activity, inputEditText);
                }
            }, 50);
        } else {
            showSpeakTip();
        }
    }

    /**
     * Shifts the input row up by offset pixels, so an offset of 600 gives a translationY of -600,
     * and requests focus 50 ms later. Hiding resets the shift and sets the row GONE; showing does
     * not set it VISIBLE, so callers must do that.
     */
    public void showInputBar(boolean show, int offset) {
        inputLayout.setTranslationY(show ? -offset : 0);
        if (show) {
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                }
            }, 50);
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * onClick disabled the send button before this runs, so each early return enables it again,
     * otherwise the button would stay dead.
     */
    private void sendMessage() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            sendText.setClickable(true);
            String error = activity.getText(R.string.network_error_pls_wait_flag).toString();
            ToastUtils.show((Object) error);
            return;
        }
        if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            sendText.setClickable(true);
            return;
        }
        String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            sendText.setClickable(true);
            return;
        }
        // createMessage returns null only when the anti-spam check rejects the text, and it has
        // already shown the violation toast.
        IMMessage chatRoomMessage = createMessage(text);
        if (chatRoomMessage == null) {
            sendText.setClickable(true);
            return;
        }
        // 发送消息，提交后恢复发送按钮可点击
        if (sendChatMessage(chatRoomMessage)) {
            sendText.setClickable(true);
        }
    }

    /**
     * 创建聊天室文本消息
     */
    protected IMMessage createMessage(String text) {
        // 发送前判断本地的反垃圾策略
        LocalAntiSpamResult antiSpam = NIMClient.getService(MsgService.class).checkLocalAntiSpam(text, "");
        // The SDK checks the text against its local anti-spam rules, and the returned operator
        // chooses between the original text, the replaced content or rejection.
        int result = antiSpam.getOperator();
        // Operator 1 builds the message from the replaced content. Only 2 rejects it and shows a
        // toast; any other operator builds the message from the original text.
        switch (result) {
            case 0: // 0-通过
                return ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
            case 1: // 1-通过（并替换content）
                return ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, antiSpam.getContent());
            case 2: // 2-不通过
                sendText.setClickable(true);
                String error = activity.getText(R.string.content_violation_pls_input_again).toString();
                ToastUtils.show((Object) error);
                return null;
            default:
                return ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        }
    }

    /**
     * Text is cleared only on success, so a failed send leaves the text in place for a retry.
     */
    private void clearInput(boolean sendSuccess) {
        if (sendSuccess) {
            inputEditText.setText("");
        }
    }

    /**
     * send chat message
     *
     * @param message im message
     */
    public boolean sendChatMessage(IMMessage message) {
        // Runs for both the inline input and the blind-room comment dialog, which passes its built
        // message here.
        if (inputLayout.getVisibility() == View.VISIBLE && hideInputOnSend) {
            // 隐藏输入框并恢复底部操作栏
            optionLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(activity, inputEditText);
        }
        // Callers must pass a ChatRoomMessage or this cast throws ClassCastException.
        ChatRoomMessage chatMessage = (ChatRoomMessage) message;
        // The extension fields are read now, so setter values change only messages sent
        // afterwards.
        ChatRoomExtHelper.putUserExtension(chatMessage, roomId, liveMode, roleType, liveSource, sourceTag, linkMicState, sendFlag);
        // The send result is observed with the activity as lifecycle owner, so delivery of the
        // result follows the activity's lifecycle.
        NimChatRoomManager.getInstance().sendMessage(chatMessage).observe(activity, new Observer() {
            @Override
            public void onChanged(Object object) {
                handleSendResult((CommRespData<Boolean>) object);
            }

            public void handleSendResult(CommRespData<Boolean> data) {
                // The stored draft under "live_chat_content" is cleared whenever a result arrives,
                // whether it is null, a success or a failure.
                PreferenceStore.setString("live_chat_content", "");
                if (data == null) {
                    return;
                }
                // On success the input is cleared and the sent message is handed to
                // liveCallback.onChatRoomMessage.
                if (data.success) {
                    clearInput(true);
                    if (liveCallback != null) {
                        liveCallback.onChatRoomMessage(chatMessage);
                    }
                } else {
                    // An errorCode of -1 carries no code, so errorMsg is logged and the generic
                    // toast shown. Otherwise the code is logged, the two listed codes get their
                    // own toasts, and any other code gets the generic toast.
                    if (data.errorCode != -1) {
                        int code = data.errorCode;
                        FileLogger.error("sendMessageonFailed == " + code);
                        if (code == 13004) {
                            // 该用户已被聊天室管理员禁言
                            ToastUtils.show((Object) activity.getText(R.string.you_already_mute).toString());
                        } else if (code == 13006) {
                            ToastUtils.show((Object) activity.getText(R.string.all_mute).toString());
                        } else {
                            ToastUtils.show((Object) activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                        }
                    } else {
                        FileLogger.error("sendMessageonFailed == " + data.errorMsg);
                        ToastUtils.show((Object) activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                    }
                }
            }
        });
        // Returns true as soon as the send is queued, before any result, so sendMessage enables
        // the send button at once.
        return true;
    }

    /**
     * Scans the mic list for entries that are not the current account, not the anchor, and have
     * sex value 2; when several match, the last one wins. With no match it falls back to the last
     * anchor in the list. Example: [anchor A, guest B with 2, guest C with 2] gives C. An empty
     * list or a list with no match and no anchor gives "", which onClick treats as no target.
     */
    public String pickGiftTarget() {
        String id = "";
        boolean pickUser = false;
        for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
            if (!TextUtils.equals(LiveLinkMicData.getInstance().getLinkMicData().get(i).getId(), AppFacade.getAccountId())) {
                if (!(LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor())) {
                    if (LiveLinkMicData.getInstance().getLinkMicData().get(i).getSex() == 2) {
                        id = LiveLinkMicData.getInstance().getLinkMicData().get(i).getId();
                        pickUser = true;
                    }
                }
            }
        }
        //如果没有符合条件的嘉宾
        if (!pickUser) {
            //送房主
            for (int j = 0; j < LiveLinkMicData.getInstance().getLinkMicData().size(); j++) {
                if (LiveLinkMicData.getInstance().getLinkMicData().get(j).isAnchor()) {
                    id = LiveLinkMicData.getInstance().getLinkMicData().get(j).getId();
                }
            }
        }
        return id;
    }

    private void showBeautyDialog() {
        // The beauty dialog gets the face unit of the CameraCapture singleton, cast to FURenderer.
        new BeautyDialogFragment((FURenderer) CameraCapture.getInstance().getFaceUnit())
                .show(activity.getSupportFragmentManager(), "BeautyDialogFragment");
    }

    /**
     * handleType is passed straight to the dialog; the invite button passes 0.
     */
    private void showInviteDialog(int handleType) {
        LogHelper.log(TrackConstants.INVITE_LOG_TAG, TrackConstants.INVITE_LOG_MSG);
        InviteManageDialogFragment manageDialogFragment = new InviteManageDialogFragment(liveId, roomId, handleType);
        manageDialogFragment.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Sends nothing itself: it forwards liveId as a string, uid, a fixed true, the mic list, type
     * and isPack to liveCallback.onInviteSent, and does nothing without a callback.
     */
    public void sendGiftToMics(String uid, ArrayList<UserDetailBean> micData, int type, boolean isPack) {
        if (liveCallback != null) {
            liveCallback.onInviteSent(String.valueOf(liveId), uid, true, micData, type, isPack);
        }
    }

    /**
     * Only zero changes the view, hiding the flower label; a positive value does not show it,
     * which only loadActivities does.
     */
    public void setSurplusNum(int surplusNum) {
        this.surplusNum = surplusNum;
        if (surplusNum == 0) {
            shareFlowerText.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the avatar, name and id of the last anchor in the mic list. If the avatar or name is
     * empty, for example while the mic list is still empty, no dialog opens. An open earlier
     * dialog is dismissed first so that only one is showing.
     */
    public void showShareDialog() {
        String headImg = "";
        String nickName = "";
        String uid = "";
        if (LiveLinkMicData.getInstance().getLinkMicData().size() > 0) {
            for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                if (LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor()) {
                    headImg = LiveLinkMicData.getInstance().getLinkMicData().get(i).getAvatar();
                    nickName = LiveLinkMicData.getInstance().getLinkMicData().get(i).getName();
                    uid = LiveLinkMicData.getInstance().getLinkMicData().get(i).getId();
                }
            }
        }
        if (TextUtils.isEmpty(headImg) || TextUtils.isEmpty(nickName)) {
            return;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = new LiveShareDialog(activity, liveId + "", headImg, nickName, uid, isOwner, surplusNum);
        shareDialog.show();
    }

    /**
     * Posts to the room send-gift path with id "0", the target uid and the room id as rid. On
     * success onSecondaryAction runs only when showPaySuccess is true and a listener is set. On
     * error the message is shown, and code 600100 also triggers liveCallback.onLoadFinish.
     */
    public void sendFlower(String uid, boolean showPaySuccess) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomSendGiftPath)
                .param("access_token", accessToken)
                .param("id", "0")
                .param("uid", uid)
                .param("rid", liveId + "")
                .requestResult(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean object) {
                        handleSuccess((CommonBean) object);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show((Object) e.getMessage());
                        if (e.getCode() == 600100 && liveCallback != null) {
                            liveCallback.onLoadFinish();
                        }
                    }

                    public void handleSuccess(CommonBean commonBean) {
                        if (showPaySuccess && bottomListener != null) {
                            bottomListener.onSecondaryAction();
                        }
                    }
                });
    }

    /**
     * Errors are ignored. Only a response with the activity flag set and a positive surplus count
     * stores that count and shows the flower label. For non-owners the countdown starts only if
     * the stored hint time is not from today; that time is written when the dialog opens, so a
     * countdown cancelled earlier does not use up the day's hint.
     */
    private void loadActivities() {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.shareIndexPath)
                .param("access_token", accessToken)
                .requestResult(new HttpCallback2<UserActivitiesBean>() {
                    @Override
                    public void onSuccess(UserActivitiesBean object) {
                        handleActivities((UserActivitiesBean) object);
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    public void handleActivities(final UserActivitiesBean bean) {
                        if (bean.isActivity_flag()) {
                            if(bean.getSurplus_num() > 0){
                                surplusNum = bean.getSurplus_num();
                                shareFlowerText.setVisibility(View.VISIBLE);
                                //非房主时每天最多弹出一次活动提示
                                if (!isOwner) {
                                    long time = PreferenceStore.getLong2("live_share_activities_frame_hint_time", 0);
                                    if (!TimeUtils.isSameDay(System.currentTimeMillis(), time)) {
                                        showFlowerActivity(bean);
                                    }
                                }
                            }
                        }
                    }
                });

    }

    private void showFlowerActivity(final UserActivitiesBean bean) {
        // 计时结束后弹出活动提示框
        cancelTimer();
        // intervalRange(0, 61, 0, 1 s) emits 61 ticks at 0 through 60 seconds and completes after
        // the last, so the dialog opens about 60 seconds after the start. Each tick is delivered
        // on the main thread and the per-tick consumer does nothing.
        timerDisposable = Flowable.intervalRange(0, 60 + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The time is saved before the dialog opens, so a reload later the same
                        // day skips the countdown even if the dialog is never used.
                        PreferenceStore.setLong("live_share_activities_frame_hint_time", System.currentTimeMillis());
                        ParticipateDialog dialog = new ParticipateDialog(activity, bean.getStart_time(), bean.getEnd_time(), bean.getSum_flower());
                        dialog.setListener(new ParticipateDialog.ParticipateListener() {
                            @Override
                            public void onParticipate() {
                                if (liveCallback != null) {
                                    liveCallback.onRefresh();
                                }
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                })
                .subscribe();
    }

    /**
     * The handle is kept after dispose, and disposing it again has no further effect.
     */
    public void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    /**
     * Hides the beauty button as well, so after show4 it stays hidden until
     * setBeautyVisible(true).
     */
    public void hideBottomBar() {
        beautyButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void setBottomListener(BottomBarListener listener) {
        this.bottomListener = listener;
    }

    public interface BottomBarListener {
        /**
         * 工具箱中对应选项被点击
         */
        void onPrimaryAction();

        /**
         * 送花成功
         */
        void onSecondaryAction();
    }

}
