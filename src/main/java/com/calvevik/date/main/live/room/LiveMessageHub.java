/*
 * Fans out two streams of live-room events to any number of registered listeners. Room events
 * reach it as a ChatRoomCallback from the ChatRoomMessageHandler built in startRoom and are copied
 * out to roomListeners; IM pushes reach it through a PushEventDispatcher that startIm registers on
 * ImEventBus and are copied out to imListeners. Raw chat-room notifications and message batches go
 * the other way, into the current handler, and are dropped when no room is started. setRoomId and
 * setRoomType must be called before startRoom, and each start and stop pair does nothing when
 * repeated, thanks to its flag.
 */
package com.calvevik.date.main.live.room;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.im.PushEventDispatcher;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallback;
import com.calvevik.date.main.live.room2.ChatRoomMessageHandler;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.model.CommRespData;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared message entry for chat room events and IM group/single push events.
 */
public class LiveMessageHub implements PushMessageListener, ChatRoomCallback, NimChatRoomManager.ChatRoomListener {

    /**
     * Listeners are kept and called in registration order; duplicates are filtered when added.
     */
    private final List<ChatRoomCallback> roomListeners = new ArrayList<>(2);
    private final List<PushMessageListener> imListeners = new ArrayList<>(2);
    /**
     * The same array is used to register and unregister, so both calls name the same two event
     * types.
     */
    private final String[] imEventTypes = {"chat_group_message", "chat_single_message"};

    /**
     * Non-null only between startRoom and stopRoom.
     */
    private ChatRoomMessageHandler roomService;
    /**
     * Created by startIm and discarded by stopIm, so each start gets a new dispatcher.
     */
    private PushEventDispatcher imSession;

    private String roomId;
    private int roomType;
    /**
     * Guards repeated startRoom or stopRoom calls; imStarted and imSubscribed do the same for the
     * IM side.
     */
    private boolean roomJoined;
    private boolean imStarted;
    private boolean imSubscribed;

    LiveMessageHub() {
    }

    /** Duplicates are ignored. */
    public void addChatCallback(ChatRoomCallback callback) {
        // Null is rejected here as well.
        if (callback != null && !roomListeners.contains(callback)) {
            roomListeners.add(callback);
        }
    }

    public void removeChatCallback(ChatRoomCallback callback) {
        roomListeners.remove(callback);
    }

    public void addPushListener(PushMessageListener listener) {
        // The hub itself is refused, since it would then call itself from its own push dispatch
        // without end.
        if (listener != null && listener != this && !imListeners.contains(listener)) {
            imListeners.add(listener);
        }
    }

    public void removePushListener(PushMessageListener listener) {
        imListeners.remove(listener);
    }

    /**
     * Read only by startRoom; a change after the room has started does not reach the existing
     * handler.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    void startRoom() {
        if (!roomJoined) {
            roomJoined = true;
            // The handler takes roomId and roomType as they are now and receives this hub as its
            // callback.
            roomService = new ChatRoomMessageHandler(roomId, roomType);
            roomService.setCallback(this);
        }
    }

    void stopRoom() {
        if (roomJoined) {
            roomJoined = false;
            // The callback is cleared before the handler is dropped, and roomId and roomType are
            // reset, so both must be set again before the next startRoom.
            roomService.setCallback(null);
            roomService = null;
            roomId = null;
            roomType = 0;
        }
    }

    void startIm() {
        if (!imStarted) {
            imStarted = true;
            // The dispatcher is created before subscribing because subscribeIm passes imSession to
            // ImEventBus.
            initImSession();
            subscribeIm();
        }
    }

    void stopIm() {
        if (imStarted) {
            imStarted = false;
            unsubscribeIm();
        }
    }

    private void initImSession() {
        if (imSession == null) {
            imSession = new PushEventDispatcher();
            imSession.setPushListener(this);
        }
    }

    private void subscribeIm() {
        if (!imSubscribed) {
            imSubscribed = true;
            ImEventBus.register(imSession, imEventTypes);
        }
    }

    private void unsubscribeIm() {
        // Unregistering also unlinks and drops the dispatcher, so the next startIm builds a new
        // one.
        if (imSubscribed) {
            imSubscribed = false;
            if (imSession != null) {
                ImEventBus.unregister(imSession, imEventTypes);
                imSession.setPushListener(null);
                imSession = null;
            }
        }
    }

    void addRoomListener(ChatRoomCallback listener) {
        // Package-level variant: only duplicates are filtered here.
        if (!roomListeners.contains(listener)) {
            roomListeners.add(listener);
        }
    }

    void removeRoomListener(ChatRoomCallback listener) {
        roomListeners.remove(listener);
    }

    void addImListener(PushMessageListener listener) {
        // As with addRoomListener, only duplicates are filtered here.
        if (!imListeners.contains(listener)) {
            imListeners.add(listener);
        }
    }

    void removeImListener(PushMessageListener listener) {
        imListeners.remove(listener);
    }

    @Override
    public void onJoinQueue(String content, String avatar) {
        // Iterates over a copy so a listener may add or remove listeners during the callback
        // without breaking the loop; an exception thrown by one listener stops the calls to the
        // rest.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onJoinQueue(content, avatar);
        }
    }

    @Override
    public void onExitQueue(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onExitQueue(content);
        }
    }

    /**
     * Rejoin events end here and no listener is called.
     */
    @Override
    public void onRejoined(String roomId) {
    }

