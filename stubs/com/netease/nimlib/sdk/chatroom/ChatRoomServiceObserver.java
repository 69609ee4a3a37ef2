// Stand-in for NetEase NIM's ChatRoomServiceObserver: the app registers chat-room observers here and
// the in-memory ChatRoomService calls them on the main thread.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StubObserverSupport;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatRoomServiceObserver extends StubObserverSupport {
    private final List<Observer<List<ChatRoomMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<ChatRoomStatusChangeData>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<ChatRoomKickOutEvent>> kickOutObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<ChatRoomMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    /**
     * Attachment progress observers are kept but never called in this stub, while the SDK reports
     * upload progress to them.
     */
    private final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<>();

    ChatRoomServiceObserver() {
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        toggle(receiveObservers, observer, register);
    }

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        toggle(statusObservers, observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        toggle(kickOutObservers, observer, register);
    }

    public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
        toggle(msgStatusObservers, observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        toggle(progressObservers, observer, register);
    }

    void notifyReceive(List<ChatRoomMessage> messages) {
        deliver(receiveObservers, messages);
    }

    void notifyStatus(ChatRoomStatusChangeData data) {
        deliver(statusObservers, data);
    }

    void notifyKickOut(ChatRoomKickOutEvent event) {
        deliver(kickOutObservers, event);
    }

    void notifyMsgStatus(ChatRoomMessage message) {
        deliver(msgStatusObservers, message);
    }
}
