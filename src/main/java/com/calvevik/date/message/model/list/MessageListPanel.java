/*
 * Drives the chat list. The constructor sets up the view and adapter, registers a send-status
 * observer and starts the history load. The items list is shared with MsgAdapter, so every change
 * to it is followed by a notify call, and lookups by uuid go through the adapter. isMyMessage
 * gates every way a message can get in: history, sending, incoming and status updates. onDestroy
 * must run to unregister the status observer.
 */
package com.calvevik.date.message.model.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.LocTipsMsg;
import com.calvevik.date.main.message.params.MessageExtraKeys;
import com.calvevik.date.main.message.session.SessionInputListener;
import com.calvevik.date.message.adapter.MsgAdapter;
import com.calvevik.date.message.model.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NetCallAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message list of a chat screen (R.id.rv_group_message_content in its root): loads the session's
 * history, shows sent and incoming messages in time order, follows their sending state and read
 * receipts.
 */
public class MessageListPanel {
    /**
     * Number of history messages requested per load.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * Not final: reload replaces it, and load's callback compares against it to drop stale
     * results.
     */
    protected Container container;
    protected final View rootView;
    protected final RecyclerView recyclerView;
    /**
     * The same list the adapter draws, so mutate it and notify the adapter on the UI thread.
     */
    protected final List<IMMessage> items = new ArrayList<>();
    protected final MsgAdapter adapter;
    private final SessionInputListener inputListener;
    /**
     * Blocks both resending and sending read receipts.
     */
    private final boolean recordOnly;
    private final boolean remote;
    private boolean sessionIsSuper;
    private boolean disabledResend;
    /**
     * False from the start of a load until its callback runs, whether or not the query succeeded.
     */
    private boolean msgListInit;
    /**
     * -1 until setSessionUserSex is called; isMaleToFemale is true only for 2.
     */
    private int sessionUserSex = -1;

