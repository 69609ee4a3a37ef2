/*
 * Feeds chat-room messages to a RecyclerView in which every row kind uses the same
 * chatroom_message_item layout and differs only by holder class. Holder classes come from
 * MessageHolderRegistry, looked up by name through reflection, and a class's position in
 * holderTypes is its view type. Each created row view is recorded in a static weak map, so a
 * holder can find its adapter and, through it, the container, style provider, event listener and
 * per-message attachment progress kept here.
 */
package com.calvevik.date.chatroom.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.message.holder.RecyclerViewHolder;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.style.MessageStyleProvider;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The chat list of a live room: one row kind per holder class of MessageHolderRegistry, all in the
 * chat-room row frame (avatar, content, progress, alert).
 */
public class ChatRoomMsgAdapter extends BaseMultiItemFetchLoadAdapter<ChatRoomMessage, BaseViewHolder> {

    /** What the room does on a tap (resend a failed message) or a long press. */
    public interface MessageClickListener {
        void onMessageClick(IMMessage message);

        boolean onMessageLongClick(View anchorView, View itemView, IMMessage message);
    }

    /** What the row holders call: the failed mark was tapped, or a row was long-pressed. */
    public interface ViewHolderEventListener {
        void onFailedBtnClick(IMMessage message);

        void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);
    }

    /**
     * Maps each row view to the adapter that created it. Weak keys let an entry go once its view
     * is no longer referenced, and every access locks the map because WeakHashMap is not
     * synchronized.
     */
    private static final Map<View, ChatRoomMsgAdapter> OWNERS = new WeakHashMap<>();

    // The holders (chatroom.message) build only with the account core, so their registry is called by name.
    private static final String REGISTRY = "com.calvevik.date.chatroom.message.MessageHolderRegistry";

    /**
     * A class's index in this list is its view type; the list only grows.
     */
    private final List<Class<? extends RecyclerViewHolder>> holderTypes = new ArrayList<>();
    private final Container container;
    /**
     * Attachment progress by message uuid; an entry stays until it is overwritten.
     */
    private final Map<String, Float> progresses = new HashMap<>();
    private MessageStyleProvider styleProvider = new MessageStyleProvider();
    private ViewHolderEventListener eventListener;

    public ChatRoomMsgAdapter(RecyclerView recyclerView, List<ChatRoomMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
    }

    /** Registers one row kind per holder class. */
    public void init() {
        // The contains check makes repeated calls harmless; each new class gets the next free
        // type, so the third new class gets type 2.
        for (Class<? extends RecyclerViewHolder> c : allHolderTypes()) {
            if (!holderTypes.contains(c)) {
                holderTypes.add(c);
                addItemType(holderTypes.size() - 1, R.layout.chatroom_message_item, c);
            }
        }
    }

    /** The adapter that created a row (the holders find their adapter through it). */
    public static ChatRoomMsgAdapter adapterOf(BaseViewHolder holder) {
        synchronized (OWNERS) {
            return holder == null ? null : OWNERS.get(holder.itemView);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        synchronized (OWNERS) {
            // Recorded at creation, so adapterOf works for every holder this adapter built.
            OWNERS.put(holder.itemView, this);
        }
        return holder;
    }

    @Override
    protected int getViewType(ChatRoomMessage message) {
        // Row kinds are registered on first use if init was not called.
        if (holderTypes.isEmpty()) {
            init();
        }
        // indexOf is -1 when the registry cannot be reached or the class is not registered; such
        // messages fall back to type 0.
        int i = holderTypes.indexOf(holderTypeOf(message));
        return Math.max(i, 0);
    }

    @Override
    protected String getItemKey(ChatRoomMessage message) {
        Class<?> c = holderTypeOf(message);
        // The key is the holder class name, or empty when no class is found.
        return c == null ? "" : c.getName();
    }

    @SuppressWarnings("unchecked")
    private static List<Class<? extends RecyclerViewHolder>> allHolderTypes() {
        try {
            // The registry is looked up again on every call. Any reflection failure yields an
            // empty list, which leaves no row kinds registered.
            Method m = Class.forName(REGISTRY).getMethod("getAllHolderClasses");
            return (List<Class<? extends RecyclerViewHolder>>) m.invoke(null);
        } catch (ReflectiveOperationException e) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends RecyclerViewHolder> holderTypeOf(ChatRoomMessage message) {
        try {
            // Called per message; a failure gives null, which getViewType maps to type 0 and
            // getItemKey to an empty key.
            Method m = Class.forName(REGISTRY).getMethod("getHolderClass", ChatRoomMessage.class);
            return (Class<? extends RecyclerViewHolder>) m.invoke(null, message);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public Container getContainer() {
        return container;
    }

    public void setMessageStyleProvider(MessageStyleProvider provider) {
        this.styleProvider = provider;
    }

    public MessageStyleProvider getMessageStyleProvider() {
        return styleProvider;
    }

    public void setEventListener(final MessageClickListener listener) {
        // A null listener removes the current one.
        if (listener == null) {
            eventListener = null;
            return;
        }
        // Adapts the holders' events: a tap on the failed mark becomes onMessageClick, and a long
        // press is passed on with both views. The boolean returned by onMessageLongClick is not
        // used.
        eventListener = new ViewHolderEventListener() {
            @Override
            public void onFailedBtnClick(IMMessage message) {
                listener.onMessageClick(message);
            }

            @Override
            public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
                listener.onMessageLongClick(clickView, viewHolderView, item);
            }
        };
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public void addData(List<ChatRoomMessage> items) {
        // Appends after the last current row.
        addData(data.size(), items);
    }

    public void addData(int position, ChatRoomMessage item) {
        // position must be in 0..size, as List.add requires; the row is announced as inserted
        // rather than redrawing the whole list.
        data.add(position, item);
        notifyItemInserted(position);
    }

    /** Redraws one row. */
    public void refreshItem(int index) {
        // Indexes outside the list are ignored.
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    /** Upload/download progress (0..1) of a message's attachment. */
    public void putProgress(IMMessage message, float progress) {
        // Keyed by uuid, so the value follows the message across row rebinds.
        progresses.put(message.getUuid(), progress);
    }

    public float getProgress(IMMessage message) {
        Float p = progresses.get(message.getUuid());
        // Returns 0 when no progress was recorded.
        return p == null ? 0f : p;
    }
}
