/*
 * Keeps one process-wide NetEase IM chat room session: entering a room, forwarding its messages,
 * notifications, kick-outs and member events to a single ChatRoomListener, and recovering when the
 * session drops. enterChatRoom records the requested room in pendingRoomId and, on success, the
 * entered one in roomId, which then gates the forwarded events. Failures feed a retry loop: five
 * timed retries through RoomCountdownTimer, whose completion re-enters the room, then an IM logout
 * and relogin that re-enters on success. The exiting flag, set by exitRoom and cleared by the next
 * enter, makes late callbacks leave the room or return instead of retrying or reporting.
 */
package com.calvevik.date.main.live.room2;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.login.NimLoginManager;
import com.calvevik.date.chatroom.cache.ChatRoomEventHandler;
import com.calvevik.date.chatroom.cache.ChatRoomManager;
import com.calvevik.date.chatroom.member.ChatRoomMemberListener;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.model.CommRespData;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NIM 房间层：进房、续进、消息与房间级回调。
 */
public class NimChatRoomManager {
    /**
     * In-flight enter request; aborted before each new enter and on exit.
     */
    private AbortableFuture<EnterChatRoomResultData> enterFuture;
    /**
     * Set by each enter call; gates retryEnter and reloginIM after failures and is cleared by
     * exitRoom.
     */
    private boolean reconnectEnabled;
    /**
     * Guards reloginIM so that only one logout-relogin cycle runs at a time; cleared when the
     * login callback arrives, on a delay error, or on exit.
     */
    private boolean reloginPending;
    /**
     * Records whether the SDK observers are registered, so observeRoomEvents never registers or
     * unregisters twice.
     */
    private boolean observing;
    /**
     * Set by exitRoom and cleared only by enterChatRoom; while true, enter, send, timer and
     * relogin callbacks return early.
     */
    private boolean exiting;
    /**
     * Room most recently requested. It differs from roomId while an enter is outstanding, and
     * retries target it before any room has been entered.
     */
    private String pendingRoomId;
    /**
     * Room actually entered; null until the first successful enter and again after exitRoom. Event
     * forwarding and rejoin detection are keyed off it.
     */
    private String roomId;
    private boolean connected;
    /**
     * The is_super value of the last enter. Retries need it to be non-empty, and exitRoom nulls
     * it, which stops further automatic re-entry.
     */
    private String superRoom;
    private ChatRoomListener listener;
    private boolean paused;

    /**
     * One retry delay shared by enter failures, status drops and send failures; its completion
     * runs onConnectReady.
     */
    private RoomCountdownTimer retryTimer = new RoomCountdownTimer();
    /**
     * Enter failures since the last success or exit; this count decides between a timed retry and
     * a relogin.
     */
    private AtomicInteger retryCount = new AtomicInteger();
    private ChatRoomInfo roomInfo;

    /**
     * onConnectReady is declared further down, but all field initializers run before the
     * constructor body, so it is non-null here.
     */
    private NimChatRoomManager() {
        retryTimer.setListener(onConnectReady);
    }

    public static NimChatRoomManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * TextUtils.equals is null-safe, so with no room entered this returns true for a null target.
     */
    public boolean isCurrentRoom(String targetRoomId) {
        return TextUtils.equals(roomId, targetRoomId);
    }


