/*
 * Shows a notice message as one line of text built by NotificationDigest from the session id, the
 * sender account and the notification attachment. As a middle item it is centred, with no avatar
 * and no bubble.
 */
package com.calvevik.date.message.holder;

import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.util.NotificationDigest;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

/**
 * Team/room notice (member joined, left...), centred without avatar.
 */
public class MsgViewHolderNotification extends MsgViewHolderBase {
    private TextView noticeText;

    public MsgViewHolderNotification(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        noticeText = findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContentView() {
        // The attachment is cast, so this holder must be bound only to messages that carry a
        // NotificationAttachment.
        noticeText.setText(NotificationDigest.getDigest(message.getSessionId(), message.getFromAccount(),
                (NotificationAttachment) message.getAttachment()));
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
