/*
 * Shows one chat room's messages in a RecyclerView, keeping at most 500 in a LinkedList that the
 * adapter also reads, so adding to the list and notifying the adapter have to stay in step. A join
 * hint is added when the list is built and again on reset. Chat room service observers report
 * status and attachment progress changes, and each one refreshes the matching row by uuid. Each
 * add checks isAtBottom before inserting and smooth-scrolls to the end only if the list was
 * already at the bottom. Clicking an outgoing failed message marks it as sending and resends it.
 */
package com.calvevik.date.chatroom.session;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.chatroom.adapter.ChatRoomMsgAdapter;
import com.calvevik.date.chatroom.model.ChatRoomJoinHintAttachment;
import com.calvevik.date.message.adapter.MessageItem;
import com.calvevik.date.message.style.MessageStyleProvider;
import com.calvevik.date.message.listener.OnItemClickListener;
import com.calvevik.date.message.model.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 消息列表实现
 * 1、显示消息列表 
 * 2、发送消息
 * 3、接收消息监听
 */
public class ChatRoomMessageList {
    // container
    private Container container;
    private View rootView;

    // list view
    private RecyclerView recyclerView;
    /**
     * Set when a drag starts and cleared only when scrolling goes idle at the bottom;
     * updateMessages reads it to decide whether to follow new messages.
     */
    private boolean userScrolled;
    private ChatRoomMsgAdapter adapter;

    // adapter data items
    private LinkedList<ChatRoomMessage> messages;

    // UI Handler
    private Handler handler;

    /**
     * The container must be set before init runs, because setupRecyclerView reads its activity and
     * account.
     */
    public ChatRoomMessageList(Container container, View rootView) {
        this.container = container;
        this.rootView = rootView;

        init();
    }


    public void unregisterObservers() {
        setObservers(false);
    }

    /** Own messages waiting to be shown (enqueueMessage), shown together by startDrain. */
    private final List<ChatRoomMessage> pendingOwn = new ArrayList<>();

    /** Whether a message belongs in this list (this room's session). */
    public boolean shouldDisplay(ChatRoomMessage message) {
        return message != null && isCurrentSession(message);
    }

    /** Appends one message (the paced queue of LiveChatController calls this). */
    public void appendMessage(ChatRoomMessage message) {
        if (message != null) {
            addMessage(message);
        }
    }

    /** Shows an own message once sent (the chat room does not echo it back to the sender). */
    public void enqueueMessage(ChatRoomMessage message) {
        if (message != null) {
            addMessage(message);
        }
    }

    /** Shows the held messages in the order they were held. */
    public void startDrain() {
        // Copying and then clearing empties pendingOwn before any message is shown.
        List<ChatRoomMessage> held = new ArrayList<>(pendingOwn);
        pendingOwn.clear();
        for (ChatRoomMessage m : held) {
            addMessage(m);
        }
    }

    /** Drops the held messages. */
    public void release() {
        pendingOwn.clear();
    }

    /** Stops observing the chat room and drops held messages. */
    public void destroy() {
        unregisterObservers();
        release();
    }

    /**
     * Clears the adapter and then adds a new join hint for the new container's account through
     * addMessages, so the hint is filtered by the new session.
     */
    public void reset(Container c) {
        this.container = c;

        if (adapter != null) {
            adapter.clear();
        }

        Logger.log("reload");
        ChatRoomJoinHintAttachment attachment = new ChatRoomJoinHintAttachment();
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomCustomMessage(c.account, attachment);
        List<ChatRoomMessage> messages = new ArrayList<>();
        messages.add(message);
        addMessages(messages);
    }

