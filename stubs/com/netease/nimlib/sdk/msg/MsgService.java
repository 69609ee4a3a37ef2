// Stand-in for NetEase NIM's MsgService: keeps the P2P/team messages and recent contacts in memory
// (there is no IM host here). Sending stores the message as sent and tells the status and recent-
// contact observers, so it shows in the app's lists.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final Map<String, List<IMMessage>> sessions = new HashMap<>();
    private final Map<String, RecentContact> recents = new LinkedHashMap<>();
    private final List<StickTopSessionInfo> stickTops = new ArrayList<>();
    private final Map<String, Long> sentReceipts = new HashMap<>();
    private MsgAttachmentParser attachmentParser;
    private String chattingAccount;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;

    MsgService() {
    }

    private static String key(String id, SessionTypeEnum type) {
        return type + "/" + id;
    }

    private MsgServiceObserve observe() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    private boolean isChatting(String id, SessionTypeEnum type) {
        return MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                || (id != null && id.equals(chattingAccount) && type == chattingType);
    }

    // Adds or replaces the message in its session, keeping the session in time order.
    private void store(IMMessage message) {
        String k = key(message.getSessionId(), message.getSessionType());
        List<IMMessage> list = sessions.get(k);
        if (list == null) {
            list = new ArrayList<>();
            sessions.put(k, list);
        }
        for (Iterator<IMMessage> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isTheSame(message)) it.remove();
        }
        list.add(message);
        Collections.sort(list, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
    }

    private IMMessage find(String uuid) {
        for (List<IMMessage> list : sessions.values()) {
            for (IMMessage m : list) {
                if (m.getUuid().equals(uuid)) return m;
            }
        }
        return null;
    }

    // Makes the message the preview of its recent contact; incoming ones count as unread unless
    // that session is open.
    private RecentContact toRecent(IMMessage message) {
        String k = key(message.getSessionId(), message.getSessionType());
        RecentContact contact = recents.get(k);
        if (contact == null) {
            contact = new RecentContact(message.getSessionId(), message.getSessionType());
            recents.put(k, contact);
        }
        if (contact.getRecentMessageId() == null || message.getTime() >= contact.getTime()) {
            contact.setLastMessage(message);
        }
        boolean counts = message.getConfig() == null || message.getConfig().enableUnreadCount;
        if (message.getDirect() == MsgDirectionEnum.In && counts
                && !isChatting(message.getSessionId(), message.getSessionType())) {
            contact.setUnreadCount(contact.getUnreadCount() + 1);
        }
        return contact;
    }

    // The message is stored as sending; on the main thread it becomes sent (or failed when not
    // logged in) and the status and recent-contact observers hear of it, before the send callback.
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final boolean online = NIMClient.getStatus() == StatusCode.LOGINED;
        synchronized (this) {
            if (message.getFromAccount() == null) message.setFromAccount(NIMClient.getCurrentAccount());
            message.setDirect(MsgDirectionEnum.Out);
            if (!resend) message.setTime(System.currentTimeMillis());
            message.setStatus(MsgStatusEnum.sending);
            store(message);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RecentContact contact;
                synchronized (MsgService.this) {
                    message.setStatus(online ? MsgStatusEnum.success : MsgStatusEnum.fail);
                    contact = toRecent(message);
                }
                observe().notifyStatus(message);
                observe().notifyRecent(Collections.singletonList(contact));
            }
        });
        return online ? InvocationFuture.<Void>success(null) : InvocationFuture.<Void>failure(ResponseCode.RES_EUNAUTHORIZED);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return saveMessageToLocalEx(message, notify, message.getTime());
    }

    // Stores a message only on this device at the given time; with notify the receive observers
    // get it as if it came in.
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        synchronized (this) {
            message.setTime(time);
            if (message.getFromAccount() == null) message.setFromAccount(NIMClient.getCurrentAccount());
            store(message);
            RecentContact contact = toRecent(message);
            observe().notifyRecent(Collections.singletonList(contact));
        }
        if (notify) {
            observe().notifyReceive(Collections.singletonList(message));
        }
        return InvocationFuture.success(null);
    }

    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return InvocationFuture.success(queryRecentContactsBlock());
    }

    // The recent contacts, newest first, answered on the calling thread.
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    public synchronized RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
        return recents.get(key(contactId, sessionType));
    }

    public void updateRecent(RecentContact contact) {
        if (contact == null) {
            return;
        }
        synchronized (this) {
            recents.put(key(contact.getContactId(), contact.getSessionType()), contact);
        }
        observe().notifyRecent(Collections.singletonList(contact));
    }

    public void updateRecentByMessage(IMMessage message, boolean notify) {
        RecentContact contact;
        synchronized (this) {
            contact = recents.get(key(message.getSessionId(), message.getSessionType()));
            if (contact == null || !message.getUuid().equals(contact.getRecentMessageId())) {
                return;
            }
            contact.setLastMessage(message);
        }
        if (notify) {
            observe().notifyRecent(Collections.singletonList(contact));
        }
    }

    public void deleteRecentContact(RecentContact contact) {
        if (contact != null) {
            deleteRecentContact2(contact.getContactId(), contact.getSessionType());
        }
    }

    public void deleteRecentContact2(String contactId, SessionTypeEnum sessionType) {
        RecentContact removed;
        synchronized (this) {
            removed = recents.remove(key(contactId, sessionType));
        }
        if (removed != null) {
            observe().notifyRecentDeleted(removed);
        }
    }

    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        sessions.remove(key(account, sessionType));
    }

    public synchronized void deleteChattingHistory(IMMessage message) {
        List<IMMessage> list = sessions.get(key(message.getSessionId(), message.getSessionType()));
        if (list == null) {
            return;
        }
        for (Iterator<IMMessage> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isTheSame(message)) it.remove();
        }
    }

    public void clearAllUnreadCount() {
        List<RecentContact> changed = new ArrayList<>();
        synchronized (this) {
            for (RecentContact c : recents.values()) {
                if (c.getUnreadCount() > 0) {
                    c.setUnreadCount(0);
                    changed.add(c);
                }
            }
        }
        if (!changed.isEmpty()) {
            observe().notifyRecent(changed);
        }
    }

    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        if (uuids != null) {
            for (String uuid : uuids) {
                IMMessage m = uuid == null ? null : find(uuid);
                if (m != null) result.add(m);
            }
        }
        return result;
    }

    public void updateIMMessage(IMMessage message) {
        synchronized (this) {
            if (find(message.getUuid()) == null) {
                return;
            }
            store(message);
        }
    }

    public void updateIMMessageStatus(IMMessage message) {
        synchronized (this) {
            if (find(message.getUuid()) == null) {
                return;
            }
            store(message);
        }
        observe().notifyStatus(message);
    }

    public synchronized List<StickTopSessionInfo> queryStickTopSessionBlock() {
        return new ArrayList<>(stickTops);
    }

    // No local word list is configured, so every text passes (operator 0).
    public LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
        return new LocalAntiSpamResult(0, content);
    }

    // Marks the session on screen: its unread count is cleared and new messages in it don't count.
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        RecentContact contact = null;
        synchronized (this) {
            chattingAccount = account;
            chattingType = sessionType;
            if (account != null && sessionType != SessionTypeEnum.None) {
                contact = recents.get(key(account, sessionType));
                if (contact != null && contact.getUnreadCount() > 0) {
                    contact.setUnreadCount(0);
                } else {
                    contact = null;
                }
            }
        }
        if (contact != null) {
            observe().notifyRecent(Collections.singletonList(contact));
        }
    }

    // A notification goes to its target user; only one addressed to this account arrives here.
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            return InvocationFuture.failure(ResponseCode.RES_EUNAUTHORIZED);
        }
        notification.setFromAccount(NIMClient.getCurrentAccount());
        notification.setTime(System.currentTimeMillis());
        if (notification.getSessionId() != null && notification.getSessionId().equals(NIMClient.getCurrentAccount())) {
            observe().notifyCustomNotification(notification);
        }
        return InvocationFuture.success(null);
    }

    // Entry for the API server stand-in: the app's server sends a custom notification to an account; it
    // arrives only when that account is logged in here.
    public void postFromServer(CustomNotification notification) {
        if (NIMClient.getStatus() == StatusCode.LOGINED && notification.getSessionId().equals(NIMClient.getCurrentAccount())) {
            notification.setTime(System.currentTimeMillis());
            observe().notifyCustomNotification(notification);
        }
    }

    // The parser rebuilds custom attachments from their JSON when messages are read back from
    // history, as the SDK does when it loads them from its database.
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    private void reparse(IMMessage m) {
        MsgAttachment attachment = m.getAttachment();
        if (attachmentParser == null || m.getMsgType() != MsgTypeEnum.custom || attachment == null) {
            return;
        }
        MsgAttachment parsed = attachmentParser.parse(attachment.toJson(false));
        if (parsed != null) m.setAttachment(parsed);
    }

    // Up to limit messages of the anchor's session before (QUERY_OLD) or after (QUERY_NEW) the
    // anchor's time, in time order when asc, newest first otherwise.
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> result = new ArrayList<>();
        synchronized (this) {
            List<IMMessage> list = sessions.get(key(anchor.getSessionId(), anchor.getSessionType()));
            if (list != null) {
                long t = anchor.getTime();
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    // An empty anchor at time 0 reads from the newest message.
                    if (t == 0) t = Long.MAX_VALUE;
                    for (int i = list.size() - 1; i >= 0 && result.size() < limit; i--) {
                        IMMessage m = list.get(i);
                        if (m.getTime() < t) result.add(m);
                    }
                    Collections.reverse(result);
                } else {
                    for (IMMessage m : list) {
                        if (result.size() >= limit) break;
                        if (m.getTime() > t) result.add(m);
                    }
                }
            }
            for (IMMessage m : result) reparse(m);
        }
        if (!asc) Collections.reverse(result);
        return InvocationFuture.success(result);
    }

    // Tells the other side that the P2P session was read up to the message; the last time sent
    // per session is kept.
    public synchronized InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        if (sessionId == null || message == null) {
            return InvocationFuture.failure(ResponseCode.RES_EXCEPTION);
        }
        Long old = sentReceipts.get(sessionId);
        if (old == null || old < message.getTime()) sentReceipts.put(sessionId, message.getTime());
        return InvocationFuture.success(null);
    }
}
