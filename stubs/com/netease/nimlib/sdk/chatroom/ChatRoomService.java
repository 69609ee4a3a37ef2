// Stand-in for NetEase NIM's ChatRoomService: keeps chat rooms (info, members, messages, mutes) in
// memory. Entering adds this user as a member (named by their profile unless the entry gives a nick) and reports
// the room online; sending stores the message and reports it sent; kicks and mutes change the member state and
// send the room's notification.
package com.netease.nimlib.sdk.chatroom;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomService {
    private static final int ERR_NOT_IN_ROOM = 13002;
    private static final int ERR_MUTED = 13006;

    private static final class Room {
        final ChatRoomInfo info;
        final Map<String, ChatRoomMember> members = new LinkedHashMap<>();
        final List<ChatRoomMessage> messages = new ArrayList<>();
        boolean entered;

        Room(String roomId, String creator) {
            info = new ChatRoomInfo(roomId, creator);
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Integer> enterErrors = new HashMap<>();

    ChatRoomService() {
    }

    private ChatRoomServiceObserver observer() {
        return NIMClient.getService(ChatRoomServiceObserver.class);
    }

    // A room comes into being when its first member (its creator here) enters.
    private Room room(String roomId, String account) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId, account);
            rooms.put(roomId, room);
        }
        return room;
    }

    private ChatRoomMessage notification(String roomId, NotificationType type, ChatRoomMember target,
                                         Map<String, Object> extension) {
        String self = NIMClient.getCurrentAccount();
        ChatRoomNotificationAttachment attachment = new ChatRoomNotificationAttachment(type, self,
                new ArrayList<>(Collections.singletonList(target.getAccount())),
                new ArrayList<>(Collections.singletonList(target.getNick())));
        attachment.setExtension(extension);
        ChatRoomMessage message = new ChatRoomMessage(roomId, MsgTypeEnum.notification);
        message.setFromAccount(self);
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.success);
        message.setAttachment(attachment);
        ChatRoomMember operator = rooms.get(roomId).members.get(self);
        if (operator != null) {
            message.setChatRoomMessageExtension(senderExtension(operator));
        }
        rooms.get(roomId).messages.add(message);
        return message;
    }

    private static ChatRoomMessageExtension senderExtension(ChatRoomMember member) {
        ChatRoomMessageExtension ext = new ChatRoomMessageExtension();
        ext.setSenderNick(member.getNick());
        ext.setSenderAvatar(member.getAvatar());
        return ext;
    }

    /**
     * retryCount is ignored: entry is decided locally and at once, where the SDK reaches the
     * chat-room server and can retry the connection.
     */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        String account = NIMClient.getCurrentAccount();
        String roomId = data.getRoomId();
        if (NIMClient.getStatus() != StatusCode.LOGINED || account == null || roomId == null || roomId.isEmpty()) {
            int code = roomId == null || roomId.isEmpty() ? ResponseCode.RES_ENONEXIST : ResponseCode.RES_EUNAUTHORIZED;
            synchronized (this) {
                enterErrors.put(String.valueOf(roomId), code);
            }
            return new AbortableFuture<>(code, null, null);
        }
        ChatRoomMember self;
        ChatRoomInfo info;
        ChatRoomMessage joined;
        synchronized (this) {
            enterErrors.remove(roomId);
            Room room = room(roomId, account);
            self = room.members.get(account);
            if (self == null) {
                self = new ChatRoomMember(roomId, account);
                room.members.put(account, self);
            }
            // Without a nick or avatar of its own, a member shows the account's profile, as NIM does.
            NimUserInfo profile = NIMClient.getService(UserService.class).getUserInfo(account);
            self.setNick(TextUtils.isEmpty(data.getNick()) && profile != null ? profile.getName() : data.getNick());
            self.setAvatar(TextUtils.isEmpty(data.getAvatar()) && profile != null ? profile.getAvatar() : data.getAvatar());
            self.setExtension(data.getExtension());
            self.setOnline(true);
            room.entered = true;
            info = room.info;
            joined = notification(roomId, NotificationType.ChatRoomMemberIn, self, null);
        }
        // The room's online state and the entry notice reach the observers after the enter result.
        final String id = roomId;
        final ChatRoomMessage notice = joined;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer().notifyStatus(new ChatRoomStatusChangeData(id, StatusCode.LOGINED));
                observer().notifyReceive(Collections.singletonList(notice));
            }
        });
        return new AbortableFuture<>(ResponseCode.RES_SUCCESS,
                new EnterChatRoomResultData(roomId, info, self, ResponseCode.RES_SUCCESS), null);
    }

    public void exitChatRoom(String roomId) {
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null || !room.entered) {
                return;
            }
            room.entered = false;
            ChatRoomMember self = room.members.get(NIMClient.getCurrentAccount());
            if (self != null) self.setOnline(false);
        }
    }

    public synchronized int getEnterErrorCode(String roomId) {
        Integer code = enterErrors.get(String.valueOf(roomId));
        return code == null ? 0 : code;
    }

    /**
     * Only members who entered this room in this process can be found here; the SDK asks the
     * chat-room server.
     */
    public synchronized InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        Room room = rooms.get(roomId);
        if (room == null || !room.entered) {
            return InvocationFuture.failure(ERR_NOT_IN_ROOM);
        }
        List<ChatRoomMember> result = new ArrayList<>();
        if (accounts != null) {
            for (String account : accounts) {
                ChatRoomMember m = room.members.get(account);
                if (m != null) result.add(m);
            }
        }
        return InvocationFuture.success(result);
    }

    /**
     * Any member who has entered may kick here, since no role is checked; in the SDK the server
     * allows kicking only to the room's creator and managers.
     */
    public InvocationFuture<Void> kickMember(String roomId, String account, Map<String, Object> notifyExtension) {
        ChatRoomMessage kicked;
        boolean self;
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null || !room.entered) {
                return InvocationFuture.failure(ERR_NOT_IN_ROOM);
            }
            ChatRoomMember member = room.members.get(account);
            if (member == null || !member.isOnline()) {
                return InvocationFuture.failure(ResponseCode.RES_ENONEXIST);
            }
            member.setOnline(false);
            kicked = notification(roomId, NotificationType.ChatRoomMemberKicked, member, notifyExtension);
            self = account.equals(NIMClient.getCurrentAccount());
            if (self) room.entered = false;
        }
        if (self) {
            observer().notifyKickOut(new ChatRoomKickOutEvent(roomId,
                    ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER, notifyExtension));
        } else {
            observer().notifyReceive(Collections.singletonList(kicked));
        }
        return InvocationFuture.success(null);
    }

    // Mutes the member for duration seconds (0 lifts the mute); with notify the room hears of it.
    public InvocationFuture<Void> markChatRoomTempMute(boolean notify, long duration, MemberOption option) {
        ChatRoomMessage note;
        // As with kickMember, the caller's role is not checked here, whereas the SDK's server
        // allows temporary mutes only to the creator and managers.
        synchronized (this) {
            Room room = rooms.get(option.getRoomId());
            if (room == null || !room.entered) {
                return InvocationFuture.failure(ERR_NOT_IN_ROOM);
            }
            ChatRoomMember member = room.members.get(option.getAccount());
            if (member == null) {
                return InvocationFuture.failure(ResponseCode.RES_ENONEXIST);
            }
            member.setTempMuted(duration > 0);
            note = notification(option.getRoomId(), duration > 0 ? NotificationType.ChatRoomMemberTempMuteAdd
                    : NotificationType.ChatRoomMemberTempMuteRemove, member, null);
        }
        if (notify) {
            observer().notifyReceive(Collections.singletonList(note));
        }
        return InvocationFuture.success(null);
    }

    // Stores the message in the room as sent. The sender does not get its own message back through
    // the receive observer (the app shows it on success), as with the SDK.
    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        int code = ResponseCode.RES_SUCCESS;
        synchronized (this) {
            Room room = rooms.get(message.getSessionId());
            String account = NIMClient.getCurrentAccount();
            ChatRoomMember self = room == null ? null : room.members.get(account);
            if (room == null || !room.entered || self == null) {
                code = ERR_NOT_IN_ROOM;
            } else if (self.isTempMuted()) {
                code = ERR_MUTED;
            }
            message.setDirect(MsgDirectionEnum.Out);
            if (code == ResponseCode.RES_SUCCESS) {
                message.setFromAccount(account);
                message.setChatRoomMessageExtension(senderExtension(self));
                if (!resend) message.setTime(System.currentTimeMillis());
                message.setStatus(MsgStatusEnum.success);
                room.messages.add(message);
            } else {
                message.setStatus(MsgStatusEnum.fail);
            }
        }
        observer().notifyMsgStatus(message);
        return code == ResponseCode.RES_SUCCESS ? InvocationFuture.<Void>success(null) : InvocationFuture.<Void>failure(code);
    }

    // Entry for the API server stand-in: the server posts a custom message into a room; members who are in
    // receive it on the main thread, as a message from the server's account.
    public void postFromServer(String roomId, String fromAccount, com.netease.nimlib.sdk.msg.attachment.MsgAttachment attachment) {
        final ChatRoomMessage message = new ChatRoomMessage(roomId, MsgTypeEnum.custom);
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null || !room.entered) {
                return;
            }
            message.setFromAccount(fromAccount);
            message.setDirect(MsgDirectionEnum.In);
            message.setStatus(MsgStatusEnum.success);
            message.setTime(System.currentTimeMillis());
            message.setAttachment(attachment);
            message.setChatRoomMessageExtension(new ChatRoomMessageExtension());
            room.messages.add(message);
        }
        new Handler(Looper.getMainLooper()).post(() -> observer().notifyReceive(Collections.singletonList(message)));
    }
}