    @Override
    public void onConnectingMic(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onConnectingMic(content);
        }
    }

    @Override
    public void onDisconnectMic(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onDisconnectMic(content);
        }
    }

    @Override
    public void onRejectConnecting(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onRejectConnecting(content);
        }
    }

    @Override
    public void onNotifyUserMicMute(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onNotifyUserMicMute(content);
        }
    }

    @Override
    public void onNotifyUserCancelMicMute(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onNotifyUserCancelMicMute(content);
        }
    }

    @Override
    public void onSuperEndLive(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onSuperEndLive(content);
        }
    }

    @Override
    public void onGiftReceived(GiftAttachment attachment) {
        // The same attachment object is passed unchanged to every room listener.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onGiftReceived(attachment);
        }
    }

    @Override
    public void onLiveEnded(CustomLiveEndAttachment attachment) {
        // A listener that removes itself here is still called in this round, since the copy was
        // taken first.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onLiveEnded(attachment);
        }
    }

    @Override
    public void onAudienceHangup(HangupAudienceAttachment attachment) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onAudienceHangup(attachment);
        }
    }

    @Override
    public void onOnlineUsersUpdated(LiveOnlineUserAttachment attachment) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onOnlineUsersUpdated(attachment);
        }
    }

    @Override
    public void onMessageReceived(ChatRoomMessage roomMessage) {
        // Single messages go to room listeners, while message batches arriving in onMessages go to
        // the handler instead.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onMessageReceived(roomMessage);
        }
    }

    @Override
    public void onCustomNotification(CustomNotification notification) {
        // Without a started room the notification is dropped.
        if (roomService != null) {
            roomService.onCustomNotification(notification);
        }
    }

    @Override
    public void onMessages(List<ChatRoomMessage> messages) {
        // Batches arriving before startRoom or after stopRoom are not kept for later.
        if (roomService != null) {
            roomService.onMessages(messages);
        }
    }

    @Override
    public void onSeatMediaTypeChanged(int type) {
        // The type value is passed through without any check.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onSeatMediaTypeChanged(type);
        }
    }

    @Override
    public void onEnterResult(boolean enterResult, CommRespData<EnterChatRoomResultData> data) {
        // Only a successful entry is acted on, by handing the result data to AppFacade; a failed
        // entry is not passed to listeners.
        if (enterResult) {
            AppFacade.enterChatRoom(data.mData, false);
        }
    }

    @Override
    public void onUserOpenNoble(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onUserOpenNoble(content);
        }
    }

    @Override
    public void onKickOut(ChatRoomKickOutEvent evt) {
    }

    @Override
    public void onServerRechargeSuccess(String content) {
        // No thread switch happens here; listeners run on whichever thread called the hub.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onServerRechargeSuccess(content);
        }
    }

    @Override
    public void onFlowerNotEnough(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onFlowerNotEnough(content);
        }
    }

    @Override
    public void onFlowerNotEnoughHangup(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onFlowerNotEnoughHangup(content);
        }
    }

    @Override
    public void onRoomManagerChanged(String userId, int status) {
        // userId and status are passed through exactly as received.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onRoomManagerChanged(userId, status);
        }
    }

    @Override
    public void onUserGiftGlobalMessage(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onUserGiftGlobalMessage(content);
        }
    }

    @Override
    public void onLiveHourListTop1Reward(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onLiveHourListTop1Reward(content);
        }
    }

    @Override
    public void onLiveHourListTop23Reward(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onLiveHourListTop23Reward(content);
        }
    }

    @Override
    public void onLiveOutOfTimeHint(String content) {
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onLiveOutOfTimeHint(content);
        }
    }

    @Override
    public void onRedPacketReceived() {
        // Carries no payload; listeners are only told that the event happened.
        List<ChatRoomCallback> listeners = new ArrayList<>(roomListeners);
        for (ChatRoomCallback listener : listeners) {
            listener.onRedPacketReceived();
        }
    }

    @Override
    public void onUserGiftGlobal(JSONObject pushMessage) {
        // IM pushes go to imListeners, never to roomListeners, and that list is copied the same
        // way before dispatch.
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onUserGiftGlobal(pushMessage);
        }
    }

    @Override
    public void onHourListTop1Reward(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onHourListTop1Reward(pushMessage);
        }
    }

    @Override
    public void onShakeReward(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onShakeReward(pushMessage);
        }
    }

    @Override
    public void onVideoCallInvite(JSONObject pushMessage) {
        // Every listener receives the same JSONObject instance, so a listener that alters it
        // changes what later listeners read.
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVideoCallInvite(pushMessage);
        }
    }

    @Override
    public void onVideoCallAnswer(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVideoCallAnswer(pushMessage);
        }
    }

    @Override
    public void onVideoCallCancel(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVideoCallCancel(pushMessage);
        }
    }

    @Override
    public void onVideoCallTime(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVideoCallTime(pushMessage);
        }
    }

    @Override
    public void onVideoCallServerCancel(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVideoCallServerCancel(pushMessage);
        }
    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVideoCallAbnormalCancel(pushMessage);
        }
    }

    @Override
    public void onOneToOneChatGift(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onOneToOneChatGift(pushMessage);
        }
    }

    @Override
    public void onCallFlowerNotEnoughTip(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onCallFlowerNotEnoughTip(pushMessage);
        }
    }

    @Override
    public void onCallFlowerNotEnoughHangUp(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onCallFlowerNotEnoughHangUp(pushMessage);
        }
    }

    @Override
    public void onChatMoreThanTenTip(JSONObject pushMessage) {
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onChatMoreThanTenTip(pushMessage);
        }
    }

    @Override
    public void onVoiceVideoViolation(JSONObject pushMessage) {
        // Like every push relay, this runs only for pushes the dispatcher delivers, and stopIm
        // unlinks that dispatcher from the hub.
        List<PushMessageListener> listeners = new ArrayList<>(imListeners);
        for (PushMessageListener listener : listeners) {
            listener.onVoiceVideoViolation(pushMessage);
        }
    }
}
