package com.calvevik.date.main.message.helper;

import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.message.helper.ContactDisplayNames;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the IM recent contacts to the contact list from the server: puts each contact's last
 * message, unread count and state on its bean. Updates that come while the screen is paused are
 * held and delivered on resume.
 */
public class RecentContactManager {
    private final Map<String, RecentContactBean> pending = new LinkedHashMap<>();
    private Callback2 callback;
    private boolean resumed = true;

    public interface Callback2 {
        void onContactsUpdated(List<RecentContactBean> recentContactBeanList);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /** The bean data of one recent contact. */
    public static RecentContactBean toBean(RecentContact contact) {
        RecentContactBean bean = new RecentContactBean();
        bean.id = contact.getContactId();
        bean.sessionType = contact.getSessionType();
        bean.name = ContactDisplayNames.getDisplayName(bean.id, bean.sessionType);
        bean.content = contact.getContent();
        bean.msgType = contact.getMsgType();
        bean.mMsgAttachment = contact.getAttachment();
        bean.msgTime = contact.getTime();
        bean.unreadCount = contact.getUnreadCount();
        bean.fromAccount = contact.getFromAccount();
        bean.msgId = contact.getRecentMessageId();
        bean.recentExtension = contact.getExtension();
        if (contact.getRecentMessageId() != null) {
            List<IMMessage> last = NIMClient.getService(MsgService.class)
                    .queryMessageListByUuidBlock(Collections.singletonList(contact.getRecentMessageId()));
            if (!last.isEmpty()) {
                IMMessage m = last.get(0);
                bean.msgState = m.getStatus();
                bean.mMsgDirectionEnum = m.getDirect();
                bean.remoteMsgExtension = m.getRemoteExtension();
                bean.locMsgExtension = m.getLocalExtension();
            }
        }
        return bean;
    }

    /** Changed recent contacts: delivered now when resumed, else on resume. */
    public synchronized void updateRecentContacts(List<RecentContact> contacts) {
        if (contacts == null) return;
        for (RecentContact c : contacts) {
            pending.put(c.getContactId(), toBean(c));
        }
        if (resumed) deliver();
    }

    private void deliver() {
        if (pending.isEmpty() || callback == null) return;
        List<RecentContactBean> list = new ArrayList<>(pending.values());
        pending.clear();
        callback.onContactsUpdated(list);
    }

    /** The server's contacts, each carrying its IM recent data when it has any. */
    public List<RecentContactBean> mergeRecentContacts(List<RecentContactBean> serverContacts) {
        List<RecentContactBean> result = new ArrayList<>();
        if (serverContacts == null) return result;
        List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        Map<String, RecentContact> byId = new LinkedHashMap<>();
        if (recents != null) {
            for (RecentContact c : recents) byId.put(c.getContactId(), c);
        }
        for (RecentContactBean bean : serverContacts) {
            RecentContact c = byId.get(bean.id);
            if (c != null) bean.setRecentContactData(toBean(c));
            result.add(bean);
        }
        return result;
    }

    public synchronized void setResumed(boolean resumed) {
        this.resumed = resumed;
        if (resumed) deliver();
    }

    public synchronized void release() {
        pending.clear();
        callback = null;
    }
}
