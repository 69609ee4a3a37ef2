package com.calvevik.date.chatroom.message;

import android.text.TextUtils;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.ChatRoomJoinHintAttachment;

/**
 * The hint row at the top of a room's chat (the room's rules), shown when the chat list is (re)loaded.
 */
public class ChatRoomJoinHintMessageHolder extends BaseChatRoomMessageHolder {

    private TextView textView;

    @Override
    protected void initChildViews() {
        textView = findView(R.id.tv_chatroom_message_item_join_hint);
    }

    @Override
    protected void bindContent() {
        ChatRoomJoinHintAttachment attachment = (ChatRoomJoinHintAttachment) message.getAttachment();
        String text = attachment == null ? null : attachment.getText();
        textView.setText(TextUtils.isEmpty(text) ? context.getText(R.string.chatroom_join_hint) : text);
    }

    @Override
    protected boolean isLongClickBlocked() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_join_hint;
    }
}
