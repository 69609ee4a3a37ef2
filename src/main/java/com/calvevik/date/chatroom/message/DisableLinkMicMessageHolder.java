/*
 * Shows a notice that link mic was disabled, filling the disable_link_mic_reason_message string
 * with the reason from the attachment.
 */
package com.calvevik.date.chatroom.message;

import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.DisableLinkMicAttachment;

// 禁止连麦提醒消息
public class DisableLinkMicMessageHolder extends BaseChatRoomMessageHolder {
    private TextView textView;

    @Override
    protected void initChildViews() {
        textView = findView(R.id.tv_chatroom_message_item_disable_link_mic);
    }

    @Override
    protected void bindContent() {
        DisableLinkMicAttachment attachment = (DisableLinkMicAttachment) message.getAttachment();
        String reason = attachment.getReason();
        // The reason is passed as a format argument, so a null reason is inserted as the text
        // null.
        textView.setText(context.getString(R.string.disable_link_mic_reason_message, reason));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_disable_link_mic;
    }
}