    /**
     * The RecyclerView and adapter are built first because adding the first join hint calls
     * isAtBottom and the adapter; observers are registered after that on the chat room service.
     */
    private void init() {
        setupRecyclerView();
        handler = new Handler(MainApplication.getInstance().getMainLooper());
        setObservers(true);
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rv_live_chat_room);
        // The edge effect's draw always returns false, so nothing is drawn when the list is pulled
        // past its ends.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {

            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                return new EdgeEffect(view.getContext()) {

                    @Override
                    public boolean draw(Canvas canvas) {
                        return false;
                    }
                };
            }
        });
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(container.activity));
        recyclerView.requestDisallowInterceptTouchEvent(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // DRAGGING sets userScrolled and then falls through to the SETTLING break;
                // settling alone leaves the flag unchanged.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isAtBottom()) {
                            userScrolled = false;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        userScrolled = true;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        recyclerView.setItemAnimator(null);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(0);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        // This list is passed to the adapter, so cacheMessage adds to the same data the adapter
        // shows.
        messages = new LinkedList<>();

        // adapter
        adapter = new ChatRoomMsgAdapter(recyclerView, messages, container);
        adapter.init();
        adapter.setMessageStyleProvider(new MessageStyleProvider());
        adapter.setEventListener(new MessageClickHandler());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(itemClickListener);

        //进入房间提示
        ChatRoomJoinHintAttachment attachment = new ChatRoomJoinHintAttachment();
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomCustomMessage(container.account, attachment);

        // addMessage goes through isCurrentSession, so the hint is only shown if its session
        // matches the container.
        addMessage(message);
    }


    /**
     * ****************************** 收发消息 ***********************************
     */
    public void addMessages(List<ChatRoomMessage> msg) {
        // add
        boolean needScroll = isAtBottom();
        // Tracks whether any message passed the session filter, so the adapter is notified only
        // when something was cached.
        boolean needRefresh = false;
        List<ChatRoomMessage> shown = new ArrayList<>();
        for (ChatRoomMessage m : msg) {
            if (isCurrentSession(m)) {
                // add to listview container
                cacheMessage(m);
                shown.add(m);
                needRefresh = true;
            }
        }

        // Only this session's messages are cached. The cache is the adapter's own list, so the
        // cached messages are only reported as inserted at its end.
        if (needRefresh) {
            // The inserted range starts at size minus the count shown; for example, with 10
            // messages held and 3 new ones shown, rows 7 to 9 are reported.
            if (messages.size() > 0) {
                adapter.notifyItemRangeInserted(messages.size() - shown.size(), shown.size());
            } else {
                // setNewData receives only the messages shown in this call.
                adapter.setNewData(shown);
            }
        }

        // scroll to bottom
        if (isCurrentSession(msg.get(msg.size() - 1)) && needScroll) {
            // Runs only if the last message of the batch belongs to this session and the list was
            // at the bottom before anything was added.
            scrollToBottom();
        }
    }


    /**
     * needScroll is computed before the insert because isAtBottom compares against the adapter's
     * last position, which moves once a row is added.
     */
    public void addMessage(ChatRoomMessage msg) {
        // add
        boolean needScroll = isAtBottom();
        // Messages from other sessions are dropped here.
        if (isCurrentSession(msg)) {
            adapter.addData(msg);
        }
        // scroll to bottom
        if (isCurrentSession(msg) && needScroll) {
            scrollToBottom();
        }
    }

    /**
     * Unlike addMessage, there is no session filter, and scrolling depends on userScrolled rather
     * than on isAtBottom.
     */
    public void updateMessages(List<ChatRoomMessage> msg) {
        adapter.addData(msg);
        if (!userScrolled) {
            scrollToBottom();
        }
    }

    /**
     * With no layout manager the last visible position is taken as 0. Otherwise, a last visible
     * row of 9 with a last position of 9 counts as at the bottom.
     */
    private boolean isAtBottom() {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = 0;
        if (llm != null) {
            lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        }
        return lastVisibleItemPosition >= adapter.getLastPosition();
    }

    /**
     * Passing messages.size() as the index puts the message at the end. This method always
     * scrolls, whether or not the user has scrolled away.
     */
    public void insertMessage(ChatRoomMessage msg) {
        if (messages.size() > 0) {
            adapter.addData(messages.size(), msg);
        } else {
            adapter.addData(msg);
        }
        // scroll to bottom
        scrollToBottom();
    }

    /**
     * Does nothing for a null message.
     */
    public void cacheMessage(ChatRoomMessage m) {
        // 避免overflow
        if (m == null) {
            return;
        }
        // At 500 entries the oldest is polled from the head before the add, so the size stays at
        // 500.
        if (messages.size() >= 500) {
            messages.poll();
        }
        messages.add(m);
    }

    /**
     * Only clears the adapter; observers and the join hint are left as they are.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * ****************************** Observer **********************************
     */
    private void setObservers(boolean register) {
        // The same flag registers or unregisters both observers, so destroy must pass false with
        // the same observer instances.
        ChatRoomServiceObserver m = NIMClient.getService(ChatRoomServiceObserver.class);
        m.observeMsgStatus(messageStatusObserver, register);
        m.observeAttachmentProgress(attachmentProgressObserver, register);
    }

    /**
     * Status events for other sessions are ignored; matching ones are copied onto the item held in
     * the list.
     */
    private Observer<ChatRoomMessage> messageStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage message) {
            onStatusChanged(message);
        }

        public void onStatusChanged(ChatRoomMessage message) {
            if (isCurrentSession(message)) {
                updateStatus(message);
            }
        }
    };

    /**
     * Progress events are not filtered by session, because updateProgress only acts when the uuid
     * is found in the list.
     */
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onProgress(progress);
        }

        public void onProgress(AttachmentProgress progress) {
            updateProgress(progress);
        }
    };

    /**
     * The session type must equal the container's, and the session id must equal the container's
     * account; a null session id never matches.
     */
    public boolean isCurrentSession(ChatRoomMessage message) {
        return message.getSessionType() == container.sessionType
                && message.getSessionId() != null
                && message.getSessionId().equals(container.account);
    }


    /**
     * The status and attach status are copied onto the item in the list, because that object is
     * what the adapter draws.
     */
    private void updateStatus(IMMessage message) {
        int index = indexOfUuid(message.getUuid());
        if (index >= 0 && index < messages.size()) {
            IMMessage item = messages.get(index);
            item.setStatus(message.getStatus());
            item.setAttachStatus(message.getAttachStatus());
            // The attachment is replaced only for audio and avchat messages.
            if (item.getMsgType() == MsgTypeEnum.audio || item.getMsgType() == MsgTypeEnum.avchat) {
                item.setAttachment(message.getAttachment());
            }
            // Despite its name, removeItemAt only refreshes the row; nothing is removed from the
            // list.
            removeItemAt(index);
        }
    }


    /**
     * The fraction is transferred divided by total as a float; for example, 250 of 1000 bytes
     * gives 0.25, which goes to the adapter for this item.
     */
    private void updateProgress(AttachmentProgress progress) {
        int index = indexOfUuid(progress.getUuid());
        if (index >= 0 && index < messages.size()) {
            IMMessage item = messages.get(index);
            float value = (float) progress.getTransferred() / progress.getTotal();
            adapter.putProgress(item, value);
            removeItemAt(index);
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 if no message has that uuid;
     * TextUtils.equals also matches two null uuids.
     */
    private int indexOfUuid(String uuid) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Posts the refresh to the activity's UI thread because it updates the adapter's views.
     */
    private void removeItemAt(final int index) {
        container.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                adapter.refreshItem(index);
            }
        });
    }


    /**
     * ****************************** 页面点击事件处理 ***********************************
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(MessageItem item, View view, int position) {

        }

        @Override
        public void onItemLongClick(MessageItem item, View view, int position) {

        }

        @Override
        public void onItemChildClick(MessageItem item, View view, int position) {

        }
    };

    private final Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            scrollToBottom();
        }
    };


    /**
     * Targets the adapter's last position through SmoothLinearLayoutManager, so the scroll uses
     * its slower speed.
     */
    private void scrollToBottom() {
        recyclerView.smoothScrollToPosition(adapter.getLastPosition());
    }


    /**
     * Receives clicks from the adapter; only a click on an outgoing message can lead to a resend.
     */
    private class MessageClickHandler implements ChatRoomMsgAdapter.MessageClickListener {

        @Override
        public void onMessageClick(IMMessage message) {
            // Only outgoing failed messages are resent. Outgoing messages that are sending or sent,
            // and incoming messages, are ignored.
            if (message.getDirect() == MsgDirectionEnum.Out) {
                if (message.getStatus() == MsgStatusEnum.fail) {
                    resendMessage(message);
                } else if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    // An outgoing file message that is not failed is ignored when it has neither a
                    // local path nor a thumbnail path; otherwise the click does nothing.
                    if (TextUtils.isEmpty(attachment.getPath())
                            && TextUtils.isEmpty(attachment.getThumbPath())) {
                        ignoreMessage(message);
                    }
                } else {
                    ignoreMessage(message);
                }
            } else {
                ignoreMessage(message);
            }
        }

        @Override
        public boolean onMessageLongClick(View anchorView, View itemView, IMMessage message) {
            // Returning true treats every long click as handled, with no further action.
            return true;
        }

        private void ignoreMessage(IMMessage message) {
        }


        /**
         * The local copy is set to sending and its row refreshed before the send, so the row
         * changes right away; the passed message is then sent with the resend flag set to true.
         */
        private void resendMessage(IMMessage message) {
            // 标记为发送中
            int index = indexOfUuid(message.getUuid());
            if (index >= 0 && index < messages.size()) {
                IMMessage item = messages.get(index);
                item.setStatus(MsgStatusEnum.sending);
                removeItemAt(index);
            }

            // The cast assumes the clicked message is a ChatRoomMessage, as every message held in
            // this list is.
            ChatRoomMessage msg = (ChatRoomMessage) message;
            NIMClient.getService(ChatRoomService.class).sendMessage(msg, true);
        }
    }


    /**
     * Overrides only smooth scrolling, so that it uses a slower speed.
     */
    private static final class SmoothLinearLayoutManager extends LinearLayoutManager {

        SmoothLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel; at 480 dpi this gives 300 / 480 = 0.625 ms per
                    // pixel, so a 1000-pixel scroll takes about 625 ms.
                    return 300F / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
