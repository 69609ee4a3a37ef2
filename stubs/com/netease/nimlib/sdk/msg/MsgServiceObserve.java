// Stand-in for NetEase NIM's MsgServiceObserve: the app registers observers here and the in-memory
// MsgService calls them on the main thread.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StubObserverSupport;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgServiceObserve extends StubObserverSupport {
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RecentContact>> recentDeletedObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();

    MsgServiceObserve() {
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        toggle(receiveObservers, observer, register);
    }

    /**
     * Nothing in this stub ever calls receipt observers, so the other side's read receipts never
     * arrive, unlike NIM, which reports each receipt it gets.
     */
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        toggle(receiptObservers, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        toggle(recentObservers, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        toggle(statusObservers, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        toggle(recentDeletedObservers, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        toggle(notificationObservers, observer, register);
    }

    void notifyReceive(List<IMMessage> messages) {
        deliver(receiveObservers, messages);
    }

    void notifyRecent(List<RecentContact> contacts) {
        deliver(recentObservers, contacts);
    }

    void notifyStatus(IMMessage message) {
        deliver(statusObservers, message);
    }

    void notifyRecentDeleted(RecentContact contact) {
        deliver(recentDeletedObservers, contact);
    }

    void notifyCustomNotification(CustomNotification notification) {
        deliver(notificationObservers, notification);
    }
}
