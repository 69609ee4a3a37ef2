package com.calvevik.date.message.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.message.holder.MsgViewHolderBase;
import com.calvevik.date.message.holder.MsgViewHolderUnknown;
import com.calvevik.date.message.model.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat message list: one row kind per message holder class (MsgViewHolderFactory), all in
 * the common message row layout.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();
    private final Container container;
    private ViewHolderEventListener eventListener;
    private int targetGender = GenderEnum.UNKNOWN.getValue();
    private String receiptUuid;

    public interface ViewHolderEventListener {
        /** The failed mark of a message was tapped (resend). */
        void onFailedBtnClick(IMMessage message);

        /** A message was long-pressed. */
        void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);
    }

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
        for (Class<? extends MsgViewHolderBase> c : allHolderTypes()) {
            if (!holderTypes.contains(c)) {
                holderTypes.add(c);
                addItemType(holderTypes.size() - 1, R.layout.nim_message_item, c);
            }
        }
    }

    @Override
    protected int getViewType(IMMessage message) {
        int i = holderTypes.indexOf(holderTypeOf(message));
        return Math.max(i, 0);
    }

    @Override
    protected String getItemKey(IMMessage message) {
        Class<?> c = holderTypeOf(message);
        return c == null ? "" : c.getName();
    }

    // The holder of each message kind comes from MsgViewHolderFactory. It and the holders build
    // only with the rest of the chat screen, so the factory is called by name.
    private static final String FACTORY = "com.calvevik.date.message.holder.MsgViewHolderFactory";

    @SuppressWarnings("unchecked")
    private static List<Class<? extends MsgViewHolderBase>> allHolderTypes() {
        try {
            Method m = Class.forName(FACTORY).getMethod("getAllViewHolders");
            return (List<Class<? extends MsgViewHolderBase>>) m.invoke(null);
        } catch (ReflectiveOperationException e) {
            // Without the factory every message shows as the unknown kind, as the factory itself
            // does for kinds it has no holder for.
            List<Class<? extends MsgViewHolderBase>> list = new ArrayList<>();
            list.add(MsgViewHolderUnknown.class);
            return list;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends MsgViewHolderBase> holderTypeOf(IMMessage message) {
        try {
            Method m = Class.forName(FACTORY).getMethod("getViewHolderByType", IMMessage.class);
            return (Class<? extends MsgViewHolderBase>) m.invoke(null, message);
        } catch (ReflectiveOperationException e) {
            return MsgViewHolderUnknown.class;
        }
    }

    public Container getContainer() {
        return container;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Gender value (GenderEnum) of the other side of a P2P chat. */
    public int getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(int targetGender) {
        this.targetGender = targetGender;
    }

    /** The outgoing message up to which the other side has read, or null. */
    public String getReceiptUuid() {
        return receiptUuid;
    }

    public void setReceiptUuid(String receiptUuid) {
        this.receiptUuid = receiptUuid;
    }

    public int indexOf(String uuid) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUuid().equals(uuid)) return i;
        }
        return -1;
    }
}
