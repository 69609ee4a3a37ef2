/*
 * Runs one voice or video room at a time as a single instance for the whole process. enterRoom
 * sets up and starts the RTC and RTM controllers, may start a LiveMessageHub session, and then
 * enters the NIM chat room with itself as the listener. Chat-room events that arrive here are
 * passed on to the registered ChatRoomListeners, and room entry and exit are reported to
 * RoomStateListeners. The released flag pairs enterRoom with release, so each entry is answered by
 * at most one release. destroy and destroyAsync run release on the main thread, and leaveRoom
 * tears everything down only while the RTC channel is still marked joined.
 */
package com.calvevik.date.main.live.room;

import android.text.TextUtils;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallback;
import com.calvevik.date.model.CommRespData;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.rtm.RtmEventListener;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 语聊房Manager
 */
public class LiveRoomManager implements NimChatRoomManager.ChatRoomListener {
    /**
     * Created eagerly when the class loads, and the constructor calls initControllers, so both
     * controllers exist before getInstance first returns.
     */
    private final static LiveRoomManager sInstance = new LiveRoomManager();
    /**
     * Gets every NIM chat-room callback this manager receives. Duplicates are rejected by
     * addRoomListener, and enterRoom adds the session hub here when it starts one.
     */
    private final List<NimChatRoomManager.ChatRoomListener> roomListeners = new ArrayList<>(2);
    /**
     * Gets onRoomEntered from enterRoom and onRoomExited from release. It is cleared only by
     * release(true).
     */
    private final List<RoomStateListener> roomStateListeners = new ArrayList<>(2);
    /**
     * Guards initControllers, so the controllers and the camera are created only once, even though
     * the constructor already calls it.
     */
    private boolean initialized;
    private RtcController rtcController;
    private RtmManager chatController;
    /**
     * Created lazily by initSession and kept after a room is left, so a later room reuses the same
     * hub and only restarts its IM side.
     */
    private LiveMessageHub session;
    /**
     * 是否释放房间状态
     */
    private boolean released = true;

    private LiveRoomManager() {
        initControllers();
    }

    public static LiveRoomManager getInstance() {
        return sInstance;
    }

    public void initControllers() {
        if (!initialized) {
            initialized = true;
            rtcController = new RtcController();
            chatController = new RtmManager();
            CameraCapture.getInstance().initCamera();
        }
    }

    /**
     * Does nothing unless the previous room was released, so a second call before destroy is
     * ignored. The hub session starts only when roomType is non-empty, and roomType must then
     * parse as an int or Integer.parseInt throws. Configuration runs before joinRtcChannel because
     * the join reads the channel name, profile and role. The NIM listener is set before
     * enterChatRoom so that the enter result reaches this manager.
     */
    public void enterRoom(String roomId, String roomOwner, String liveRoomId, int profile, boolean broadcaster, String roomType) {
        if (released) {
            released = false;
            if (!TextUtils.isEmpty(roomType)) {
                initSession();
                session.setRoomId(roomId);
                session.setRoomType(Integer.parseInt(roomType));
                session.startRoom();

                // Registering the hub as a room listener routes raw chat-room events to it.
                // addRoomListener skips it if it is still registered from an earlier room.
                addRoomListener(session);
            }

            configureRoom(liveRoomId, profile, broadcaster);
            // Both controllers get roomType as their room id. The RTC side wires its token and
            // connection handler only when this value is non-empty.
            getRtcController().setRoomId(roomType);
            getChatController().setRoomId(roomType);
            getRtcController().joinRtcChannel();
            getChatController().start();
            NimChatRoomManager.getInstance().setConnected(broadcaster);
            NimChatRoomManager.getInstance().setListener(this);
            NimChatRoomManager.getInstance().enterChatRoom(roomId, roomOwner, true);
            // exit=false sends onRoomEntered, with the RTC channel name that configureRoom has
            // just stored.
            notifyRoomState(false, roomId);
        }
    }

    /**
     * Calls startIm on every call, whether the hub has just been created or is being reused.
     */
    public void initSession() {
        if (session == null) {
            session = new LiveMessageHub();
        }
        session.startIm();
    }

    /**
     * Does nothing before any session exists. The hub object is kept so it can be reused.
     */
    public void stopSession() {
        if (session != null) {
            session.stopIm();
        }
    }

