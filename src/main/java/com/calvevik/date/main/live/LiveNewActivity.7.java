package com.calvevik.date.main.live;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.chatroom.session.ChatRoomMessageList;
import com.calvevik.date.toast.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room2.RoomCountdownTimer;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Deprecated live-room screen that combines a chat-room message list with three video seats:
 * anchorRenderer, femaleHostUi and mHostMaleSeat. Seat lookups compare a uid against each
 * controller's roomId field.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {
    protected ChatRoomMessageList chatSession;
    private View chatContainerView;
    private RelativeLayout anchorLayout;
    private LinearLayout normalBottomLayout, inputBarLayout;
    private LinearLayout applyLayout2;
    private RelativeLayout maleSeatLayout, femaleSeatLayout;
    private TextView applyCountText;
    private TextView femaleApplyText;
    private CircleImageView anchorRewardSecondAvatar;
    private ImageView anchorRewardCrownIcon;
    private LinearLayout applyLayout;
    private TextView applyStatusText;
    private RelativeLayout blindDateLayout;
    private TextView bottomTitleText, countText;
    private EditText inputEditText;
    private LiveVideoController anchorRenderer, femaleHostUi, mHostMaleSeat;
    private ImageView femaleLiveIcon;
    private ImageView mHostMaleMicIcon;
    private ImageView anchorMicIcon;
    private ImageView applyAvatar;
    private TextView anchorName;
    private TextView giftLabel;
    private TextView titleText;
    private String chatRoomId;
    private RoomCountdownTimer chatRoomConnectHelper;
    private SVGAImageView giftEffectView;
    private SVGAParser giftSvgaDrawable;
    private int activityId;
    private int roomId;
    private boolean applyApproved;
    private boolean hasApplied = false;
    private int blindDateMode;
    private String blindDateState;
    private ObjectQueue giftSvgaLoader;
    private List<UserDetailBean> audienceList = new ArrayList<>();
    /**
     * Remote audio changes are ignored for any uid that is not in this list, even when the uid
     * matches a seat.
     */
    private List<Long> pendingUserIds = new ArrayList<>();
    Observer<CustomNotification> customNotificationObserver;

    /**
     * This only acts while the matching seat still has video on, so a repeated call for the same
     * uid changes nothing. The male seat is checked before the female seat, and the anchor seat is
     * never reset here.
     */
    private void resetSeatByUid(long uid) {
        if (mHostMaleSeat.roomId == uid) {
            if (!mHostMaleSeat.isVideoMuted()) {
                mHostMaleSeat.setProgressVisible(false);
                mHostMaleSeat.updateFrozenState(false);
                mHostMaleSeat.setVideoMuted(true);
                maleSeatLayout.setVisibility(View.GONE);
                mHostMaleMicIcon.setVisibility(View.GONE);
                // The apply-to-seat label comes back only for the room owner or when blindDateMode
                // matches this seat (1 for male, 2 for female).
                if (isRoomOwner || blindDateMode == 1) {
                    giftLabel.setVisibility(View.VISIBLE);
                }
                removeSeatUser(mHostMaleSeat);
            }
        } else if (femaleHostUi.roomId == uid) {
            if (!femaleHostUi.isVideoMuted()) {
                femaleHostUi.setProgressVisible(false);
                femaleHostUi.updateFrozenState(false);
                femaleHostUi.setVideoMuted(true);
                femaleSeatLayout.setVisibility(View.GONE);
                femaleLiveIcon.setVisibility(View.GONE);
                if (isRoomOwner || blindDateMode == 2) {
                    femaleApplyText.setVisibility(View.VISIBLE);
                }
                removeSeatUser(femaleHostUi);
            }
        }
    }

    /**
     * Mutes the anchor view before leaving, so nothing stays frozen on screen while the audience
     * end screen opens.
     */
    private void onOwnerExited() {
        anchorRenderer.setProgressVisible(false);
        anchorRenderer.setVideoMuted(true);
        FileLogger.log("ownerLeaveRoom onExitedChatRoom mChatRoomId= " + chatRoomId + "; rid=" + rid);
        finishWithReason(0);
    }

    @Override
    public void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed) {
        Logger.debug("onRtcRemoteAudioStateChanged uid=" + uid + "; state=" + state + ": reason=" + reason);
        // The SDK callback can arrive off the main thread, and every branch below touches views.
        // Note that the callback's state is passed as role and its reason as audioState.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRemoteAudioState(state, uid, reason);
            }
        });
    }

    /**
     * Holds the last audio state for a uid that is in pendingUserIds but not yet bound to any
     * seat: 0 after a close, 1 after an open.
     */
    private ArrayMap<Long, Integer> mHostAudioStates = new ArrayMap<>(3);

    private void updateRemoteAudioState(int role, long uid, int audioState) {
        // This branch is logged as remote audio closed. It shows the seat's mute icon and marks
        // that seat's audience entry as muted.
        if (audioState == 5) {
            if (!pendingUserIds.contains(uid)) {
                Logger.debug("onRtcRemoteAudioStateChanged no host uid=" + uid + "; mHostMaleUIManager.rtcUid=" + mHostMaleSeat.roomId + ": mHostFemaleUIManager.rtcUid=" + femaleHostUi.roomId);
                FileLogger.log("onRtcRemoteAudioStateChanged no host uid=" + uid + "; =" + pendingUserIds);
                return;
            }
            FileLogger.log("onRtcRemoteAudioStateChanged 远端主播 audioState close uid =" + uid + ": mAudienceDatas=" + pendingUserIds);
            Logger.debug("onRtcRemoteAudioStateChanged 远端主播 audioState close uid =" + uid + ": mAudienceDatas=" + pendingUserIds);
            if (anchorRenderer.roomId == uid) {
                anchorRenderer.flagVisible = true;
                anchorMicIcon.setVisibility(View.VISIBLE);
                setAudienceMute(true, anchorRenderer.streamKey);
            } else if (femaleHostUi.roomId == uid) {
                femaleHostUi.flagVisible = true;
                femaleLiveIcon.setVisibility(View.VISIBLE);
                setAudienceMute(true, femaleHostUi.streamKey);
            } else if (mHostMaleSeat.roomId == uid) {
                mHostMaleSeat.flagVisible = true;
                mHostMaleMicIcon.setVisibility(View.VISIBLE);
                setAudienceMute(true, mHostMaleSeat.streamKey);
            } else {
                Logger.debug("onRtcRemoteAudioStateChanged close 当前没有找到指定的嘉宾====>");
                FileLogger.log("onRtcRemoteAudioStateChanged close 当前没有找到指定的嘉宾====>");
                mHostAudioStates.put(uid, 0);
            }
        } else if (audioState == 6 ||
                (role == 2 && audioState == 0)) {
            if (!pendingUserIds.contains(uid)) {
                FileLogger.log("onRtcRemoteAudioStateChanged no host uid=" + uid + "; =" + pendingUserIds);
                return;
            }

            FileLogger.log("onRtcRemoteAudioStateChanged 远端主播 audioState open uid =" + uid + ": mAudienceDatas=" + pendingUserIds);
            if (anchorRenderer.roomId == uid) {
                anchorRenderer.flagVisible = false;
                anchorMicIcon.setVisibility(View.GONE);
                setAudienceMute(false, anchorRenderer.streamKey);
            } else if (femaleHostUi.roomId == uid) {
                femaleHostUi.flagVisible = false;
                femaleLiveIcon.setVisibility(View.GONE);
                setAudienceMute(false, femaleHostUi.streamKey);
            } else if (mHostMaleSeat.roomId == uid) {
                mHostMaleSeat.flagVisible = false;
                mHostMaleMicIcon.setVisibility(View.GONE);
                setAudienceMute(false, mHostMaleSeat.streamKey);

            } else {
                FileLogger.log("onRtcRemoteAudioStateChanged open 当前没有找到指定的嘉宾====>");
                mHostAudioStates.put(uid, 1);
            }
        }
    }

    /**
     * Marks only the first audience entry whose id equals the stream key. If nothing matches, the
     * list is left unchanged.
     */
    private void setAudienceMute(boolean mute, String id) {
        for (int i = 0; i < audienceList.size(); i++) {
            if (TextUtils.equals(id, audienceList.get(i).getId())) {
                audienceList.get(i).setMute(mute);
                break;
            }
        }
    }

    /**
     * A fresh Container is built on each call, but an existing message list is reset rather than
     * recreated, so it stays bound to the same chatContainerView.
     */
    private void initChatSession() {
        Container container = new Container(this, chatRoomId, SessionTypeEnum.ChatRoom, this);
        if (chatSession == null) {
            chatSession = new ChatRoomMessageList(container, chatContainerView);
        } else {
            chatSession.reset(container);
        }
    }

    private void finishWithReason(int reason) {
        Logger.info("showFinishLayout");
        showAudienceEnd(reason, "");

    }

    /**
     * The isFinishing guard keeps a second call from exiting the chat room twice or opening a
     * second end screen. An empty str falls back to the live_end text.
     */
    private void showAudienceEnd(int reason, String str) {
        if (isFinishing) {
            return;
        }
        NimChatRoomManager.getInstance().exitRoom();
        AppFacade.leaveChatRoom(chatRoomId);
        AudienceEndActivity.start(this, ownerUserId, TextUtils.isEmpty(str) ? getText(R.string.live_end).toString() : str, roomId, 1, reason);
        finish();
    }

    public void finishLiveRoom(int reason) {
        showAnchorLiveEnd(reason, "");
    }

    /**
     * Every caller leaves the chat room, but only the room owner is sent to the anchor end screen.
     * Everyone else just finishes.
     */
    public void showAnchorLiveEnd(int reason, String str) {
        if (isFinishing) {
            return;
        }
        NimChatRoomManager.getInstance().exitRoom();
        AppFacade.leaveChatRoom(chatRoomId);
        finish();
        if (isRoomOwner) {
            AnchorLiveEndActivity.start(this, TextUtils.isEmpty(str) ? getText(R.string.live_end).toString() : str, roomId, 1, reason);
        }
    }

    /**
     * Each early return makes countText clickable again, so the send control is not left disabled
     * after a rejected send.
     */
    private void onSendClick() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            countText.setClickable(true);
            ToastUtils.show((Object) getText(R.string.network_error_pls_wait_flag).toString());
            return;
        }
        if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            countText.setClickable(true);
            return;
        }
        String content = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            countText.setClickable(true);
            return;
        }
        // A null message means the local anti-spam check refused the text. createTextMessage has
        // already shown the toast in that case.
        IMMessage message = createTextMessage(content);
        if (message == null) {
            countText.setClickable(true);
        } else if (sendMessage(message)) {
            // sendMessage returns true as soon as the send is queued, so the input is cleared
            // before the server result arrives.
            clearInputText(true);
            countText.setClickable(true);
        }
    }

    protected IMMessage createTextMessage(String text) {
        int operator = NIMClient.getService(MsgService.class).checkLocalAntiSpam(text, "").getOperator();
        // Only operator 2 blocks the text. Every other value builds a normal chat-room text
        // message.
        if (operator == 0 || operator == 1 || operator != 2) {
            return ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, text);
        }
        countText.setClickable(true);
        ToastUtils.show((Object) getText(R.string.content_violation_pls_input_again).toString());
        return null;
    }

    private void clearInputText(boolean bold) {
        if (bold) {
            inputEditText.setText("");
        }
    }

    @Override
    public boolean sendMessage(IMMessage imMessage) {

        // Callers must pass a ChatRoomMessage, because the extension helper needs the chat room id
        // and blindDateState attached before sending.
        ChatRoomMessage chatRoomMessage = (ChatRoomMessage) imMessage;
        ChatRoomExtHelper.fillExtension(chatRoomMessage, chatRoomId, blindDateState);
        // The observer is tied to this activity's lifecycle, so results that arrive after
        // destruction are not delivered.
        NimChatRoomManager.getInstance().sendMessage(chatRoomMessage).observe(this, new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((CommRespData) o);
            }

            public void handleResult(CommRespData<Boolean> respData) {
                // A null result is ignored. On success the message is added to the local list,
                // since the sent message is inserted only here.
                if (respData != null) {
                    if (respData.success) {
                        if (LiveNewActivity.this.chatSession != null) {
                            LiveNewActivity.this.chatSession.insertMessage(chatRoomMessage);
                        }
                        if (LiveNewActivity.this.inputBarLayout.getVisibility() == View.VISIBLE) {
                            LiveNewActivity.this.normalBottomLayout.setVisibility(View.VISIBLE);
                            LiveNewActivity.this.inputBarLayout.setVisibility(View.GONE);
                            KeyboardUtils.hideSoftInput(LiveNewActivity.this, LiveNewActivity.this.inputEditText);
                        }
                    } else {
                        // Codes 13004 and 13006 show their own toasts. Any other code, or -1 with
                        // only a message, starts chatRoomConnectHelper.
                        if (respData.errorCode != -1) {
                            int code = respData.errorCode;
                            FileLogger.log("sendMessageonFailed == " + code);
                            if (code == 13004) {
                                ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.you_already_mute).toString());
                            } else if (code == 13006) {
                                ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.all_mute).toString());
                            } else {
                                ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.network_fluctuation_pls_wait_try).toString());
                                System.currentTimeMillis();
                                LiveNewActivity.this.chatRoomConnectHelper.start();
                            }
                        } else {
                            FileLogger.log("sendMessageonFailed == " + respData.errorMsg);
                            ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.network_fluctuation_pls_wait_try).toString());
                            System.currentTimeMillis();
                            LiveNewActivity.this.chatRoomConnectHelper.start();
                        }
                    }
                }
            }
        });
        return true;
    }


    /**
     * Each call takes one URL from giftSvgaLoader. The parser is created once and reused for later
     * gifts.
     */
    private void loadSvgaGift() {
        if (giftSvgaDrawable == null) {
            giftSvgaDrawable = new SVGAParser(this);

        }

        try {
            String svgaUrl = (String) giftSvgaLoader.pop();
            giftSvgaDrawable.a(new URL(svgaUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    giftEffectView.setVideoItem(videoItem);
                    giftEffectView.b();
                }

                @Override
                public void onError() {
                    // A parse failure is routed to the normal finish handler, so the next queued
                    // effect can still be played.
                    onGiftEffectFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 申请连麦
    private void applyLinkMic() {
        // Posts the join request for activityId. On success the apply button is swapped for the
        // status text.
        showLoading(false);
        LogHelper.log(TrackConstants.LIVE_APPLY_EVENT, TrackConstants.LIVE_APPLY_LABEL);
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.APPLY_LINK_MIC).param("access_token", token)
                .param("aid", "" + activityId);
        request.execute(new ResponseCallback(dialogProvider, false, false) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((CommonBean) o);
            }

            public void handleSuccess(CommonBean commonResult) {
                LiveNewActivity.this.hideLoading();
                LiveNewActivity.this.hasApplied = true;
                LiveNewActivity.this.applyLayout.setVisibility(View.GONE);
                LiveNewActivity.this.applyStatusText.setVisibility(View.VISIBLE);
                int sex = PreferenceStore.getInt("login_sex");
                // login_sex 1 updates giftLabel and 2 updates femaleApplyText. Any other value
                // leaves both labels as they were.
                if (sex == 1) {
                    LiveNewActivity.this.giftLabel.setText(LiveNewActivity.this.getText(R.string.already_apply).toString());
                    Drawable drawable = LiveNewActivity.this.getResources().getDrawable(R.drawable.live_invite_already);
                    LiveNewActivity.this.giftLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else if (sex == 2) {
                    LiveNewActivity.this.femaleApplyText.setText(LiveNewActivity.this.getText(R.string.already_apply).toString());
                    Drawable drawable = LiveNewActivity.this.getResources().getDrawable(R.drawable.live_invite_already);
                    LiveNewActivity.this.femaleApplyText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                super.onError(apiException);
                // The apply button is made clickable again on every error. Code 600100 also resets
                // the room state.
                LiveNewActivity.this.applyLayout.setClickable(true);
                int code = apiException.getCode();
                if (code == 600100) {
                    LiveNewActivity.this.resetState();
                }
                LiveNewActivity.this.hideLoading();
            }
        });
    }

    /**
     * Posts to LINK_MIC_EXIT for this room and the current account. approve closes the room.
     * Otherwise operation 0 restores the apply controls, and operations 1 and 2 leave the seat.
     */
    private void handleApplyResult(boolean approve, final int operation) {
        showLoading(false);
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.LINK_MIC_EXIT).param("access_token", token)
                .param("rid", "" + roomId)
                .param("uid", AppFacade.getAccountId());
        request.execute(new ResponseCallback(dialogProvider, false, false) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((CommonBean) o);
            }

            public void handleSuccess(CommonBean commonResult) {
                LiveNewActivity.this.hideLoading();
                if (approve) {
                    LiveNewActivity.this.applyApproved = true;
                    LiveNewActivity.this.finishLiveRoom(0);
                } else if (operation == 0) {
                    // The apply controls are not restored while a renderer is still active, so the
                    // seat UI is not overwritten mid-stream.
                    if (LiveNewActivity.this.hasActiveRenderer()) {
                        return;
                    }
                    LiveNewActivity.this.hasApplied = false;
                    LiveNewActivity.this.refreshModeControls(false);
                    LiveNewActivity.this.applyStatusText.setVisibility(View.GONE);
                    LiveNewActivity.this.giftLabel.setText(LiveNewActivity.this.getText(R.string.apply_linkmic).toString());
                    Drawable drawable = LiveNewActivity.this.getResources().getDrawable(R.drawable.live_invite_add);
                    LiveNewActivity.this.giftLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    LiveNewActivity.this.femaleApplyText.setText(LiveNewActivity.this.getText(R.string.apply_linkmic).toString());
                    LiveNewActivity.this.femaleApplyText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else if (operation == 1 || operation == 2) {
                    LiveNewActivity.this.leaveSeat();
                }
            }

            @Override
            public void onError(ApiException apiException) {
                LiveNewActivity.this.applyLayout.setClickable(true);
                LiveNewActivity.this.hideLoading();
                // For operation 2 the seat is left locally even if the server call fails. That
                // path also skips the default error handling.
                if (operation == 2) {
                    LiveNewActivity.this.leaveSeat();
                } else {
                    super.onError(apiException);
                }
            }
        });
    }

    /**
     * Errors are swallowed, so a failed request leaves the seat state unchanged and shows no
     * message.
     */
    private void requestLeaveSeat() {
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.SEAT_REQUEST).param("access_token", token)
                .param("rid", "" + roomId);
        request.execute(new ResponseCallback(dialogProvider, true, false) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((CommonBean) o);
            }

            public void handleSuccess(CommonBean commonResult) {
                LiveNewActivity.this.audienceTakeSeat();
            }

            @Override
            public void onError(ApiException apiException) {

            }
        });
    }
}
