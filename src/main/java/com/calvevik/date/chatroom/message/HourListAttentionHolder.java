/*
 * Shows an hour-list notice as one orange line: the attachment's number formatted into the
 * hour_list_attachment string. A long press on it is consumed.
 */
package com.calvevik.date.chatroom.message;

import android.view.View;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.HourListTopAttachment;

public class HourListAttentionHolder extends BaseChatRoomMessageHolder {

    private TextView attentionView;

    @Override
    protected void initChildViews() {
        attentionView = findView(R.id.tv_chatroom_message_item_attention);
        attentionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        HourListTopAttachment attachment = (HourListTopAttachment) message.getAttachment();
        // A null attachment returns early, leaving the view's previous text and colour.
        if (attachment == null) {
            return;
        }
        attentionView.setTextColor(context.getResources().getColor(R.color.color_FF8839));
        // The format specifier inside hour_list_attachment must match the type getNum returns, or
        // String.format throws.
        attentionView.setText(String.format(context.getString(R.string.hour_list_attachment), attachment.getNum()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_attention;
    }
}