    /**
     * 配置RTC频道
     */
    private void configureRoom(String liveRoomId, int profile, boolean broadcaster) {
        // RTC
        getRtcController().setRtcChannelName(liveRoomId);
        // RTM
        getChatController().setChannelName(liveRoomId);
        getRtcController().setVideoProfile(profile);
        // updateClientRole reaches the engine only when the role differs from the cached one.
        // joinRtcChannel later sends the role again in every case.
        getRtcController().updateClientRole(broadcaster ? IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER : IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
    }

    /**
     * Duplicates are checked by equals, so a listener that is already present is not added again
     * and gets each event once.
     */
    public void addRoomListener(NimChatRoomManager.ChatRoomListener listener) {
        if (!roomListeners.contains(listener)) {
            roomListeners.add(listener);
        }
    }

    /**
     * Drops the callback with no effect when no session exists yet, so callers must register after
     * initSession has run, which enterRoom does only for a non-empty roomType.
     */
    public void addChatCallback(ChatRoomCallback callback) {
        if (session != null) {
            session.addChatCallback(callback);
        }
    }

    public void removeChatCallback(ChatRoomCallback callback) {
        if (session != null) {
            session.removeChatCallback(callback);
        }
    }

    /**
     * Like the chat callbacks, this is ignored until a session exists.
     */
    public void addPushListener(PushMessageListener pushListener) {
        if (session != null) {
            session.addPushListener(pushListener);
        }
    }

    public void removePushListener(PushMessageListener pushListener) {
        if (session != null) {
            session.removePushListener(pushListener);
        }
    }

    /**
     * 加入声网语音
     */
    public void joinRtc() {
        // Joins again with the channel and room already stored on the controller. It skips the
        // role, audio and video setup that joinRtcChannel performs.
        if (rtcController != null) {
            rtcController.doJoinChannel();
        }
    }

    public void removeRoomListener(NimChatRoomManager.ChatRoomListener listener) {
        roomListeners.remove(listener);
    }

    @Override
    public void onKickOut(ChatRoomKickOutEvent event) {
        // Walks the live list, unlike onMessages, so a listener must not add or remove room
        // listeners inside this callback, or the ArrayList iterator throws
        // ConcurrentModificationException.
        for (NimChatRoomManager.ChatRoomListener l : roomListeners) {
            l.onKickOut(event);
        }
    }

    @Override
    public void onCustomNotification(CustomNotification notification) {
        for (NimChatRoomManager.ChatRoomListener l : roomListeners) {
            l.onCustomNotification(notification);
        }
    }

    @Override
    public void onMessages(List<ChatRoomMessage> messages) {
        // A copy: a live-end message makes the room leave, which removes its listener.
        for (NimChatRoomManager.ChatRoomListener l : new ArrayList<>(roomListeners)) {
            l.onMessages(messages);
        }
    }

    @Override
    public void onEnterResult(boolean success, CommRespData<EnterChatRoomResultData> result) {
        for (NimChatRoomManager.ChatRoomListener l : roomListeners) {
            l.onEnterResult(success, result);
        }
    }

    @Override
    public void onRejoined(String roomId) {
        for (NimChatRoomManager.ChatRoomListener l : roomListeners) {
            l.onRejoined(roomId);
        }
    }

    /**
     * Never null once the instance exists, because the constructor creates both controllers.
     */
    public RtcController getRtcController() {
        return rtcController;
    }

    public RtmManager getChatController() {
        return chatController;
    }

    public void addAgoraListener(RtcEventListener listener) {
        getRtcController().addAgoraListener(listener);
    }

    public void removeAgoraListener(RtcEventListener listener) {
        getRtcController().removeAgoraListener(listener);
    }

    public void addRtmListener(RtmManager.Listener listener) {
        getChatController().addListener(listener);
    }

    public void removeRtmListener(RtmManager.Listener listener) {
        getChatController().removeListener(listener);
    }

    public void addRtmEventListener(RtmEventListener listener) {
        getChatController().addRtmListener(listener);
    }

    public void removeRtmEventListener(RtmEventListener listener) {
        getChatController().removeRtmListener(listener);
    }

    /**
     * Takes a RoomStateListener, not a message listener. addRoomStateListener is an alias for it,
     * and duplicates are ignored.
     */
    public void addMessageListener(RoomStateListener listener) {
        if (!roomStateListeners.contains(listener)) {
            roomStateListeners.add(listener);
        }
    }

    public void removeMessageListener(RoomStateListener listener) {
        roomStateListeners.remove(listener);
    }

    public void addRoomStateListener(RoomStateListener listener) {
        addMessageListener(listener);
    }

    public void removeRoomStateListener(RoomStateListener listener) {
        removeMessageListener(listener);
    }

    /** IM push messages of the room (the message hub's listeners). */
    public void addMessageListener(PushMessageListener listener) {
        addPushListener(listener);
    }

    public void removeMessageListener(PushMessageListener listener) {
        removePushListener(listener);
    }

    /** Chat-room events parsed by the message hub. */
    public void addChatRoomListener(ChatRoomCallback callback) {
        addChatCallback(callback);
    }

    public void removeChatRoomListener(ChatRoomCallback callback) {
        removeChatCallback(callback);
    }

    /** Raw NIM chat-room events (messages, notifications, enter result, kick-out). */
    public void addChatRoomListener(NimChatRoomManager.ChatRoomListener listener) {
        addRoomListener(listener);
    }

    public void removeChatRoomListener(NimChatRoomManager.ChatRoomListener listener) {
        removeRoomListener(listener);
    }

    /**
     * Works on a copy so that listeners can remove themselves during the callback. On exit,
     * release calls this before leaveRoom clears the channel, so listeners still receive the
     * channel name that was in use.
     */
    private void notifyRoomState(boolean exit, String roomId) {
        List<RoomStateListener> tempList = new ArrayList<>(roomStateListeners);
        for (RoomStateListener roomStateListener : tempList) {
            if (exit) {
                roomStateListener.onRoomExited(getRtcController().getRtcChannelName(), roomId);
            } else {
                roomStateListener.onRoomEntered(getRtcController().getRtcChannelName(), roomId);
            }
        }
        tempList.clear();
    }


    /**
     * 在主线程销毁房间数据。
     *
     * @param syncRelease true销毁所有房间相关数据
     */
    public void destroy(final boolean syncRelease) {
        Logger.debug("LiveRoomManager destroy ===>" + released);
        // Runs release inline when already on the main thread and posts it otherwise. Either way
        // release and the exit callbacks run on the main thread, and a call from another thread
        // returns before anything is released.
        if (FileUriUtils.isMainThread()) {
            release(syncRelease);
        } else {
            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    release(syncRelease);
                }
            });
        }
    }

    /**
     * 销毁所有房间相关数据
     */
    public void destroyAsync() {
        // Behaves like destroy(true) but also writes to the file logger. When already on the main
        // thread it releases inline.
        FileLogger.debug("LiveRoomManager destroy ===>" + released);
        Logger.debug("LiveRoomManager destroy ===>" + released);
        if (FileUriUtils.isMainThread()) {
            release(true);
        } else {
            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    release(true);
                }
            });
        }
    }

    /**
     * Guarded by released, so only the first call after an enterRoom has any effect. The exit
     * event carries NIM's current room id. With syncRelease false only listeners are told, and the
     * RTC, RTM, camera and chat room stay up until leaveRoom runs.
     */
    private void release(boolean syncRelease) {
        if (!released) {
            released = true;
            notifyRoomState(true, NimChatRoomManager.getInstance().getRoomId2());
            if (syncRelease) {
                //清除房间状态变化回调
                roomStateListeners.clear();
                roomListeners.clear();
                // Both listener lists are cleared first, so no listener receives callbacks caused
                // by the teardown.
                leaveRoom();
            }
        }
    }

    /**
     * 退出房间
     */
    public void leaveRoom() {
        // channelLeft is false only between a joinRtcChannel that got past its channel-name check
        // and RtcController.release. Repeat calls, or calls after a join that was skipped for an
        // empty channel name, therefore skip the whole teardown, including the chat-room exit.
        if (!getRtcController().isChannelLeft()) {
            stopSession();

            // The hub is stopped and unhooked from push listeners but kept for the next room.
            if (session != null) {
                session.stopRoom();
                removePushListener(session);
            }
            CameraCapture.getInstance().stopCameraCapture();
            // Sets channelLeft back to true, so a later leaveRoom skips the teardown until the
            // next join.
            getRtcController().release();
            getChatController().destroy();

            NimChatRoomManager.getInstance().exitRoom();
        }
    }

    /**
     * Exit events come from release, which destroy and destroyAsync run on the main thread. Entry
     * events come on the thread that called enterRoom.
     */
    public interface RoomStateListener {
        /**
         * 房间退出事件
         *
         * @param rid  RTC房间ID
         * @param xrid 集成服务房房间ID
         */
        void onRoomExited(String rid, String xrid);

        /**
         * 房间进入事件
         */
        void onRoomEntered(String rid, String xrid);
    }
}
