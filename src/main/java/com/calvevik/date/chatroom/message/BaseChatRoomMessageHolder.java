/*
 * Provides the shared binding flow for chat-room message rows. Subclasses supply a content layout
 * id, find their own views and fill them, while this class wires the common avatar, status and
 * click handling. bind stores the row view, context, adapter and message, inflates the subclass
 * layout into the content frame, then calls initChildViews, onBindHolder and renderMessage.
 * renderMessage sets the status views and listeners before bindContent. The fields itemView,
 * context, adapter and message are shared state that subclasses read in bindContent and in their
 * click callbacks, and they hold the values from the most recent bind.
 */
package com.calvevik.date.chatroom.message;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.chatroom.adapter.ChatRoomMsgAdapter;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.message.holder.RecyclerViewHolder;
import com.calvevik.date.message.image.ChatroomHeadImageView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 聊天室消息项的基类
 */
public abstract class BaseChatRoomMessageHolder extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, ChatRoomMessage> {

    protected View itemView;
    private ChatroomHeadImageView avatarView;
    protected FrameLayout contentLayout;
    private ProgressBar progressBar;
    private ImageView alertIcon;
    protected Context context;
    protected BaseMultiItemFetchLoadAdapter adapter;
    /**
     * Replaced on every bind; the listeners below read this field when clicked rather than
     * capturing it, so they act on the message currently shown.
     */
    protected ChatRoomMessage message;
    protected View.OnLongClickListener longClickListener;

    /**
     * Passes null to the superclass; the adapter this class uses is fetched from the holder in
     * bind instead.
     */
    protected BaseChatRoomMessageHolder() {
        super(null);
    }

    //*******************************子类可重写的方法***************************************

    // 内容区域的布局id，由各个子类提供
    protected abstract int getLayoutId();

    /**
     * Hook run after the views are found and before rendering; it does nothing by default.
     */
    protected void onBindHolder(BaseViewHolder holder) {
    }

    // 消息项layout加载完成，初始化相关views，比如holder中的view变量被实例化
    protected abstract void initChildViews();

    // 绑定消息内容
    protected abstract void bindContent();

    // 点击消息
    protected void onContentClicked() {
    }

    // 一些消息项无需检测长按操作
    protected boolean isLongClickBlocked() {
        return false;
    }

    @Override
    public void convert(BaseViewHolder holder, ChatRoomMessage data, int position, boolean isScrolling) {
        bind(holder, data, position, isScrolling);
    }

    /**
     * The cast assumes the holder belongs to a ChatRoomMsgAdapter; adapter is only set in bind, so
     * before the first bind this returns null.
     */
    protected final ChatRoomMsgAdapter getMsgAdapter() {
        return (ChatRoomMsgAdapter) adapter;
    }

