/*
 * Renders a red packet chat room notice as one line of colored text. bindContent reads a
 * RedPacketAttachment from the holder's message. When the sender is shadowed and is not the room's
 * anchor, it swaps the sender name for the mysterious person string. It then builds the sentence
 * from string resources according to attachment type 65 or 63 and colors part of it with
 * color_FF8839. Any other attachment class, or an rid of zero or less, leaves the view blank.
 */
package com.calvevik.date.chatroom.message;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.UserSubInfo;
import com.calvevik.date.message.model.RedPacketAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class RedPacketMessageItem extends BaseChatRoomMessageHolder {

    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.item_chat_room_red_packet_msg_layout;
    }

    @Override
    protected void initChildViews() {
        contentView = findView(R.id.item_chat_room_red_packet_msg_tv);
    }

    @Override
    protected void bindContent() {
        MsgAttachment attachment = message.getAttachment();
        if (attachment instanceof RedPacketAttachment) {
            RedPacketAttachment packetAttachment = (RedPacketAttachment) attachment;
            int msgType = packetAttachment.getType();
            // A non-positive rid clears the text and returns before any name or type handling.
            if (packetAttachment.rid <= 0) {
                contentView.setText("");
                return;
            }
            String contentText;
            String senderName = packetAttachment.name;
            boolean isShadow = false;
            if (packetAttachment.user != null) {
                UserSubInfo userSubInfo = packetAttachment.user;
                // Shadow status means is_shadow equals 1. The anchor check compares user_id with
                // anchor_uid as strings, so the anchor keeps the real name even when shadowed.
                isShadow = userSubInfo.is_shadow == 1;
                boolean isAnchor = TextUtils.equals(userSubInfo.user_id, packetAttachment.anchor_uid);
                if (isShadow && !isAnchor) {
                    senderName = context.getString(R.string.mysterious_person);
                }
            }

            // Type 65 picks its closing phrase by mRedPacketType: 1 uses end_2_text, 2 uses
            // end_1_text, and any other value blanks the view.
            if (msgType == 65) {
                int redPacketType = packetAttachment.mRedPacketType;
                String amountText = context.getString(R.string.chat_room_red_packet_notify_msg_middle_text, packetAttachment.coin);
                if (redPacketType == 1) {
                    String redPacketText = context.getString(R.string.chat_room_red_packet_notify_msg_end_2_text);
                    contentText = context.getString(R.string.chat_room_red_packet_notify_msg_text, senderName, amountText, redPacketText);
                    SpannableString ss = new SpannableString(contentText);
                    // The color runs from the first occurrence of the formatted amount to the end
                    // of the sentence, so both the amount and the closing phrase are highlighted.
                    int startIndex = contentText.indexOf(amountText);
                    int endIndex = contentText.length();
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF8839)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setText(ss);
                } else if (redPacketType == 2) {
                    String redPacketText = context.getString(R.string.chat_room_red_packet_notify_msg_end_1_text);
                    contentText = context.getString(R.string.chat_room_red_packet_notify_msg_text, senderName, amountText, redPacketText);
                    SpannableString ss = new SpannableString(contentText);
                    int startIndex = contentText.indexOf(amountText);
                    int endIndex = contentText.length();
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF8839)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setText(ss);
                } else {
                    contentView.setText("");
                }
            } else if (msgType == 63) {
                String endText = context.getString(R.string.chat_room_red_packet_notify_msg_complete_end_text, packetAttachment.num);
                contentText = context.getString(R.string.chat_room_red_packet_notify_msg_complete_text, senderName, endText);
                SpannableString ss = new SpannableString(contentText);
                // Here only endText is colored: for a 10-character endText found at index 5, the
                // span covers 5 to 15.
                int startIndex = contentText.indexOf(endText);
                int endIndex = startIndex + endText.length();
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF8839)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
            }
        } else {
            contentView.setText("");
        }
    }
}