    /**
     * Within this class, connected is only cleared, by exitRoom; setting it true is left to
     * callers.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }



    /**
     * 进入聊天室。
     *
     * @param targetRoomId 目标房间 ID。
     * @param isSuper      是否进入超级聊天室。
     * @param reconnect    是否断流后自动重连。
     * @return 进房结果。
     */
    public LiveData<CommRespData<EnterChatRoomResultData>> enterChatRoom(String targetRoomId, String isSuper, boolean reconnect) {
        // Fresh for each call, so a caller sees only this attempt's outcome; postValue allows the
        // value to be set from the SDK callback.
        final SingleLiveData<CommRespData<EnterChatRoomResultData>> result = new SingleLiveData<>();
        // Clearing exiting re-arms every callback that exitRoom silenced.
        exiting = false;
        reconnectEnabled = reconnect;
        pendingRoomId = targetRoomId;
        // The previous request is aborted before its replacement is issued. pendingRoomId is
        // already updated, so a late success for another room is redirected below.
        abortEnterFuture();
        superRoom = isSuper;
        EnterChatRoomData data = new EnterChatRoomData(targetRoomId);
        Map<String, Object> entMap = new HashMap<>();
        // The caller's string is sent unchanged in the enter extension under is_super.
        entMap.put("is_super", isSuper);
        data.setExtension(entMap);
        enterFuture = NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 1);
        Logger.info("enterChatRoom roomId=" + targetRoomId + "; isSuper=" + isSuper + ": reconnect=" + reconnect);
        enterFuture.setCallback(new RequestCallbackWrapper<EnterChatRoomResultData>() {
            @Override
            public void onResult(int code, EnterChatRoomResultData mData, Throwable exception) {
                Logger.info("enterChatRoom onResult=" + targetRoomId + "; result=" + mData.getRoomInfo().getRoomId() + ": reconnect=" + reconnect + ": isExit=" + exiting + ": mRoomId=" + roomId);
                // Any success clears the failure count, so a later drop starts again with timed
                // retries.
                if (code == 200) {
                    retryCount.set(0);
                    // An exit happened while this enter was in flight. roomId is set to the joined
                    // room so that exitRoom's hasRoom check sees it and leaves the room at once.
                    if (exiting) {
                        roomId = mData.getRoomId();
                        exitRoom();
                    } else {
                        // Example: enter A, then enter B before A answers. When A's success
                        // arrives, pendingRoomId is B, so A is left and B is entered through the
                        // two-argument overload, which also sets reconnectEnabled to false.
                        if (pendingRoomId != null && !pendingRoomId.equals(mData.getRoomId())) {
                            NIMClient.getService(ChatRoomService.class).exitChatRoom(mData.getRoomId());
                            enterChatRoom(pendingRoomId, superRoom);
                            return;
                        }
                        // A null roomId means first entry: observers are registered and the
                        // caller's LiveData gets the success. Otherwise a retry re-entered the
                        // room already held, so only onRejoined fires and the returned LiveData
                        // receives nothing.
                        if (roomId == null) {
                            roomId = mData.getRoomId();
                            observeRoomEvents(true);
                            roomInfo = mData.getRoomInfo();
                            CommRespData<EnterChatRoomResultData> data = new CommRespData<>();
                            data.mData = mData;
                            data.success = true;
                            if (listener != null)
                                listener.onEnterResult(true, data);
                            result.postValue(data);
                        } else {
                            Logger.info("onRejoinChatRoomSuccess ==" + roomId);
                            if (listener != null) {
                                listener.onRejoined(roomId);
                            }
                        }
                    }
                } else {
                    onEnterFailed(code, result);
                }
            }

            @Override
            public void onFailed(int code) {
                // Failures during exit are dropped so that they cannot start retries.
                Logger.debug("onFailed====" + code + ": isExit=" + exiting);
                if (exiting) {
                    return;
                }
                onEnterFailed(code, result);
            }

            @Override
            public void onException(Throwable exception) {
                FileLogger.write("onException====" + exception.getMessage() + ": isExit=" + exiting + ": mIsReconnect=" + reconnectEnabled);
                if (exiting) {
                    return;
                }
                // Exceptions skip the timed retries and go straight to an IM relogin when
                // reconnect is enabled; -1888 marks this path in errorCode.
                CommRespData<EnterChatRoomResultData> data = new CommRespData<>();
                data.mData = null;
                data.success = false;
                data.errorCode = -1888;
                data.errorMsg = exception.getMessage();
                if (listener != null)
                    listener.onEnterResult(false, data);
                result.postValue(data);
                if (reconnectEnabled) {
                    reloginIM();
                }
            }
        });
        return result;
    }

    /**
     * Reports the failure to both the listener and the caller's LiveData, then schedules a retry
     * only if this enter was made with reconnect.
     */
    private void onEnterFailed(int errorCode, SingleLiveData<CommRespData<EnterChatRoomResultData>> result) {
        CommRespData<EnterChatRoomResultData> data = new CommRespData<>();
        data.mData = null;
        data.success = false;
        data.errorCode = errorCode;
        if (listener != null)
            listener.onEnterResult(false, data);
        result.postValue(data);
        if (reconnectEnabled) {
            retryEnter();
        }
    }

    /**
     * Runs when the retry timer finishes and after a successful relogin. It prefers the entered
     * room, falls back to the pending one, and re-enters with reconnect on. Without a network it
     * restarts the timer, polling until one appears. Nothing happens when superRoom is empty,
     * which is the state exitRoom leaves.
     */
    private RoomCountdownTimer.OnCompleteListener onConnectReady = new RoomCountdownTimer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (exiting) {
                return;
            }
            Logger.info("OnConnectReadyListener mRoomId=" + roomId + ": mIsSuper= " + superRoom);
            if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
                String targetRoomId = roomId;
                if (TextUtils.isEmpty(targetRoomId)) {
                    targetRoomId = pendingRoomId;
                }
                if (!TextUtils.isEmpty(targetRoomId) && !TextUtils.isEmpty(superRoom)) {
                    enterChatRoom(targetRoomId, superRoom, true);
                }
            } else {
                retryTimer.start();
            }
        }
    };

    private void retryEnter() {
        // getAndIncrement lets counts 0 to 4 pass, so five failures get timed retries and the
        // sixth triggers a relogin. The count keeps growing until a success or exit resets it, so
        // every later failure goes straight to relogin.
        if (retryCount.getAndIncrement() < 5) {
            // The listener is set again before each start, keeping the timer bound to
            // onConnectReady.
            retryTimer.setListener(onConnectReady);
            retryTimer.start();
        } else {
            reloginIM();
        }
    }

    /**
     * Logs out of IM, waits two seconds, then logs in again; the login callback re-enters the room
     * on success. A call made while a relogin is pending returns at once.
     */
    private void reloginIM() {
        Logger.info("reloginIM start ====>" + reloginPending);
        if (reloginPending) {
            return;
        }
        reloginPending = true;
        NIMClient.getService(AuthService.class).logout();
        Observable.fromCallable(() -> true)
                .delay(2L, TimeUnit.SECONDS)
                .compose(new ResponseTransformer<>())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) aBoolean -> {
                            // Only a false return from login starts a retry here; the login
                            // callback also handles its own outcome.
                            boolean success = loginIMClient();
                            if (exiting) {
                                return;
                            }
                            if (!success) {
                                retryEnter();
                            }
                        },
                        (throwable) -> {
                            // If the delayed stream errors, the pending flag is cleared and login
                            // is tried directly, ignoring its return value.
                            reloginPending = false;
                            loginIMClient();
                        });
    }

    /**
     * Returns whatever NimLoginManager.login reports; the outcome that drives re-entry arrives
     * later in the callback.
     */
    private boolean loginIMClient() {
        Logger.info("reloginIM loginIMClient====>");
        return NimLoginManager.getInstance().login(new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int i, LoginInfo loginInfo, Throwable throwable) {
                // Cleared before the exit check so that a relogin can run again after the next
                // enter.
                reloginPending = false;
                if (exiting) {
                    retryCount.set(0);
                    return;
                }
                if (i == 200) {
                    Logger.info("reloginIM success====>");
                    // Invokes the timer's completion handler directly, re-entering at once instead
                    // of after another countdown.
                    onConnectReady.onComplete();
                } else {
                    retryEnter();
                    Logger.info("reloginIM fail code====>" + i);
                }
            }
        });
    }

    /**
     * Plain enter without automatic recovery; also used to redirect to a newer room after a
     * success for another room.
     */
    public LiveData<CommRespData<EnterChatRoomResultData>> enterChatRoom(String targetRoomId, String isSuper) {
        return enterChatRoom(targetRoomId, isSuper, false);
    }

    /**
     * Sends one room message and posts true, or false with the error code. Nothing is posted while
     * exiting, so observers then never get a value. A failure starts the retry timer unless it is
     * already running, and an exception triggers a relogin; both require reconnect from the last
     * enter.
     */
    public LiveData<CommRespData<Boolean>> sendMessage(ChatRoomMessage message) {
        final SingleLiveData<CommRespData<Boolean>> result = new SingleLiveData<>();
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (exiting) {
                    return;
                }
                CommRespData<Boolean> data = new CommRespData<>();
                data.mData = true;
                data.success = true;
                result.postValue(data);
            }

            @Override
            public void onFailed(int errorCode) {
                if (exiting) {
                    return;
                }
                CommRespData<Boolean> data = new CommRespData<>();
                data.mData = false;
                data.errorCode = errorCode;
                data.success = false;
                result.postValue(data);
                if (!retryTimer.isRunning() && reconnectEnabled) {
                    retryTimer.start();
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (exiting) {
                    return;
                }
                CommRespData<Boolean> data = new CommRespData<>();
                data.mData = false;
                data.errorCode = -1;
                data.success = false;
                data.errorMsg = exception.getMessage();
                result.postValue(data);
                if (!reloginPending && reconnectEnabled) {
                    reloginIM();
                }
            }
        });
        return result;
    }

    private void abortEnterFuture() {
        if (enterFuture != null) {
            enterFuture.abort();
            enterFuture = null;
        }
    }

    public String getRoomId() {
        return roomId;
    }

    /** The entered room id (same as getRoomId; other screens call it by this name). */
    public String getRoomId2() {
        return roomId;
    }

    /**
     * True from the first successful enter until exitRoom clears roomId.
     */
    public boolean hasRoom() {
        return !TextUtils.isEmpty(roomId);
    }

    private void observeRoomEvents(boolean register) {
        // All five listeners are registered or unregistered together. Repeat calls with the same
        // value do nothing, so exitRoom can run even when nothing is registered.
        if (observing == register) {
            return;
        }
        observing = register;
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(statusObserver, register);
        NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, register);// 踢人
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(messageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotifyObserver, register);
        AppFacade.getChatRoomCache().updateListener(memberListener, register);
    }

    public void setListener(ChatRoomListener listener) {
        this.listener = listener;
    }

    private void onKickOut(ChatRoomKickOutEvent event) {
        FileLogger.write("ChatRoomKickOutEvent ==" + event.getRoomId() + ": =" + event.getReason());
        Logger.info("ChatRoomKickOutEvent ==" + event.getRoomId() + ": =" + event.getReason());
        // Kick-outs for any room other than roomId are logged but not forwarded.
        if (listener != null && event.getRoomId().equals(roomId)) {
            listener.onKickOut(event);
        }
    }

    private Observer<ChatRoomKickOutEvent> kickOutObserver = event -> onKickOut(event);

    /**
     * Joins are handed to ChatRoomEventHandler whatever their room; departures only remove the
     * member from the current room's cached list.
     */
    private ChatRoomMemberListener memberListener = new ChatRoomMemberListener() {
        @Override
        public void onMemberIn(ChatRoomMember member) {
            ChatRoomEventHandler.onMemberIn(member);
        }

        @Override
        public void onMemberOut(ChatRoomMember member) {
            if (!TextUtils.isEmpty(roomId) && roomId.equals(member.getRoomId())) {
                ChatRoomManager.getInstance().removeMember(roomId, member.getAccount());
            }
        }
    };

    private Observer<ChatRoomStatusChangeData> statusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData data) {
            // Events for other rooms are ignored. LOGINED stops a pending retry; UNLOGIN and
            // NET_BROKEN start the retry timer so that its completion re-enters the room.
            // CONNECTING and LOGINING are only logged.
            if (!data.roomId.equals(roomId) || TextUtils.isEmpty(roomId)) {
                return;
            }
            if (data.status == StatusCode.CONNECTING) {
                Logger.debug("CONNECTING=======");
                FileLogger.write("onlineStatus == " + StatusCode.CONNECTING);
            } else if (data.status == StatusCode.LOGINING) {
                Logger.debug("LOGINING=======");
                FileLogger.write("onlineStatus == " + StatusCode.LOGINING);
            } else if (data.status == StatusCode.LOGINED) {
                Logger.debug("LOGINED=======");
                FileLogger.write("onlineStatus == " + StatusCode.LOGINED);
                retryTimer.stop(false);
            } else if (data.status == StatusCode.UNLOGIN) {
                // The enter error code is read only for the log.
                int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId);
                Logger.debug(errorCode + "=======");
                FileLogger.write("onlineStatus == " + StatusCode.UNLOGIN + errorCode);
                retryTimer.start();
            } else if (data.status == StatusCode.NET_BROKEN) {
                Logger.debug("NET_BROKEN=======");
                FileLogger.write("onlineStatus == " + StatusCode.NET_BROKEN);
                retryTimer.start();
            }
        }
    };


    private Observer<CustomNotification> customNotifyObserver = new Observer<CustomNotification>() {

        @Override
        public void onEvent(CustomNotification customNotification) {
            onCustomNotification(customNotification);
        }

        public void onCustomNotification(CustomNotification message) {
            // Custom notifications come through the general message observer, so the only gate is
            // that some room is entered; there is no room match.
            if (TextUtils.isEmpty(roomId)) {
                return;
            }
            if (listener != null) {
                listener.onCustomNotification(message);
            }
        }
    };

    private final Observer<List<ChatRoomMessage>> messageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            onMessages(messages);
        }

        public void onMessages(List<ChatRoomMessage> messages) {
            // Messages are forwarded as a batch while a room is entered, without filtering by
            // room.
            if (TextUtils.isEmpty(roomId)) {
                return;
            }
            if (listener != null) {
                listener.onMessages(messages);
            }
        }
    };

    /**
     * Builds the member-entry attachment for the current account. Profile data comes from the IM
     * user provider first and from the session user second. If neither source supplies both an
     * avatar and an id, the method returns null; a missing name is allowed.
     */
    public ChatRoomMemberInAttachment createLiveAttachment(int userLevel, int userNobleId, String userNobleCarUrl, String isGuard, int isShadow, String sessionId, int rid, int enterType, String globalGiftName, String redPacketOwnerNickname) {
        ChatRoomMemberInAttachment attachment = null;
        String avatar = null;
        String nimName = null;
        String nimId = null;
        UserInfo userInfo = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        if (userInfo != null) {
            avatar = userInfo.getAvatar();
            nimName = userInfo.getName();
            nimId = userInfo.getAccount();
        } else {
            com.calvevik.date.main.http.user.model.UserInfo user = UserSession.getInstance().getUser();
            if (user != null) {
                avatar = user.getAvatar();
                nimName = user.getName();
                nimId = user.getId();
            }
        }
        if (!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(nimId)) {
            Logger.info("generateLiveRoomAttachment ===>" + redPacketOwnerNickname);
            attachment = new ChatRoomMemberInAttachment();
            attachment.setAvatar(avatar);
            attachment.setName(nimName);
            attachment.setId(nimId);
            attachment.setSessionId(sessionId);
            attachment.setSessionType(10002);
            attachment.setRid(rid);
            attachment.setUserLevel(userLevel);
            attachment.setUserNobleId(userNobleId);
            attachment.setUserNobleCarUrl(userNobleCarUrl);
            attachment.setIsGuard(isGuard);
            attachment.setIsShadow(isShadow);
            attachment.setEnterType(enterType);
            attachment.redPacketOwnerNickname = redPacketOwnerNickname;
            attachment.setGlobalGiftName(globalGiftName);
        }
        return attachment;
    }

    public void exitRoom() {
        // exiting is set early so that callbacks racing with this teardown stand down. roomId is
        // cleared last because hasRoom reads it to decide whether to leave the room. The retry
        // count is reset so the next enter starts with a full set of timed retries.
        connected = false;
        exiting = true;
        observeRoomEvents(false);
        superRoom = null;
        reloginPending = false;
        reconnectEnabled = false;
        roomInfo = null;
        retryTimer.stop(false);
        if (hasRoom()) {
            AppFacade.leaveChatRoom(roomId);
            NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
        }
        pendingRoomId = null;
        retryCount.set(0);
        abortEnterFuture();
        roomId = null;
    }

    /**
     * The instance is created when getInstance first touches this holder, and class initialization
     * makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final NimChatRoomManager INSTANCE = new NimChatRoomManager();
    }

    /**
     * Single consumer of room events; setListener replaces it, and every call site checks it for
     * null.
     */
    public interface ChatRoomListener {

        void onCustomNotification(CustomNotification notification);

        void onMessages(List<ChatRoomMessage> messages);

        void onEnterResult(boolean result, CommRespData<EnterChatRoomResultData> data);

        void onRejoined(String roomId);

        void onKickOut(ChatRoomKickOutEvent event);
    }
}