    /**
     * Searches within the current row view, so it only works after bind has set itemView.
     */
    protected <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }

    public void bind(BaseViewHolder holder, ChatRoomMessage data, int position, boolean isScrolling) {
        this.itemView = holder.getConvertView();
        this.context = holder.getContext();
        // The adapter is looked up once and kept for later binds of this holder.
        if (adapter == null) {
            adapter = ChatRoomMsgAdapter.adapterOf(holder);
        }
        this.message = data;
        this.initViews();
        this.onBindHolder(holder);
        // The avatar tag holds the adapter position from the latest bind.
        avatarView.setTag(position);

        // 设置发送状态、点击和长按事件，并绑定内容
        this.renderMessage(position);
    }

    protected final void initViews() {
        avatarView = findView(R.id.hiv_chatroom_message_item_avatar);
        contentLayout = findView(R.id.fl_chatroom_message_item_content);
        progressBar = findView(R.id.chatroom_message_item_progress);
        alertIcon = findView(R.id.chatroom_message_item_alert);

        // Inflating only when the frame is empty keeps a recycled row from stacking another copy
        // of the subclass layout on each bind.
        if (contentLayout.getChildCount() == 0) {
            View.inflate(itemView.getContext(), getLayoutId(), contentLayout);
        }

        // holder的内部变量可以初始化了
        initChildViews();
    }

    /**
     * bindContent runs last, so subclasses find the status views and base listeners already in
     * place and can add their own listeners on child views.
     */
    protected final void renderMessage(int position) {
        contentLayout.setVisibility(View.VISIBLE);
        onPositionBound(position);
        updateStatusViews();
        bindClickListeners();
        bindLongClickListeners();
        bindContent();
    }

    private void updateStatusViews() {
        MsgStatusEnum status = message.getStatus();
        // Only fail and sending show an indicator: fail shows the alert icon, sending shows the
        // progress bar, and every other status hides both.
        switch (status) {
            case fail:
                progressBar.setVisibility(View.GONE);
                alertIcon.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressBar.setVisibility(View.VISIBLE);
                alertIcon.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                alertIcon.setVisibility(View.GONE);
                break;
        }
    }


    //消息项被点击事件监听处理
    private void bindClickListeners() {

        // The alert icon gets a listener only when the adapter has an event listener; the lambda
        // fetches that listener again at click time.
        if (getMsgAdapter().getEventListener() != null) {
            alertIcon.setOnClickListener(view -> {
                getMsgAdapter().getEventListener().onFailedBtnClick(message);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        contentLayout.setOnClickListener(v -> {
            onContentClicked();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // When no message listener is registered, the row view's click listener is left as it was
        // from any earlier bind.
        if (AppCore.getMessageListener() != null) {
            View.OnClickListener listener = view -> {
                AppCore.getMessageListener().onMessageClick(context, message);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            };
            itemView.setOnClickListener(listener);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For temporary mute add, mute remove and kick notifications, the profile event
                // targets the first affected member, and nothing is posted when targets is null or
                // empty. Every other message uses the sender's account.
                if (message.getAttachment() instanceof ChatRoomNotificationAttachment) {
                    ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
                    if (attachment.getType() == NotificationType.ChatRoomMemberTempMuteAdd ||
                            attachment.getType() == NotificationType.ChatRoomMemberTempMuteRemove ||
                            attachment.getType() == NotificationType.ChatRoomMemberKicked) {
                        List<String> target = attachment.getTargets();
                        if (target != null && target.size() > 0) {
                            final MsgEvent event = new MsgEvent();
                            event.setType(17);
                            event.setUserId(target.get(0));
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        final MsgEvent event = new MsgEvent();
                        event.setType(17);
                        event.setUserId(message.getFromAccount());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    final MsgEvent event = new MsgEvent();
                    event.setType(17);
                    event.setUserId(message.getFromAccount());
                    EventBus.getDefault().post(event);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void bindLongClickListeners() {

        // A new listener is created on each bind; it delegates to onContentLongClick, which reads
        // the current message.
        longClickListener = view -> onContentLongClick(view);
        contentLayout.setOnLongClickListener(longClickListener);

        if (AppCore.getMessageListener() != null) {
            View.OnLongClickListener listener = view -> onActionLongClick(view);
            itemView.setOnLongClickListener(listener);
        }
    }

    private boolean onActionLongClick(View view) {
        AppCore.getMessageListener().onMessageLongClick(context, message);
        // Returning true marks the long press as handled.
        return true;
    }

    private boolean onContentLongClick(View view) {
        // Subclasses that block long clicks, or an adapter without an event listener, make this
        // report the long press as not handled.
        if (isLongClickBlocked()) {
            return false;
        }

        // Hands the content frame, the whole row and the message to the adapter's listener, which
        // decides what the long press does.
        if (getMsgAdapter().getEventListener() != null) {
            getMsgAdapter().getEventListener().onViewHolderLongClick(contentLayout, itemView, message);
            return true;
        }

        return false;
    }

    // 按位置调整布局的钩子，当前无操作
    private void onPositionBound(int position) {

    }
}