    /**
     * Status updates for other sessions arrive here too and are ignored.
     */
    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (isMyMessage(message)) {
                onMessageStatusChange(message);
            }
        }
    };

    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote,
                            boolean isSuper, SessionInputListener inputListener) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        this.remote = remote;
        this.sessionIsSuper = isSuper;
        this.inputListener = inputListener;
        recyclerView = rootView.findViewById(R.id.rv_group_message_content);
        LinearLayoutManager lm = new LinearLayoutManager(container.activity);
        // Stacking from the end keeps a short chat at the bottom of the screen.
        lm.setStackFromEnd(true);
        recyclerView.setLayoutManager(lm);
        // The adapter receives the items list itself, not a copy.
        adapter = new MsgAdapter(recyclerView, items, container);
        adapter.setEventListener(new MsgAdapter.ViewHolderEventListener() {
            @Override
            public void onFailedBtnClick(IMMessage message) {
                resend(message);
            }

            @Override
            public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
            }
        });
        recyclerView.setAdapter(adapter);
        // Registered here and removed only in onDestroy.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        // Runs last, so the adapter is attached before any result arrives.
        load(anchor);
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    public List<IMMessage> getItems() {
        return items;
    }

    /** Shows another session (or the same one again) from its history. */
    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        // The old session's rows are cleared and redrawn before the new load starts.
        items.clear();
        adapter.notifyDataSetChanged();
        load(anchor);
    }

    private void load(IMMessage anchor) {
        msgListInit = false;
        // If reload swaps the container before the query answers, this captured value no longer
        // matches and the result is dropped.
        final Container requested = container;
        // Without an anchor, the query starts from an empty message of this session with time 0.
        IMMessage from = anchor != null ? anchor
                : MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, LOAD_LIMIT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (requested != container) return;
                        if (result != null) {
                            for (IMMessage m : result) {
                                // Skips messages from other sessions and any uuid already shown,
                                // such as one that came in through onIncomingMessage while the
                                // query ran.
                                if (isMyMessage(m) && indexOf(m.getUuid()) < 0) items.add(m);
                            }
                            sortMessages();
                        }
                        // Set even when result is null, so a failed load still counts as
                        // initialised.
                        msgListInit = true;
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                });
    }

    private boolean isMyMessage(IMMessage message) {
        // Both type and id must match, so a P2P chat and a team with the same id stay apart.
        return message != null && message.getSessionType() == container.sessionType
                && message.getSessionId() != null && message.getSessionId().equals(container.account);
    }

    private int indexOf(String uuid) {
        return adapter.indexOf(uuid);
    }

    private void sortMessages() {
        // Collections.sort is stable, so messages with equal times keep their insertion order.
        Collections.sort(items, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
    }

    private void onMessageStatusChange(IMMessage message) {
        int index = indexOf(message.getUuid());
        if (index >= 0) {
            // The stored object is replaced with the new one; messages not in the list are
            // ignored.
            items.set(index, message);
            adapter.notifyItemChanged(index);
        }
    }

    /** Resends a failed message; one sending or sent by now (a second tap on the mark) is left alone. */
    private void resend(IMMessage message) {
        // Only a failed message is resent. Once its status is set to sending below, a second tap
        // returns here.
        if (disabledResend || recordOnly || message.getStatus() != MsgStatusEnum.fail) return;
        // The status changes before the redraw, so the row shows sending at once instead of the
        // failure mark.
        message.setStatus(MsgStatusEnum.sending);
        int index = indexOf(message.getUuid());
        if (index >= 0) adapter.notifyItemChanged(index);
        if (container.proxy != null) {
            // The proxy gets the message to adjust its remote extension before it goes out.
            container.proxy.setResendMessageRemoteExt(message);
        }
        // true sends it as a resend of the existing message.
        NIMClient.getService(MsgService.class).sendMessage(message, true);
    }

    /** The message was sent from this screen: it is shown at once, and the list follows it. */
    public void onMsgSend(IMMessage message) {
        onMsgSend(message, true);
    }

    /** Adds a message of this session (sent or saved locally); scroll moves the list to the end. */
    public void onMsgSend(IMMessage message, boolean scroll) {
        if (!isMyMessage(message)) return;
        int index = indexOf(message.getUuid());
        // A known uuid is replaced in place, without re-sorting.
        if (index >= 0) {
            items.set(index, message);
            adapter.notifyItemChanged(index);
        } else {
            // A new message is appended and then sorted by time; a full refresh follows because
            // sorting may move rows.
            items.add(message);
            sortMessages();
            adapter.notifyDataSetChanged();
        }
        if (scroll) scrollToBottom();
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        if (messages == null) return;
        boolean added = false;
        for (IMMessage m : messages) {
            if (isMyMessage(m) && indexOf(m.getUuid()) < 0) {
                items.add(m);
                added = true;
            }
        }
        // When every message was filtered out, nothing is redrawn and the list doesn't scroll.
        if (added) {
            sortMessages();
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /** Tells the other side of a P2P chat it has been read up to the last incoming message. */
    public void sendReceipt() {
        // Only sent in P2P chats that are not record-only.
        if (container.sessionType != SessionTypeEnum.P2P || recordOnly) return;
        IMMessage last = lastMessage(MsgDirectionEnum.In);
        if (last != null) {
            NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, last);
        }
    }

    /** The other side read the chat: the "read" mark moves to the last sent message. */
    public void receiveReceipt() {
        IMMessage last = lastMessage(MsgDirectionEnum.Out);
        String old = adapter.getReceiptUuid();
        // The new uuid is set before both redraws, so the old row loses its mark and the new row
        // gains it.
        adapter.setReceiptUuid(last == null ? null : last.getUuid());
        int oldIndex = old == null ? -1 : indexOf(old);
        if (oldIndex >= 0) adapter.notifyItemChanged(oldIndex);
        if (last != null) adapter.notifyItemChanged(indexOf(last.getUuid()));
    }

    private IMMessage lastMessage(MsgDirectionEnum direction) {
        // Walks from the end, so with items sorted by time this finds the newest match.
        for (int i = items.size() - 1; i >= 0; i--) {
            IMMessage m = items.get(i);
            // Net-call messages are skipped, and that includes the local tips from addLocTipsMsg.
            if (m.getDirect() == direction && m.getMsgType() != MsgTypeEnum.nrtc_netcall) return m;
        }
        return null;
    }

    public void scrollToBottom() {
        // An empty list would give position -1, so nothing is scrolled.
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** Redraws every row; with scroll the list moves to the end. */
    public void refreshMessageList(boolean scroll) {
        adapter.notifyDataSetChanged();
        if (scroll) scrollToBottom();
    }

    public void sortMsgNotifyDataChange() {
        sortMessages();
        adapter.notifyDataSetChanged();
    }

    public void notifyItemStateChange(String uuid) {
        int index = uuid == null ? -1 : indexOf(uuid);
        if (index >= 0) adapter.notifyItemChanged(index);
    }

    public void setSessionUserSex(int sex) {
        this.sessionUserSex = sex;
        adapter.setTargetGender(sex);
    }

    public void setSessionIsSuper(boolean isSuper) {
        // Rows are redrawn only when the flag actually changes.
        if (this.sessionIsSuper != isSuper) {
            this.sessionIsSuper = isSuper;
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isSessionSuper() {
        return sessionIsSuper;
    }

    /** While disabled (e.g. blacklisted), a failed message can't be resent. */
    public void setDisabledResentMsg(boolean disabled) {
        this.disabledResend = disabled;
    }

    public boolean isMsgListInit() {
        return msgListInit;
    }

    /** True while the user has sent nothing in this chat yet. */
    public boolean getIsFirstSendMessage() {
        for (IMMessage m : items) {
            // Net-call messages, local tips among them, don't count as something the user sent.
            if (m.getDirect() == MsgDirectionEnum.Out && m.getMsgType() != MsgTypeEnum.nrtc_netcall) return false;
        }
        return true;
    }

    /** A man (or unknown) writing to a woman: the other side's sex is 2 and the user is not female. */
    public boolean isMaleToFemale() {
        return sessionUserSex == 2 && !isSelfFemale();
    }

    /** The user's own gender, from the IM profile of the logged-in account. */
    private static boolean isSelfFemale() {
        String self = NIMClient.getCurrentAccount();
        // With no account or no cached profile, the user counts as not female.
        NimUserInfo info = self == null ? null : NIMClient.getService(UserService.class).getUserInfo(self);
        return info != null && info.getGenderEnum() == GenderEnum.FEMALE;
    }

    /** Saves a tip of this type on this device only and shows it at the end. */
    public void addLocTipsMsg(LocTipsMsg tips, int type) {
        // The tip is built as a net-call message, so lastMessage and getIsFirstSendMessage skip
        // it.
        NetCallAttachment.NetCallAttachmentBuilder builder = new NetCallAttachment.NetCallAttachmentBuilder();
        builder.withType(6666);
        IMMessage message = MessageBuilder.createNrtcNetcallMessage(container.account, container.sessionType, builder.build());
        Map<String, Object> ext = new HashMap<>();
        // The tip travels as JSON plus its type in the local extension, which stays on this
        // device.
        ext.put(MessageExtraKeys.contentKey, JsonUtils.toJson(tips));
        ext.put(MessageExtraKeys.typeKey, type);
        message.setLocalExtension(ext);
        // Marked as succeeded, so it never shows a failure mark and resend refuses it.
        message.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        // Kept out of the unread count.
        config.enableUnreadCount = false;
        message.setConfig(config);
        // Saved with notify off and the current time; the next line adds it to the list directly.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, false, System.currentTimeMillis());
        onMsgSend(message, true);
    }

    public void onPause() {
        // Stops any fling still running when the screen pauses.
        recyclerView.stopScroll();
    }

    public void onDestroy() {
        // Without this the SDK keeps calling the observer, and through it this panel, after the
        // screen is gone.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
    }
}
