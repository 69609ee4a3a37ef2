/*
 * Shows a gift message as its icon and a label of the gift name with a count. Received gifts use
 * one layout and sent gifts another, and these bubbles show neither a head image nor a read
 * receipt.
 */
package com.calvevik.date.message.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.ChatGiftAttachment;

/**
 * 礼物消息
 */
public class MsgViewHolderGift extends MsgViewHolderBase {

    /**
     * Set in inflateContentView and filled in bindContentView, which depends on them having been
     * found first.
     */
    private ImageView mIvMessageItemChatGiftIcon;
    private TextView mTvMessageItemChatGiftName;

    public MsgViewHolderGift(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // Received messages get the receive layout; all others get the give layout.
        if (isReceivedMessage()) {
            return R.layout.nim_message_item_chat_gift_receive;
        } else {
            return R.layout.nim_message_item_chat_gift_give;
        }
    }

    @Override
    protected void inflateContentView() {
        mTvMessageItemChatGiftName = findViewById(R.id.tv_message_item_chat_gift_name);
        mIvMessageItemChatGiftIcon = findViewById(R.id.iv_message_item_chat_gift_icon);

    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        // The message's attachment must be a ChatGiftAttachment, since the factory maps this
        // holder from that class.
        ChatGiftAttachment attachment = (ChatGiftAttachment) message.getAttachment();
        ImageLoader.loadImage(context, attachment.getGiftIcon(), mIvMessageItemChatGiftIcon);
        // A count of zero is shown as one: a gift named Rose with count 0 reads Rosex1, and with
        // count 3 reads Rosex3.
        int giftNum = attachment.getGiftNum() == 0 ? 1 : attachment.getGiftNum();
        mTvMessageItemChatGiftName.setText(attachment.getGiftName()+"x"+giftNum);
    }

    private String getObjectContent() {
        if (isReceivedMessage())
            return context.getText(R.string.handsel_you).toString();// 用法：收到的礼物之类的：送你的, 送达的消息项调用这个
        else
            return context.getText(R.string.handsel_ta).toString();// 用法：受赠的礼物之类的：送 XXX的, 发送的消息项调用这个
    }

    private void layoutDirection() {
    }

    @Override
    protected boolean isShowHeadImage() {
        // 礼物消息气泡不显示头像
        return false;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        // 不显示已阅标签
        return false;
    }
}
